package contacts;

import static org.junit.jupiter.api.Assertions.*;

import app.contacts.ContactQuery;
import common.ContactLink;
import common.actions.ContactActions;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Delete with undo, groups and links, drag and drop, move and copy between books. */
class DeleteLinksMoveTest {
    ModuleFixture fx = new ModuleFixture(null);

    @AfterEach
    void tearDown() {
        // Left-over dialogs are disposed so that the next test's window scans do not find them.
        for (Window w : Window.getWindows())
            if (w instanceof JDialog)
                ModuleFixture.onEdt(w::dispose);
        fx.close();
    }

    // bitFlags: 1 shown on the root list, 3 a group shown on the root list
    int save(String first, String last, int bitFlags, String categories) {
        ContactRecordLoader rec = new ContactRecordLoader(fx.context);
        rec.contact.userCode = 1;
        rec.contact.recordType = 1;
        rec.contact.firstName = first;
        rec.contact.lastName = last;
        rec.contact.bitFlags = bitFlags;
        rec.contact.categoryLinks = categories;
        assertTrue(ContactQuery.saveContact(fx.pool, rec, true));
        return rec.contact.contactId;
    }

    void link(int contact, int group) {
        // Makes contact a member of group, as the group dialogs and tree nodes then show.
        assertTrue(ContactActions.updateLink(fx.pool, 0, 0, new ContactLink(2, 0, contact, group), 1));
    }

