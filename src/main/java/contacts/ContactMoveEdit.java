package contacts;

import java.awt.Cursor;

import javax.swing.undo.AbstractUndoableEdit;

import common.ContactLink;
import common.actions.ContactActions;
import app.contacts.ContactQuery;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.ui.BackgroundTask;
import com.uvc.ui.treetable.TreeTableNode;
import com.uvc.utils.LocaleUtils;

/**
 * This is a custom undoable edit object for moving/copying contacts from one group to
 * another. The run method does the database work in the background, and the
 * runSwingUpdate method does the GUI changes needed for the edit.
 * Moves are registered with the UndoManager of the desktop and undone by a reverse move.
 */
class ContactMoveEdit extends AbstractUndoableEdit implements BackgroundTask
{
    /**
     * The target groups
     */
    private final TreeTableNode[] targets; // the new targets

    /**
     * Contacts to move/copy to the targets.
     */
    private final ContactTreeNode[] items;

    /**
     * The previous groups, recorded for moves.
     */
    private TreeTableNode[] oldTargets;

    private final boolean isCopy; // is this a copy?

    private final boolean undoable;

    private ContactLink[] commands;

    /**
     * Creates a new instance of ContactMoveEdit
     * @param group the target group
     * @param items the items to move/copy
     * @param isCopy whether this is a copy or move
     * @param undoable whether the edit is registered with the undo manager
     */
    ContactMoveEdit(ContactPanel frame, ContactTreeNode[] items, TreeTableNode group, boolean isCopy, boolean undoable)
    {
        final ContactPanel targetFrame = frame;
        this.frame = targetFrame;

        // One slot per item, all pointing at the same group.
        this.targets = new TreeTableNode[items.length];

        for (int i = 0; i < targets.length; i++)
        {
            targets[i] = group;
        }

        this.items = items;
        this.isCopy = isCopy;
        this.undoable = undoable;
        // The wait cursor stays until runSwingUpdate resets it.
        targetFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Creates a new instance of ContactMoveEdit
     * @param target the target group of each item
     * @param items the items to move/copy
     * @param isCopy whether this is a copy or move
     * @param undoable whether the edit is registered with the undo manager
     */
    ContactMoveEdit(ContactPanel frame, ContactTreeNode[] items, TreeTableNode[] target, boolean isCopy, boolean undoable)
    {
        final ContactPanel targetFrame = frame;
        this.frame = targetFrame;
        this.items = items;
        // Used as given; it must have at least items.length entries, since it is indexed per item.
        this.targets = target;
        this.isCopy = isCopy;
        this.undoable = undoable;
        targetFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Does the actual database work in the background thread. The changes to the
     * displayed tree and card tables are done in runSwingUpdate.
     */
    @Override
    public void run()
    {
        // everything is done in this thread copy/delete happens before we change any GUI

        commands = new ContactLink[items.length];

        // Only filled for moves; copies leave every slot null, and undo and the move branch below
        // read it.
        oldTargets = new TreeTableNode[items.length];

        for (int i = 0; i < items.length; i++)
        {
            if (items[i] != null)  // skip empty slots
            {
                // A root target is recorded through the contact's bit flags; a group target is
                // recorded through a new link.
                if (targets[i] == frame.treeModel.getRoot())  // root contact
                {
                    ContactQuery.updateBitFlags(frame.globalPool, items[i].contact.getCode(), 0xFF, 1, frame.userInfo.getUserCode());
                }
                else if (targets[i] instanceof contacts.GroupNode)
                {
                    contacts.GroupNode node = (contacts.GroupNode) targets[i];
                    commands[i] = new ContactLink(2, 0,
                            items[i].contact.getCode(),
                            node.contactNode.contact.getCode());
                    ContactActions.updateLink(frame.globalPool, 4, 0, commands[i], frame.userInfo.getUserCode());
                }

                // Moves also clear the old placement, so the contact does not appear in both
                // places.
                if (!isCopy)
                {
                    oldTargets[i] = items[i].getInfo();

                    // Leaving the root clears the flags, but a move onto the root keeps them.
                    if (oldTargets[i] == frame.treeModel.getRoot())
                    {
                        // was root - only need if we're moving someplace else
                        if (targets[i] != frame.treeModel.getRoot())
                        {
                            ContactQuery.updateBitFlags(frame.globalPool, items[i].contact.getCode(), 0xFE, 0, frame.userInfo.getUserCode());
                        }
                    }
                    else if (oldTargets[i] != targets[i]) // only when the group actually changes
                    {
                        ContactLink link = new ContactLink(0, 0,
                                items[i].contact.getCode(),
                                ((contacts.GroupNode)oldTargets[i]).contactNode.contact.getCode());
                        ContactActions.updateLink(frame.globalPool, 3, 0, link, frame.userInfo.getUserCode());
                    }
                }
            }
        }
    }

    /**
     * After the background work in run is done, does the changes in the GUI objects
     * on behalf of this undoable edit.
     */
    @Override
    public void runSwingUpdate()
    {

        // Sent once before the per-item GUI changes.
        frame.controller.sendContactOrder(4, null, frame.userInfo.getUserCode(), 0);
        boolean registered = false;
        for (int i = 0; i < items.length; i++)
        {
            // A null command means no link was needed; otherwise the GUI changes only when the
            // controller accepts the new link.
            if (items[i] != null && (commands[i] == null ||
                    frame.controller.addContactLink(commands[i], frame.userInfo.getUserCode())))
            {
                if (!isCopy) // a move operation
                {
                    // Registered at most once per edit, however many items move, and only if at
                    // least one item succeeds.
                    if (undoable && !registered)
                    {
                        frame.desktop.getUndoManager().addEdit(this);
                        registered = true;
                    }

                    // a contact that was on the root is only hidden there,
                    // otherwise its link to the old group is moved
                    if (oldTargets[i] == frame.treeModel.getRoot())
                    {
                        items[i].contact.setShowOnRootContact(false);
                    }
                    else
                    {
                        frame.controller.removeContactLink(items[i].contact.getCode(),
                                ((contacts.GroupNode)oldTargets[i]).contactNode.contact.getCode(),
                                items[i].contact.getUserCode());
                    }

                    // Tree children are only reparented for moves; a copy leaves the old node in
                    // place.
                    oldTargets[i].getChildren().remove(items[i]);
                    targets[i].getChildren().add(items[i]);
                    items[i].nodeInfo = targets[i];
                }
                else // is a copy
                {
                    if (undoable)
                    {
                        // A copy has no reverse edit, so the undo manager is told the last
                        // operation cannot be undone.
                        frame.desktop.getUndoManager().setLastOperationNotUndoableEdit(); // if copying, no undo possible
                    }
                }

                // Covers both moves and copies onto the root, after the move branch may have
                // hidden the contact there.
                if (targets[i] == frame.treeModel.getRoot() &&
                        !items[i].contact.isShowOnRootContact())
                {
                    items[i].contact.setShowOnRootContact(true);
                }
            }
        }
        // Restores the cursor set by the constructor.
        frame.setCursor(null);
        frame.controller.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
    }

    /**
     * Undo an undoable edit. Only moves are undone.
     */
    @Override
    public void undo()
    {
        super.undo();

        // Copies are never undone.
        if (!isCopy)
        {
            // move the items back to the recorded old groups with a non-undoable edit
            final ContactMoveEdit newUndo = new ContactMoveEdit(frame, items, oldTargets, isCopy, false);
            frame.desktop.getThreadPool().invokeInBackground(newUndo);
        }
    }

    /**
     * To make the undo option nicer
     *
     * @return the name for undo display
     */
    @Override
    public String getPresentationName()
    {
        // Only the first item is named; a null first slot gives an empty name.
        final String itemsName =(items[0] != null ? "\"" + items[0].toString() + "\"" : "");
        String name;
        if (!isCopy)
        {
            name = LocaleUtils.getString("Resources/LocaleInfo", "Move_to") + " " + itemsName;
        }
        else
        {
            name = LocaleUtils.getString("Resources/LocaleInfo", "Copy_to") + " " + itemsName;
        }

        // Capped at 50 characters plus "...", e.g. a 60-character name becomes 53 characters.
        if (name.length() > 50)
        {
            name = name.substring(0, 50) + "...";
        }

        return(name);
    }

    final ContactPanel frame;
}
