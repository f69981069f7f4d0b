/*
 * Contact tree that is its own drag source and drop target. A drag starts from the selection,
 * builds a drag image and a FileDragTransferable, and registers that transferable as the
 * application's current drag object. The drop-target callbacks read that object to check the spot
 * with findDropError, highlight the target group in blue and pick a cursor. A drop from this tree
 * hands the selection paths to the owner's background move; a drop from another component copies
 * or moves through the controller; a dropped file list opens the import dialog. When native drag
 * images are unsupported, a glass pane paints the image and cursor instead.
 */
package contacts;

import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.ui.ExtendedTree;
import com.uvc.ui.MessageDialogs;
import com.uvc.ui.UiUtils;
import com.uvc.ui.dnd.DragGlassPane;
import com.uvc.ui.imaging.ImageUtils;
import com.uvc.ui.tree.ColorTreeNode;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.Position;
import javax.swing.tree.TreePath;

class ContactTreePanel2
extends ExtendedTree
implements DragGestureListener, DragSourceListener,
DropTargetListener {

    /**
     * Source actions offered to the drag gesture recognizer.
     */
    private int dragAction = DnDConstants.ACTION_COPY_OR_MOVE;

    /**
     * Node currently painted in blue as the drop target, or null; highlightSavedColor keeps its
     * previous text color for clearDropHighlight to restore.
     */
    private ColorTreeNode highlightedNode;

    private Color highlightSavedColor;

    /**
     * Cursor picked by the last drop-target dragOver. refreshDragCursor copies it to the glass
     * pane, and dragExit sets it to null so nothing is copied.
     */
    private Cursor dropCursor;

    /**
     * Set only when native drag images are unsupported; while it is null, the cursor calls below
     * do nothing.
     */
    private DragGlassPane dragGlassPane;

    final ContactTreePanel owner;

    public ContactTreePanel2(final ContactTreePanel owner) {
        super();
        this.dropCursor = DragSource.DefaultCopyNoDrop;
        this.owner = owner;
        this.setHoverTrackingEnabled(true);
        final DragSource dragSource = DragSource.getDefaultDragSource();
        final DragGestureRecognizer recognizer = dragSource
                .createDefaultDragGestureRecognizer(this, this.dragAction,
                        this);
        // drop action bit 4 from the allowed source actions
        if (recognizer != null)
            recognizer.setSourceActions(recognizer.getSourceActions() & ~4);
        this.setDragEnabled(true);
        // Creating the DropTarget with this component as both target and listener makes the tree
        // receive its own drop-target callbacks.
        new DropTarget(this, this);
        SwingPluggableExtensions.install(this);
    }

    /**
     * Row height follows the font: a 12-point font gives 20, and 20 is also used before any font
     * is set.
     */
    @Override
    public int getRowHeight() {
        if (this.getFont() == null)
            return 20;
        return this.getFont().getSize() + 8;
    }

    /**
     * Uses the owner's hovered node instead of the event position; nodes that do not hold a
     * ContactRecord get no tooltip.
     */
    @Override
    public String getToolTipText(final MouseEvent e) {
        ContactRecord contact = null;
        if (this.owner.hoveredNode != null) {
            final Object userObject = this.owner.hoveredNode.getUserObject();
            if (userObject instanceof ContactRecord)
                contact = (ContactRecord) userObject;
        }
        if (contact == null)
            return null;
        return contact.getSubtitle();
    }

    /**
     * Returning null turns off the tree's type-ahead selection by prefix.
     */
    @Override
    public TreePath getNextMatch(final String prefix,
            final int startingRow, final Position.Bias b) {
        return null;
    }

    /**
     * Starts a drag only when the lead selection is a contact, the user is not read-only and a
     * path lies under the drag origin.
     */
    @Override
    public void dragGestureRecognized(final DragGestureEvent e) {
        if (this.owner.contactForPath(this.owner.leadSelectionPath) == null
                || this.owner.controller.isReadOnlyUser())
            return;

        final Point dragPlace = e.getDragOrigin();
        final int x = dragPlace.x;
        final int y = dragPlace.y;

        final TreePath path = this.getPathForLocation(x, y);
        if (path == null)
            return;

        // Bounds of the lead selection row; they size the single-row image and give the pointer
        // offset on the glass pane.
        final Rectangle rect = this.getPathBounds(this.owner.leadSelectionPath);

        JLabel label;
        // One selected row is drawn with the tree's own renderer, unselected and as row 0; several
        // rows get a localized text label sized to its text.
        if (this.getSelectionCount() == 1) {
            label = (JLabel) this.getCellRenderer()
                    .getTreeCellRendererComponent(this, this.owner.leadSelectionPath
                            .getLastPathComponent(), false,
                            this.isExpanded(this.owner.leadSelectionPath),
                            this.getModel().isLeaf(
                                    this.owner.leadSelectionPath
                                            .getLastPathComponent()), 0, false);
            label.setSize((int) rect.getWidth(), (int) rect.getHeight());
        }
        else {
            final String labelText = LocaleUtils.getString(
                    "Resources/Contact/LocaleInfo", "Move_selected_contact");
            label = new JLabel();
            label.setText(labelText);
            label.setSize(label.getPreferredSize());
        }

        final BufferedImage image = ImageUtils.createDragImage(label, UIManager.getColor("Table.selectionBackground"), 0.5f);

        // The transferable carries the selected contacts and this tree. findDropError and drop
        // compare that component with this tree to tell drags inside the tree from drags from
        // elsewhere.
        final FileDragTransferable transferable = new FileDragTransferable(this.owner.application,
                this.owner.getSelectedContacts(), null,
                this.owner.controller, this);

        // Stored on the application so dragOver can inspect the dragged contacts without reading
        // transfer data; dragDropEnd clears it.
        this.owner.application.setDragObject(transferable);
        e.startDrag(null, image, new Point(5, 5), transferable, this);
        // without native drag images the image is painted on a glass pane
        if (!DragSource.isDragImageSupported()) {
            this.dragGlassPane = DragGlassPane
                    .getInstance();
            this.owner.application.getDesktopExtensions().getGlassPaneParent(this)
                    .setGlassPane(this.dragGlassPane);

            // The glass pane works in screen coordinates. The grab offset keeps the image under
            // the pointer where it was picked up: an origin of (40, 110) on a row at (20, 100)
            // gives (20, 10).
            final Point screenPoint = new Point(dragPlace.x, dragPlace.y);
            SwingUtilities.convertPointToScreen(screenPoint, this);
            this.dragGlassPane.showDragImage(image, true, screenPoint, new Point(
                    dragPlace.x - rect.x, dragPlace.y - rect.y));
            this.dragGlassPane.setCursor(DragSource.DefaultCopyNoDrop);
        }
    }

    /**
     * An external drag, where the application's drag object is not a FileDragTransferable, is
     * accepted only when it carries a file list, and it gets no highlight.
     */
    @Override
    public void dragOver(final DropTargetDragEvent e) {
        if (!((this.owner.application.getDragObject()) instanceof FileDragTransferable)) {
            if (e
                    .isDataFlavorSupported(DataFlavor.javaFileListFlavor))
                e.acceptDrag(e.getDropAction());
            else
                e.rejectDrag();
            return;
        }

        // The closest row is used, so a point below the last row still resolves to a path.
        final Point location = e.getLocation();
        TreePath destinationPath = this.getClosestPathForLocation(
                location.x, location.y);

        ColorTreeNode target = null;
        final FileDragTransferable transferable = (FileDragTransferable) this.owner.application
                .getDragObject();
        final String errorString = this.findDropError(destinationPath, transferable);
        if (errorString == null) {
            e.acceptDrag(e.getDropAction());
            // Only drags from this tree highlight a node; drags from other components are accepted
            // without a target.
            if (transferable.component == this)
                target = (ColorTreeNode) destinationPath
                        .getLastPathComponent();
            // The cursor follows the drop action: a copy cursor for ACTION_COPY, a move cursor for
            // anything else.
            if (e.getDropAction() == DnDConstants.ACTION_COPY)
                this.dropCursor = DragSource.DefaultCopyDrop;
            else
                this.dropCursor = DragSource.DefaultMoveDrop;
        }
        else {
            e.rejectDrag();
            this.dropCursor = DragSource.DefaultCopyNoDrop;
        }

        // A row without a contact, such as a Boolean placeholder child, sends the highlight to its
        // parent. The drop path moves up with it, except when the parent is the root, where the
        // path stays on the row under the pointer.
        if ((target != null)
                && (!(target.getUserObject() instanceof ContactRecord))) {
            target = (ColorTreeNode) target.getParent();
            if (target != this.owner.rootNode)
                destinationPath = destinationPath.getParentPath();
        }

        // Highlight work is done only when the target changes, so repeated dragOver events over
        // one row do not fire nodeChanged again.
        if (this.highlightedNode != target) {
            this.clearDropHighlight();
            if (target != null) {
                this.highlightedNode = target;
                this.setDropPath(destinationPath);
                this.highlightSavedColor = this.highlightedNode.getTextColor();
                this.highlightedNode.setTextColor(Color.blue);
                this.owner.treeModel.nodeChanged(this.highlightedNode);
            }
        }
    }

    /**
     * Clears the tree's drop path and restores the saved text color, and nodeChanged makes the
     * model repaint that row. Colors are left alone when no node is highlighted.
     */
    private void clearDropHighlight() {
        this.setDropPath(null);
        if (this.highlightedNode != null) {
            this.highlightedNode.setTextColor(this.highlightSavedColor);
            this.owner.treeModel.nodeChanged(this.highlightedNode);
        }
        this.highlightedNode = null;
    }

    @Override
    public void paintComponent(final Graphics g) {
        UiUtils.applyRenderingHints(g, false);
        super.paintComponent(g);
    }

    /**
     * Action changes and drag entry go through dragOver, so acceptance, cursor and highlight are
     * decided in one place.
     */
    @Override
    public void dropActionChanged(final DropTargetDragEvent e) {
        this.dragOver(e);
    }

    @Override
    public void dragEnter(final DropTargetDragEvent e) {
        this.dragOver(e);
    }

    /**
     * Leaving the tree removes the highlight and stops refreshDragCursor from applying a drop
     * cursor.
     */
    @Override
    public void dragExit(final DropTargetEvent e) {
        this.clearDropHighlight();
        this.dropCursor = null;
        if (this.dragGlassPane != null)
            this.dragGlassPane.setCursor(null);
    }

    /**
     * Handles three cases: a file list opens the import dialog, a contact drag from this JVM is
     * checked and carried out, and anything else is rejected. Any exception is logged and the drop
     * is rejected.
     */
    @Override
    public void drop(final DropTargetDropEvent e) {
        try {
            final Transferable tr = e.getTransferable();
            if (!tr.isDataFlavorSupported(ContactModule.nodeFlavor)) {
                if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    // The non-modal import dialog is shown before the drop is accepted, and it
                    // receives the files afterwards through updateSelectedFilesLabel.
                    final ContactImportDialog dialog = new ContactImportDialog(
                            MessageDialogs.getFrameForComponent(this), false,
                            this.owner.application, this.owner.controller);
                    dialog.setVisible(true);
                    List list = null;
                    try {
                        e.acceptDrop(e.getDropAction());
                        list = (List) tr
                                .getTransferData(DataFlavor.javaFileListFlavor);
                    }
                    catch (final Throwable e2) {
                        UVCLogger.logException(e2, null, true);
                    }
                    e.getDropTargetContext().dropComplete(true);
                    // When reading the list failed, list stays null and no files are passed to the
                    // dialog.
                    if (list != null) {
                        final File[] fileArray = new File[list.size()];
                        list.toArray(fileArray);
                        dialog.updateSelectedFilesLabel(fileArray);
                    }
                }
                else {
                    UiUtils.rejectDrop(e);
                }
                return;
            }

            // Only local transfers of the node flavor are handled; others are rejected.
            if (!e.isLocalTransfer()) {
                UiUtils.rejectDrop(e);
                return;
            }

            final FileDragTransferable ftr = (FileDragTransferable) tr
                    .getTransferData(ContactModule.nodeFlavor);
            final Point location = e.getLocation();
            final TreePath destinationPath = this.getClosestPathForLocation(
                    location.x, location.y);
            // The dragOver check is repeated at drop time for the row under the drop point.
            final String error = this.findDropError(destinationPath, ftr);
            if (error != null) {
                UiUtils.rejectDrop(e);
                return;
            }

            // ACTION_COPY copies; any other accepted action moves.
            final boolean copyFlag = e.getDropAction() == DnDConstants.ACTION_COPY;

            e.acceptDrop(e.getDropAction());
            ColorTreeNode target = null;
            // A non-contact row resolves to its parent, as in dragOver; target stays null when
            // there is no path.
            if (destinationPath != null) {
                target = (ColorTreeNode) destinationPath.getLastPathComponent();
                if ((target != null)
                        && (!(target.getUserObject() instanceof ContactRecord)))
                    target = (ColorTreeNode) target.getParent();
            }

            // Within this tree, the current selection paths and the target go to the owner's
            // background move. From another component the target is not used: the contacts are
            // copied or moved for the current user, who is both source and target, in the owner's
            // address-book type.
            if (ftr.component == this)
                this.owner.moveInBackground(this.getSelectionPaths(), target, copyFlag);
            else if (copyFlag)
                this.owner.controller.copyContacts(ftr.items, this.owner.userInfo.getUserCode(),
                        this.owner.userInfo.getUserCode(),
                        this.owner.addressBookType);
            else
                this.owner.controller.moveContacts(ftr.items, this.owner.userInfo.getUserCode(),
                        this.owner.userInfo.getUserCode(), this.owner.addressBookType);

            e.getDropTargetContext().dropComplete(true);
        }
        catch (final Throwable e2) {
            UVCLogger.logException(e2, e2.toString(), false);
            UiUtils.rejectDrop(e);
        }
    }

    /**
     * The drag-source events below only keep the glass-pane cursor in step with dropCursor.
     */
    @Override
    public void dragOver(final DragSourceDragEvent e) {
        this.refreshDragCursor();
    }

    @Override
    public void dragExit(final DragSourceEvent e) {
        this.refreshDragCursor();
    }

    @Override
    public void dropActionChanged(final DragSourceDragEvent e) {
        this.refreshDragCursor();
    }

    @Override
    public void dragEnter(final DragSourceDragEvent e) {
        this.refreshDragCursor();
    }

    /**
     * Acts only in glass-pane mode, and only when the cursor differs, so repeated events do not
     * set the same cursor again.
     */
    private void refreshDragCursor() {
        if ((this.dragGlassPane != null)
                && (this.dropCursor != null)
                && (this.dragGlassPane.getCursor() != this.dropCursor))
            this.dragGlassPane.setCursor(this.dropCursor);
    }

    /**
     * Returns null when the drop is allowed, otherwise a message. Drags from other components are
     * always allowed, even without a destination. Inside this tree, a null destination gives a
     * fixed, non-localized message.
     */
    private String findDropError(final TreePath destinationPath,
            final FileDragTransferable ftr) {
        boolean sameTree = false;
        boolean destinationIsNull = false;

        if (ftr.component == this)
            sameTree = true;

        if (destinationPath == null)
            destinationIsNull = true;

        if (!sameTree)
            return null;
        if (destinationIsNull)
            return "Destination is null";

        // A non-contact row is replaced by its parent, as in dragOver and drop.
        ColorTreeNode targetNode = (ColorTreeNode) destinationPath
                .getLastPathComponent();
        if ((targetNode != null)
                && (!(targetNode.getUserObject() instanceof ContactRecord)))
            targetNode = (ColorTreeNode) targetNode.getParent();

        if (targetNode != null)
            if (targetNode.getUserObject() instanceof ContactRecord) {
                // A root that holds a ContactRecord is accepted without further checks; a root
                // without one falls through to the final rejection.
                if (targetNode == this.owner.rootNode)
                    return null;

                final ContactRecord target = (ContactRecord) targetNode
                        .getUserObject();
                // Only group contacts can receive drops.
                if (!target.isGroupContact())
                    return LocaleUtils.getString("Resources/Contact/LocaleInfo",
                            "Invalid_drop_location.");
                // a contact may not be dropped on itself or into one of its own descendants
                for (int i = 0; i < ftr.items.length; i++) {
                    // The target itself is matched by identity and its ancestors by equals.
                    // Example: dragging group A onto group B whose parent is A finds A while
                    // walking up from B, so the drop is rejected.
                    if (ftr.items[i] == target)
                        return LocaleUtils.getString(
                                "Resources/Contact/LocaleInfo",
                                "Invalid_drop_location.");

                    ColorTreeNode node = (ColorTreeNode) targetNode
                            .getParent();

                    // The walk stops at the first ancestor that does not hold a ContactRecord, or
                    // above the top of the tree.
                    while ((node != null)
                            && (node.getUserObject() instanceof ContactRecord)) {
                        if (((ContactRecord) node.getUserObject())
                                .equals(ftr.items[i]))
                            return LocaleUtils.getString(
                                    "Resources/Contact/LocaleInfo",
                                    "Invalid_drop_location.");

                        node = (ColorTreeNode) node.getParent();
                    }
                }

                return null;
            }

        // A null target, or a parent row without a ContactRecord, is an invalid location.
        return LocaleUtils.getString("Resources/Contact/LocaleInfo",
                "Invalid_drop_location.");
    }

    /**
     * Called when a drag started here ends. It resets the glass pane, clears the highlight, lets
     * the transferable finish its drop and clears the application's drag object, so later dragOver
     * calls treat foreign drags as external again.
     */
    @Override
    public void dragDropEnd(final DragSourceDropEvent e) {
        if (this.dragGlassPane != null) {
            this.dragGlassPane.setCursor(null);
            this.dragGlassPane.finishDrag(e);
        }
        this.clearDropHighlight();

        if (this.owner.application.getDragObject() instanceof FileDragTransferable)
            ((FileDragTransferable) this.owner.application.getDragObject())
                    .finishDrop();

        this.owner.application.setDragObject(null);

        this.repaint();
    }
}