    int query(String sql) {
        try (Connection c = DriverManager.getConnection(fx.url); ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getInt(1) : -1;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * On timeout the error names the query and its last value.
     */
    void awaitQuery(String sql, int value) {
        try {
            ModuleFixture.await(() -> query(sql) == value);
        } catch (AssertionError e) {
            throw new AssertionError(sql + " = " + query(sql));
        }
    }

    void start(int contacts, int groupBy) {
        fx.start();
        ModuleFixture.await(() -> fx.module.contactPanel.treeModel.getItemCount() == contacts);
        // groupBy 0 selects GroupByAction1.
        action("GroupByAction" + (groupBy + 1));
        // the list is rebuilt in the background (wait cursor until done), restoring the selection it had
        ModuleFixture.await(() -> fx.module.contactPanel.getCursor().getType() == java.awt.Cursor.DEFAULT_CURSOR);
        // Clears the restored selection so that each test selects only its own rows.
        ModuleFixture.onEdt(() -> tree().clearSelection());
    }

    void action(String command) {
        edt(() -> fx.module.actionPerformed(new ActionEvent(fx.module, 0, command)));
    }

    static void edt(Runnable task) {
        // Runs in place when already on the event thread; otherwise hands the task to it.
        if (SwingUtilities.isEventDispatchThread())
            task.run();
        else
            ModuleFixture.onEdt(task);
    }

    JTree tree() {
        return fx.module.contactPanel.contactTable.getTree();
    }

    // The row of the first node that matches, or -1; selects it when select is true.
    int row(Predicate<Object> match, boolean select) {
        // An array lets the lambda set the row. addSelectionRow adds to the selection, so repeated
        // calls select several rows.
        int[] row = {-1};
        Runnable find = () -> {
            for (int i = 0; i < tree().getRowCount() && row[0] < 0; i++)
                if (match.test(tree().getPathForRow(i).getLastPathComponent()))
                    row[0] = i;
            if (select && row[0] >= 0)
                tree().addSelectionRow(row[0]);
        };
        edt(find);
        return row[0];
    }

    /**
     * With inGroup true, only a node whose info is a GroupNode matches, which is the entry under a
     * group.
     */
    static Predicate<Object> contact(int code, boolean inGroup) {
        return n -> n instanceof ContactTreeNode && ((ContactTreeNode) n).contact.getCode() == code
                && (((ContactTreeNode) n).getInfo() instanceof GroupNode) == inGroup;
    }

    // Drags the selected rows as ContactTree starts a drag, and drops them on the given row.
    void drop(int targetRow) {
        ModuleFixture.onEdt(() -> {
            ContactTree table = fx.module.contactPanel.contactTable;
            FileDragTransferable dragged = new FileDragTransferable(fx.context, fx.module.contactPanel.getSelectedContacts(),
                    fx.module.contactPanel.getSelectedNodes(), fx.module, table);
            // The drag object is set on the context as a real drag would set it; the drop reads
            // getTransferable, which is overridden to return it.
            fx.context.setDragObject(dragged);
            // The drop point is 2 pixels in from the left, at the vertical middle of the target
            // row.
            Rectangle r = tree().getRowBounds(targetRow);
            table.drop(new DropTargetDropEvent(table.getDropTarget().getDropTargetContext(),
                    new Point(r.x + 2, r.y + r.height / 2), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE) {
                @Override
                public Transferable getTransferable() {
                    return dragged;
                }
            });
        });
    }

    void undo() {
        ModuleFixture.await(() -> fx.context.getUndoManager().canUndo()); // registered after the change is stored
        ModuleFixture.onEdt(() -> fx.context.getUndoManager().undo());
    }

    @Test
    void deleteAsksThenUndoBringsBack() {
        int carl = save("Carl", "Weber", 1, null);
        int dora = save("Dora", "Lind", 1, null);
        save("Eve", "Park", 1, null);
        start(3, 0);
        action("ShowAction"); // the basic view's personal tree, shown, lists them and the new-contact line
        ContactTreePanel personal = (ContactTreePanel) ((JPanel) ModuleFixture.field(fx.module, "basicViewPanel")).getComponent(0);
        // Three contacts plus the new-contact line.
        ModuleFixture.await(() -> personal.rootNode.getChildCount() == 4);
        row(contact(carl, false), true);
        row(contact(dora, false), true);
        // invokeLater lets the modal question be answered: first No, which deletes nothing, then
        // Yes.
        SwingUtilities.invokeLater(() -> action("DeleteContactAction"));
        ModuleFixture.answer(JOptionPane.NO_OPTION);
        SwingUtilities.invokeLater(() -> action("DeleteContactAction"));
        ModuleFixture.answer(JOptionPane.YES_OPTION);
        // Status 128 marks a deleted contact.
        awaitQuery("SELECT COUNT(*) FROM Contact WHERE Status = 128", 2);
        ModuleFixture.await(() -> row(contact(carl, false), false) < 0 && row(contact(dora, false), false) < 0);
        // Eve and the new-contact line remain.
        ModuleFixture.await(() -> personal.rootNode.getChildCount() == 2);
        undo();
        awaitQuery("SELECT COUNT(*) FROM Contact WHERE Status = 128", 0);
        ModuleFixture.await(() -> personal.rootNode.getChildCount() == 4);
        action("ShowAction2"); // the detailed list, shown again, has them back too
        ModuleFixture.await(() -> row(contact(carl, false), false) >= 0 && row(contact(dora, false), false) >= 0);
    }

    // Grouped by relationships, Delete on a member and on its root-list entry only unlinks: the link to the group
    // goes, the root flag (bit 0) is cleared, the contact stays (BackgroundOperation tests linkedCode).
    @Test
    void deleteInGroupsUnlinks() {
        int carl = save("Carl", "Weber", 1, null);
        int team = save("Team", "", 3, null);
        link(carl, team);
        start(2, 4);
        // Both the root entry and the group entry are selected. No question is asked, and only the
        // link and the root flag go.
        row(contact(carl, false), true);
        row(contact(carl, true), true);
        action("DeleteContactAction");
        awaitQuery("SELECT BitFlags FROM Contact WHERE Code = " + carl, 0);
        awaitQuery("SELECT COUNT(*) FROM ContactLinks WHERE Status < 128", 0);
        // The contact itself is not deleted.
        assertEquals(0, query("SELECT Status FROM Contact WHERE Code = " + carl));
        ModuleFixture.await(() -> row(contact(carl, true), false) < 0);
        // The group and a member on the root list: the group is deleted (its links with it), the member unlinked.
        link(carl, team);
        // Puts Carl back on the root list (BitFlags 1) for the second case.
        assertTrue(ContactQuery.updateBitFlags(fx.pool, carl, 0xFF, 1, 1));
        start(2, 4);
        // The group node and Carl's member node are selected; a question is asked because a
        // contact is deleted.
        row(n -> n instanceof GroupNode && ((GroupNode) n).contactNode.contact.getCode() == team, true);
        row(contact(carl, true), true);
        SwingUtilities.invokeLater(() -> action("DeleteContactAction"));
        ModuleFixture.answer(JOptionPane.YES_OPTION);
        awaitQuery("SELECT Status FROM Contact WHERE Code = " + team, 128);
        // The group leaves the contact list and the delete can be undone.
        ModuleFixture.await(() -> fx.module.findContact(team, fx.module.getContactList()) == null && fx.context.getUndoManager().canUndo());
    }

    ContactLinksDialog openLinks(int code) {
        ModuleFixture.onEdt(() -> fx.module.showLinksDialog(fx.module.findContact(code, fx.module.getContactList()), fx.frame, null));
        ContactLinksDialog[] dialog = new ContactLinksDialog[1];
        ModuleFixture.await(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof ContactLinksDialog && w.isShowing())
                    dialog[0] = (ContactLinksDialog) w;
            // Waits until the items are loaded; groupLinks is null in the dialog of a contact that
            // is not a group.
            return dialog[0] != null && dialog[0].contactLinks.items != null
                    && (dialog[0].groupLinks == null || dialog[0].groupLinks.items != null);
        });
        return dialog[0];
    }

