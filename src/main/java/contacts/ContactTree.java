/*
 * Shows contacts in a tree table where users can drag selected contact rows onto group nodes, or
 * drop an outside file list to start an import. A drag started here carries a
 * FileDragTransferable, which the desktop exposes as its drag object. dragOver and drop test for
 * that object to tell internal moves from outside file drags. dragOver finds the node under the
 * pointer, refuses the dragged items themselves and, for group contacts, their own subtree, and
 * highlights the target through the hover fields that clearHover resets. drop repeats the target
 * lookup and hands the move to the controller, the panel or a background ContactUpdateTask2,
 * chosen by the controller's group-by type.
 */
package contacts;

import com.uvc.ui.DropHelper;
import com.uvc.ui.FormattedEditorField;
import com.uvc.ui.MessageDialogs;
import com.uvc.ui.TreeTableModel;
import com.uvc.gui.table.CellValue;
import com.uvc.ui.cells.NodeDisplay;
import com.uvc.ui.imaging.ImageUtils;
import com.uvc.ui.treetable.TreeTable;
import com.uvc.ui.treetable.TreeTableNode;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import common.AddressEntry;
import common.ComboSupport;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreePath;

class ContactTree extends TreeTable
  implements DragGestureListener, DropTargetListener
{
  /**
   * Actions offered to the default drag gesture recognizer when it is created.
   */
  private final int dragActions = DnDConstants.ACTION_COPY_OR_MOVE;
  final ContactPanel owner;
  
  public ContactTree(ContactPanel owner, ContactTreeModel treeModel)
  {
    super(treeModel, false);
    this.owner = owner;
    this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    
    DragSource dragSource = DragSource.getDefaultDragSource();
    // The tree is its own drag gesture listener, so a gesture on a row reaches
    // dragGestureRecognized.
    DragGestureRecognizer recognizer = dragSource.createDefaultDragGestureRecognizer(this, dragActions, this);
    if (recognizer != null) {
      // Clears the bit with value 4 from the source actions the recognizer reports and keeps every
      // other bit.
      recognizer.setSourceActions(recognizer.getSourceActions() & 0xFFFFFFFB);
    }
    setRowDragging(true);
    
    // Registers this tree as its own drop target listener; the DropTarget attaches itself to the
    // component, so the instance is not kept.
    new DropTarget(this, this);
    
    completeSetup();
  }
  
  /**
   * Passes the model's drag mode through only when it is 1 or 7; any other value, for example 3,
   * falls back to 1.
   */
  protected int getDragMode()
  {
    int dragMode = ((TreeTableModel)getModel()).getDragMode();
    if ((dragMode == 1) || (dragMode == 7)) {
      return dragMode;
    }
    return 1;
  }
  
  @Override
  public void mousePressed(MouseEvent e)
  {
    super.mousePressed(e);
    // The panel's popup handler gets both press and release events, after the default table
    // handling has run.
    owner.showPopup(e);
  }
  
  @Override
  public void mouseReleased(MouseEvent e)
  {
    super.mouseReleased(e);
    owner.showPopup(e);
  }
  
  @Override
  public void mouseClicked(MouseEvent e)
  {
    super.mouseClicked(e);
    // A double click opens the selected node when it is a GroupNode or is not a TreeTableNode at
    // all; other tree-table nodes are ignored. The selection is read from the panel's contact
    // table tree.
    if (e.getClickCount() == 2)
    {
      TreePath path = owner.contactTable.getTree().getSelectionPath();
      if (path == null) {
        return;
      }
      if ((path.getLastPathComponent() instanceof GroupNode))
      {
        owner.openContact(false);
      }
      else if (!(path.getLastPathComponent() instanceof TreeTableNode))
      {
        owner.openContact(false);
      }
    }
  }
  
  @Override
  public Component prepareEditor(javax.swing.table.TableCellEditor editor, int row, int col)
  {
    Object data = getValueAt(row, col);
    // Cells holding a TreeTableNode get no editor component, because null is returned before the
    // editor is asked.
    if ((data instanceof TreeTableNode)) {
      return null;
    }
    Component comp = editor.getTableCellEditorComponent(this, data, isCellSelected(row, col), row, col);
    if ((comp instanceof JComponent))
    {
      JComponent jc = (JComponent)comp;
      // A next focus component is set only when none exists, so that focus goes from the editor
      // back to this table.
      if (jc.getNextFocusableComponent() == null) {
        jc.setNextFocusableComponent(this);
      }
    }
    if ((comp instanceof FormattedEditorField))
    {
      // An empty phone cell gets the user's default phone template and an empty value. A filled
      // cell is cast to AddressEntry, takes the format index that PhoneFormatter.indexFor derives
      // from its country and name, and shows the name.
      if (data == null)
      {
        owner.modelHolder.setFormat(common.PhoneFormatter.formats[owner.userRecord.defaultPhoneTemplate]);
        owner.modelHolder.setValue("");
      }
      else
      {
        AddressEntry entry = (AddressEntry)data;
        int countryCode = common.PhoneFormatter.indexFor(entry.getCountry(), entry.getName());
        owner.modelHolder.setFormat(common.PhoneFormatter.formats[countryCode]);
        owner.modelHolder.setValue(entry.getName());
      }
    }
    else if ((comp instanceof JTextField))
    {
      ((JTextField)comp).setText(data == null ? "" : data.toString());
    }
    else if ((comp instanceof JComboBox))
    {
      JComboBox cb = (JComboBox)comp;
      // For combo editors, null selects the first item and an Integer inside the CellValue is used
      // directly as the index. Otherwise, in model column 8 the text is matched against the
      // controller's categories, and in other columns the selection is left as the editor set it.
      if (data == null)
      {
        cb.setSelectedIndex(0);
      }
      else if ((((CellValue)data).value instanceof Integer))
      {
        cb.setSelectedIndex(((Integer)((CellValue)data).value).intValue());
      }
      else if (convertColumnIndexToModel(col) == 8)
      {
        ComboSupport.selectItem(cb, owner.controller.getCategories(), data.toString());
      }
    }
    return comp;
  }
  
  @Override
  public void dragGestureRecognized(DragGestureEvent event)
  {
    Point ptDragOrigin = event.getDragOrigin();
    int row = rowAtPoint(ptDragOrigin);
    // Drags start only from a row that is already selected, and never for a read-only user or when
    // no contact is selected.
    if (!isRowSelected(row)) {
      return;
    }
    ContactRecord contactInfo = owner.getSelectedContact();
    if ((contactInfo == null) || (owner.controller.isReadOnlyUser())) {
      return;
    }
    String labelText = contactInfo.toString();
    // The contact's own text labels the drag image, unless that text is empty or several rows are
    // selected; then a localized generic caption is used.
    if ((labelText.length() == 0) || (getSelectedRowCount() > 1)) {
      labelText = LocaleUtils.getString("Resources/Contact/LocaleInfo", "Move_selected_contact");
    }
    JLabel label = new JLabel();
    label.setText(labelText);
    label.setIcon(owner.controller.iconFor(contactInfo, false));
    // The label has to be sized to its preferred size before it can be rendered into the drag
    // image.
    label.setSize(label.getPreferredSize());
    BufferedImage snapshot = ImageUtils.createDragImage(label, UIManager.getColor("Table.selectionBackground"), 0.5F);
    
    // The transferable carries both the selected contacts and the selected nodes.
    FileDragTransferable transferable = new FileDragTransferable(owner.desktop, owner.getSelectedContacts(), owner.getSelectedNodes(), owner.controller, this);
    transferable.startDrag(event, this, snapshot, ptDragOrigin, null, owner.desktop.getDesktopExtensions().getGlassPaneParent(this));
  }
  
  /**
   * The node currently highlighted as the drop target, with its path and its saved display, so
   * clearHover can restore it and repaint the right cell.
   */
  private TreeTableNode hoverNode;
  private TreePath hoverPath;
  private NodeDisplay hoverDisplay;
  
  @Override
  public void dragOver(DropTargetDragEvent event)
  {
    // Drags that did not start in a contact tree are accepted only when they carry a file list,
    // which drop then sends to the import dialog.
    if (!(owner.desktop.getDragObject() instanceof FileDragTransferable))
    {
      if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
        event.acceptDrag(event.getDropAction());
      } else {
        event.rejectDrag();
      }
      return;
    }
    FileDragTransferable info = (FileDragTransferable)owner.desktop.getDragObject();
    // A copy drag is allowed only when the group-by type is 4; otherwise it is rejected before any
    // highlight changes.
    if ((event.getDropAction() == DnDConstants.ACTION_COPY) && (owner.controller.getGroupByType() != 4))
    {
      event.rejectDrag();
      return;
    }
    TreeTableNode node = null;
    Point location = event.getLocation();
    TreePath path = getTree().getClosestPathForLocation(location.x, location.y);
    if (path != null) {
      // A TreeTableNode under the pointer is itself the target. For a contact row the target
      // becomes the node returned by getInfo, and the path steps up to the row's parent, so the
      // highlight and ancestry checks work on the group path.
      if ((path.getLastPathComponent() instanceof TreeTableNode))
      {
    	  node = (TreeTableNode)path.getLastPathComponent();
      }
      else if ((path.getLastPathComponent() instanceof ContactTreeNode))
      {
        node = ((ContactTreeNode)path.getLastPathComponent()).getInfo();
        path = path.getParentPath();
      }
    }
    // Cancels the target if any dragged stub's info node is the target itself, or if a dragged
    // group contact would land in a group that canDropOnto refuses. Null stubs are skipped.
    if ((node != null) && (info.stubs != null)) {
      for (ContactTreeNode dragged : info.stubs) {
        if (dragged != null) {
          if (dragged.getInfo() == node)
          {
            node = null;
            break;
          }
          if (((node instanceof GroupNode)) && 
            (dragged.contact.isGroupContact()) && 
            (!canDropOnto(dragged, (GroupNode)node, path)))
          {
            node = null;
            break;
          }
        }
      }
    }
    // The highlight changes only when the target changes. The root is never highlighted, but the
    // old highlight is still cleared.
    if (hoverNode != node)
    {
      clearHover();
      if ((node != null) && (node != owner.treeModel.getRoot()))
      {
        getTree().setDropPath(path);
        hoverNode = node;
        hoverDisplay = node.display;
        hoverPath = path;
        int row = getTree().getRowForPath(path);
        // Repaints only the cell in model column 1 of the target row.
        repaint(getCellRect(row, convertColumnIndexToView(1), false));
      }
    }
    // A null target is always rejected; the root is a valid target only for group-by types 1 and
    // 4.
    if ((node == null) || (
      (node == owner.treeModel.getRoot()) && 
      (owner.controller.getGroupByType() != 1) && 
      (owner.controller.getGroupByType() != 4))) {
      event.rejectDrag();
    } else {
      event.acceptDrag(event.getDropAction());
    }
  }
  
  /**
   * Refuses to drop a group contact onto its own GroupNode or into any group below it. Each
   * ancestor is checked, starting from the parent of the destination path; for example, dragging
   * group A onto B at root/A/B finds A in root/A and returns false. Every ancestor is cast to
   * TreeTableNode.
   */
  private boolean canDropOnto(ContactTreeNode dragged, GroupNode groupNode, TreePath destinationPath)
  {
    if (groupNode == null) {
      return false;
    }
    if (dragged == groupNode.contactNode) {
      return false;
    }
    TreePath path = destinationPath.getParentPath();
    while ((path != null) && (path.getPathCount() > 0))
    {
      TreeTableNode element = (TreeTableNode)path.getLastPathComponent();
      if (((element instanceof GroupNode)) && (((GroupNode)element).contactNode == dragged)) {
        return false;
      }
      path = path.getParentPath();
    }
    return true;
  }
  
  private void clearHover()
  {
    getTree().setDropPath(null);
    if (hoverNode != null)
    {
      // Puts back the display saved in dragOver, then repaints the cell that was highlighted.
      hoverNode.display = hoverDisplay;
      int row = getTree().getRowForPath(hoverPath);
      repaint(getCellRect(row, convertColumnIndexToView(1), false));
      hoverNode = null;
    }
  }
  
  @Override
  public void dropActionChanged(DropTargetDragEvent event)
  {
    // Changing the drop action reruns the full dragOver check, so the highlight and acceptance
    // stay current.
    dragOver(event);
  }
  
  @Override
  public void dragEnter(DropTargetDragEvent event)
  {
    // Entering the tree runs the same check as moving over it.
    dragOver(event);
  }
  
  @Override
  public void dragExit(DropTargetEvent event)
  {
    // Leaving the tree removes any highlight.
    clearHover();
  }
  
  @Override
  public void drop(DropTargetDropEvent event)
  {
    // The highlight is cleared first so that it does not linger, whatever the outcome.
    clearHover();
    try
    {
      Transferable transferable = event.getTransferable();
      if (!(owner.desktop.getDragObject() instanceof FileDragTransferable))
      {
        // A foreign file drop opens the contact import dialog. The drop is completed even if
        // reading the list fails, in which case the error is logged; the files reach the dialog
        // only when the list was read.
        if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        {
          ContactImportDialog dialog = new ContactImportDialog(MessageDialogs.getFrameForComponent(this), false, owner.desktop, owner.controller);
          dialog.setVisible(true);
          List<File> filesArray = null;
          try
          {
            event.acceptDrop(event.getDropAction());
            filesArray = (List)transferable.getTransferData(DataFlavor.javaFileListFlavor);
          }
          catch (Throwable e)
          {
            UVCLogger.logException(e, null, true);
          }
          event.getDropTargetContext().dropComplete(true);
          if (filesArray != null)
          {
            File[] files = new File[filesArray.size()];
            filesArray.toArray(files);
            dialog.updateSelectedFilesLabel(files);
          }
          return;
        }
        DropHelper.rejectDrop(event);
        return;
      }
      // The target lookup and the root rule are the same as in dragOver.
      TreeTableNode node = null;
      Point location = event.getLocation();
      TreePath path = getTree().getClosestPathForLocation(location.x, location.y);
      if (path != null) {
        if ((path.getLastPathComponent() instanceof TreeTableNode))
        {
        	node = (TreeTableNode)path.getLastPathComponent();
        }
        else if ((path.getLastPathComponent() instanceof ContactTreeNode))
        {
          node = ((ContactTreeNode)path.getLastPathComponent()).getInfo();
          path = path.getParentPath();
        }
      }
      FileDragTransferable info = (FileDragTransferable)owner.desktop.getDragObject();
      if ((node == null) || (
        (node == owner.treeModel.getRoot()) && 
        (owner.controller.getGroupByType() != 1) && 
        (owner.controller.getGroupByType() != 4)))
      {
        DropHelper.rejectDrop(event);
        return;
      }
      // The drop is accepted and completed before the move runs; any later failure is logged by
      // the catch below, which then calls rejectDrop.
      event.acceptDrop(event.getDropAction());
      event.getDropTargetContext().dropComplete(true);
      // Group-by type 2 moves the transferable's items to the target's type code. Type 4 lets the
      // panel move the stubs, or copy them when the action is ACTION_COPY. Other types update the
      // contacts in the background.
      if (owner.controller.getGroupByType() == 2)
      {
        owner.controller.moveContacts(info.items, owner.userInfo.getUserCode(), owner.userInfo.getUserCode(), owner.getTypeCode(node));
      }
      else if (owner.controller.getGroupByType() == 4)
      {
        owner.moveContacts(info.stubs, node, event.getDropAction() == DnDConstants.ACTION_COPY);
      }
      else
      {        
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // ContactUpdateTask2.runSwingUpdate clears the wait cursor; a drop on the root passes a
        // null group name.
        String groupName = node == owner.treeModel.getRoot() ? null : node.toString();
        owner.desktop.getThreadPool().invokeInBackground(new ContactUpdateTask2(this, info, groupName));
      }
    }
    catch (Throwable e)
    {
      // Any error during the drop is logged and the drop is rejected.
      UVCLogger.logException(e, e.toString(), false);
      DropHelper.rejectDrop(event);
    }
  }
  
}