    static List<String> names(ContactLinksPanel panel) {
        List<String> names = new ArrayList<>();
        // A selected item is prefixed with +.
        for (com.uvc.gui.check.FieldItem item : panel.items)
            names.add((item.isSelected() ? "+" : "") + item.getValue());
        return names;
    }

    // The Links dialog of a contact: the root entry first, then the groups; OK saves a checked group.
    // A group's dialog lists its members first (by name), then the other contacts by name.
    @Test
    void linksDialogAddsLinkAndListsMembersFirst() {
        int anna = save("Anna", "Bell", 1, null);
        save("Carl", "Weber", 1, null);
        int zed = save("Zed", "Park", 1, null);
        int team = save("Team", "", 3, null);
        link(zed, team);
        start(4, 4);
        ContactLinksDialog dialog = openLinks(anna);
        assertEquals(List.of("+Contact List (top level)", "Team"), names(dialog.contactLinks));
        ModuleFixture.onEdt(() -> {
            // Item 1 is Team; checking it and confirming saves the link.
            dialog.contactLinks.items[1].setSelected(true);
            dialog.confirm();
        });
        awaitQuery("SELECT COUNT(*) FROM ContactLinks WHERE Status = 0 AND TableRefCode = " + anna + " AND ContactCodeTo = " + team, 1);
        ModuleFixture.await(() -> row(contact(anna, true), false) >= 0);
        ModuleFixture.await(() -> !dialog.isShowing());
        ContactLinksDialog groupDialog = openLinks(team);
        // The members are listed first and checked, with Carl after them.
        assertEquals(List.of("+Anna Bell", "+Zed Park", "Carl Weber"), names(groupDialog.groupLinks));
        List<LinkItem> items = new ArrayList<>(List.of(new LinkItem(0, anna, "Anna Bell", 1), new LinkItem(0, zed, "Zed Park", 2)));
        items.sort(null); // a link of type 2 first, whatever the other's type
        assertEquals("[Zed Park, Anna Bell]", items.toString());
    }

    @Test
    void dropOntoCategoryAddsIt() {
        save("Carl", "Weber", 1, "VIP");
        int dora = save("Dora", "Lind", 1, null);
        start(2, 1);
        // An older edit, to see whether the drop leaves Undo able to reach it.
        ModuleFixture.onEdt(() -> fx.context.getUndoManager().addEdit(new javax.swing.undo.AbstractUndoableEdit())); // an older edit
        row(contact(dora, false), true);
        drop(row(n -> "VIP".equals(String.valueOf(n)), false));
        // Dora gains the VIP category, both in the store and in the list.
        awaitQuery("SELECT COUNT(*) FROM Contact WHERE CategoryLinks LIKE '%VIP%'", 2);
        ModuleFixture.await(() -> "VIP".equals(fx.module.findContact(dora, fx.module.getContactList()).getCategoryLinks()));
        ModuleFixture.await(() -> !fx.context.getUndoManager().canUndo()); // not undoable: Undo no longer reaches the older edit
    }

    // A drop from the root list onto a group links the contacts and clears their root flag (bit 0); one undo moves
    // them back, and Undo then reaches the older edit.
    @Test
    void dropOntoGroupClearsRootFlagAndUndoes() {
        int sub = save("Sub", "Way", 1, null);
        int ann = save("Ann", "Ray", 1, null);
        int team = save("Team", "", 3, null);
        start(3, 4);
        ModuleFixture.onEdt(() -> fx.context.getUndoManager().addEdit(new javax.swing.undo.AbstractUndoableEdit())); // an older edit
        row(contact(sub, false), true);
        row(contact(ann, false), true);
        // The target is Team's group node, not its root entry.
        drop(row(n -> n instanceof GroupNode && ((GroupNode) n).contactNode.contact.getCode() == team, false));
        // Both dropped contacts lose the root flag and get a live link.
        awaitQuery("SELECT BitFlags FROM Contact WHERE Code = " + sub, 0);
        awaitQuery("SELECT BitFlags FROM Contact WHERE Code = " + ann, 0);
        assertEquals(1, query("SELECT COUNT(*) FROM ContactLinks WHERE Status = 0 AND TableRefCode = " + sub));
        ModuleFixture.await(() -> row(contact(sub, true), false) >= 0);
        // The drop registers one edit whose name includes Move.
        ModuleFixture.await(() -> fx.context.getUndoManager().getUndoPresentationName().contains("Move"));
        undo();
        awaitQuery("SELECT BitFlags FROM Contact WHERE Code = " + sub, 1);
        awaitQuery("SELECT BitFlags FROM Contact WHERE Code = " + ann, 1);
        awaitQuery("SELECT COUNT(*) FROM ContactLinks WHERE Status = 0", 0);
        // The older edit is still there after the undo.
        ModuleFixture.onEdt(() -> assertTrue(fx.context.getUndoManager().canUndo()));
    }

    // In the basic view a member moved from its group to the top level is shown there and leaves the group.
    @Test
    void basicViewMoveFromGroupToTopLevel() {
        int sub = save("Sub", "Way", 0, null);
        int team = save("Team", "", 3, null);
        link(sub, team);
        start(2, 0);
        action("ShowAction");
        ContactTreePanel personal = (ContactTreePanel) ((JPanel) ModuleFixture.field(fx.module, "basicViewPanel")).getComponent(0);
        ModuleFixture.await(() -> personal.rootNode.getChildCount() == 2); // Team and the new-contact line
        ModuleFixture.onEdt(() -> {
            // Team is expanded, and its first child, the member, is moved to the root node.
            personal.tree.expandRow(0);
            TreePath member = new TreePath(((com.uvc.ui.tree.ColorTreeNode) personal.rootNode.getChildAt(0).getChildAt(0)).getPath());
            personal.moveInBackground(new TreePath[] {member}, personal.rootNode, false);
        });
        // Sub is back on the root list and no longer linked to Team.
        awaitQuery("SELECT BitFlags FROM Contact WHERE Code = " + sub, 1);
        awaitQuery("SELECT COUNT(*) FROM ContactLinks WHERE Status = 0 AND ContactCodeTo = " + team, 0);
    }

    String menu(String command, List<String> texts) {
        String[] shown = new String[1];
        ModuleFixture.onEdt(() -> {
            // A fresh menu is filled by menuSelected as if it had been opened; items whose text is
            // in texts are clicked.
            JMenu menu = new com.uvc.gui.DynamicMenu("");
            // Any command other than Move gives the Copy menu.
            new MenuActionListener(fx.module, command.equals("Move") ? MenuType.MOVEMENU : MenuType.COPYMENU)
                    .menuSelected(new MenuEvent(menu));
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < menu.getItemCount(); i++) {
                s.append(menu.getItem(i).getText()).append(';');
                if (texts.contains(menu.getItem(i).getText()))
                    menu.getItem(i).doClick(0);
            }
            shown[0] = s.toString();
        });
        return shown[0];
    }

    // Move to / Copy to list the books the user may write to; the other users' books need GOLD1. Offline (the
    // server stand-in always is) ContactQuery refuses a move to another book and copies nothing: the contact stays.
    @Test
    void moveAndCopyToAnotherBook() {
        int carl = save("Carl", "Weber", 1, null);
        start(1, 0);
        row(contact(carl, false), true);
        // Without GOLD1, only the user's own book is offered.
        assertEquals("My Address Book;", menu("Move", List.of()));
        fx.context.getSubscriptionLevels().add("GOLD1");
        // Restarting after GOLD1 is added lists Bob Stone's book too.
        start(1, 0);
        row(contact(carl, false), true);
        assertEquals("My Address Book;Bob Stone;", menu("Copy", List.of("Bob Stone")));
        assertEquals("My Address Book;Bob Stone;", menu("Move", List.of("Bob Stone")));
        // Cursor type 0 is DEFAULT_CURSOR, so the move has finished.
        ModuleFixture.await(() -> fx.module.getCursor().getType() == 0);
        // Carl is still live in book 1, nothing reached book 2, and the list still holds one
        // contact.
        assertEquals(1, query("SELECT COUNT(*) FROM Contact WHERE Status = 0 AND TableRefCode = 1"));
        assertEquals(0, query("SELECT COUNT(*) FROM Contact WHERE TableRefCode = 2"));
        assertEquals(1, fx.module.contactPanel.treeModel.getItemCount());
    }
}
