/*
 * Drives the contacts module through ModuleFixture: tests save contact records, start the module,
 * send menu commands as ActionEvents on the event thread through act, then wait with
 * ModuleFixture.await until rows, the flattened tree, matches an expected list. fx is the state
 * all helpers share; startWithContacts sets it in every test, and tearDown closes whichever
 * fixture is current. printed captures System.out, and the settings test checks two fixtures that
 * share one data directory.
 */
package contacts;

import static org.junit.jupiter.api.Assertions.*;

import app.contacts.ContactQuery;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.ui.tree.ColorTreeNode;
import com.uvc.ui.treetable.TreeTableNode;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The main window, the detailed and basic views, the preview, the address books, the settings kept. */
class ViewsTest {
    ModuleFixture fx;

    @AfterEach
    void tearDown() {
        fx.close();
    }

    /** Starts the module on Carl Weber (personal, Acme, mobile, web page), Dora Lind (business, Globex) and Anna Berg (personal, Acme, nickname Annie). */
    void startWithContacts(File dataDir) {
        // The records are saved before start, so the module's first load holds all three; the
        // await below returns only once the tree model reports three items.
        fx = new ModuleFixture(dataDir);
        save(1, 1, "Carl", "Weber", "Acme", "5551234");
        save(1, 2, "Dora", "Lind", "Globex", null);
        save(1, 1, "Anna", "Berg", "Acme", null);
        fx.start();
        ModuleFixture.await(() -> fx.module.contactPanel.treeModel.getItemCount() == 3);
    }

    void save(int user, int type, String first, String last, String company, String mobile) {
        ContactRecordLoader rec = new ContactRecordLoader(fx.context);
        rec.contact.userCode = user;
        rec.contact.recordType = type;
        rec.contact.firstName = first;
        rec.contact.lastName = last;
        rec.contact.company = company;
        // Only Anna gets a nickname, which NameDisplayMode4Action shows in brackets.
        rec.contact.nickName = first.equals("Anna") ? "Annie" : "";
        rec.contact.bitFlags = 1; // shown at the top of the basic view's tree
        rec.homeAddress.email = first.toLowerCase() + "@example.com";
        if (mobile != null) {
            rec.otherAddress.phone = mobile;
            rec.otherAddress.url = "www.acme.example";
            rec.contact.categoryLinks = "VIP";
            rec.homeAddress.street = "12 Elm Street";
            rec.homeAddress.city = "Lyon";
        }
        assertTrue(ContactQuery.saveContact(fx.pool, rec, true));
    }

    void act(String command) {
        ModuleFixture.onEdt(() -> fx.module.actionPerformed(new ActionEvent(fx.module, 0, command)));
    }

    /** The names in the list, groups as "Group:" followed by their members (on the event thread). */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        addRows(fx.module.contactPanel.treeModel.getRootNode(), rows);
        return rows;
    }

    /**
     * Any child that is not a ContactTreeNode is taken as a group: its text plus ":" is added and
     * its members follow at once. Grouping by company therefore flattens to "Acme:", "Anna Berg",
     * "Carl Weber", "Globex:", and so on.
     */
    void addRows(TreeTableNode parent, List<String> rows) {
        for (Object child : parent.getChildren())
            if (child instanceof ContactTreeNode)
                rows.add(((ContactTreeNode) child).contact.toString());
            else {
                rows.add(child + ":");
                addRows((TreeTableNode) child, rows);
            }
    }

    @Test
    void mainWindowOffersItsMenusFiltersAndAddressBook() {
        startWithContacts(null);
        ModuleFixture.onEdt(() -> {
            assertEquals("All Active", fx.module.viewCombo.getItemAt(0).toString());
            assertTrue(fx.module.categoryComboBox.getItemCount() > 0);
            assertEquals("My Address Book", ((UserComboPanel) fx.module.getPanel()).userCombo.getItemAt(0).toString());
            assertEquals(1, fx.module.getViewMode());
        });
    }

    @Test
    void detailedViewGroupsFiltersAndFormatsNames() {
        startWithContacts(null);
        // Mark is saved after the module has loaded, so SyncAction is sent before he is expected
        // in the list.
        save(1, 1, "Mark", "Young", "", null); // no company: a row among the groups
        act("SyncAction");
        // Grouping by company leaves Mark, whose company is empty, as a plain row after the
        // groups. This command is stored as group-by type 3, as viewSettingsSurviveARestart
        // checks.
        act("GroupByAction4");
        ModuleFixture.await(() -> rows().equals(List.of("Acme:", "Anna Berg", "Carl Weber", "Globex:", "Dora Lind", "Mark Young")));
        act("GroupBySortDescendingAction");
        // Descending order reverses the groups and puts the ungrouped row first, while the members
        // inside a group stay ascending.
        ModuleFixture.await(() -> rows().equals(List.of("Mark Young", "Globex:", "Dora Lind", "Acme:", "Anna Berg", "Carl Weber")));
        // Entry 4 leaves only the Globex group. Entry 0 lifts the filter again, as all four names
        // return below.
        ModuleFixture.onEdt(() -> fx.module.contactPanel.alphabetList.setSelectedIndex(4));
        ModuleFixture.await(() -> rows().equals(List.of("Globex:", "Dora Lind")));
        ModuleFixture.onEdt(() -> fx.module.contactPanel.alphabetList.setSelectedIndex(0));
        act("GroupByAction1");
        act("NameDisplayMode2Action");
        ModuleFixture.await(() -> rows().equals(List.of("Berg, Anna", "Lind, Dora", "Weber, Carl", "Young, Mark")));
        act("NameDisplayMode4Action");
        ModuleFixture.await(() -> rows().equals(List.of("Anna Berg (Annie)", "Carl Weber", "Dora Lind", "Mark Young")));
    }

    @Test
    void previewFollowsTheSelectionAndHides() {
        startWithContacts(null);
        ModuleFixture.onEdt(() -> fx.module.contactPanel.contactTable.getTree().setSelectionRow(3)); // Anna, Dora, the VIP category, Carl
        // Carl is the only contact saved with categories and an address, which the two checks
        // below need.
        ModuleFixture.await(() -> fx.module.contactPanel.detailPanel.headerLabel.getText().equals("Carl Weber"));
        ModuleFixture.onEdt(() -> assertTrue(java.util.Arrays.stream(fx.module.contactPanel.detailPanel.contactMethodsPanel.getComponents())
                .anyMatch(label -> "Categories:".equals(((javax.swing.JLabel) label).getText())))); // the bundle's text, not "CATEGORYLINKS:"
        ModuleFixture.onEdt(() -> assertTrue(java.util.Arrays.stream(fx.module.contactPanel.detailPanel.contactMethodsPanel.getComponents())
                .anyMatch(label -> ((javax.swing.JLabel) label).getText().contains("12 Elm Street<br>Lyon")))); // the address line by line
        act("ShowDetailPaneAction");
        ModuleFixture.onEdt(() -> assertFalse(fx.module.contactPanel.getTreeView().isDetailShown()));
    }

    @Test
    void basicViewShowsOneTreePerTypeAndReachesTheContact() {
        startWithContacts(null);
        act("ShowAction");
        ModuleFixture.onEdt(() -> assertEquals(0, fx.module.getViewMode()));
        Component[] trees = basicTrees();
        // The three children are Anna, Carl and a new-contact line, like the one after Dora in the
        // second tree.
        ModuleFixture.await(() -> ((ContactTreePanel) trees[0]).rootNode.getChildCount() == 3);
        ContactTreePanel panel = (ContactTreePanel) trees[0];
        ModuleFixture.onEdt(() -> {
            assertEquals("Anna Berg", panel.rootNode.getChildAt(0).toString());
            assertEquals("Carl Weber", panel.rootNode.getChildAt(1).toString());
            assertEquals(2, ((ContactTreePanel) trees[1]).rootNode.getChildCount()); // Dora and the new-contact line
            assertNull(((ContactRecord) panel.rootNode.getUserObject()).getCategoryLinks()); // the tree's top, no contact
            panel.tree.expandRow(1);
        });
        String log = printed(() -> ModuleFixture.onEdt(() -> {
            for (int i = 0; i < 3; i++) {
                // Child 1 of the root is Carl. Each of his first three entries is selected and
                // released with one click, and the panel prints the lines checked below.
                ColorTreeNode entry = (ColorTreeNode) panel.rootNode.getChildAt(1).getChildAt(i);
                panel.tree.setSelectionPath(new TreePath(entry.getPath()));
                panel.mouseReleased(new java.awt.event.MouseEvent(panel.tree, 0, 0, 0, 1, 1, 1, false));
            }
        }));
        assertTrue(log.contains("[phone] call") && log.contains("5551234"), log);
        assertTrue(log.contains("[mail] to Carl Weber <carl@example.com>"), log);
        assertTrue(log.contains("[browser] open http://www.acme.example"), log);
        ModuleFixture.onEdt(() -> panel.tree.setSelectionRow(0));
        // Sent with invokeLater rather than onEdt because the Delete key opens a confirmation that
        // waits on the event thread, and the test thread must stay free to answer it with NO.
        javax.swing.SwingUtilities.invokeLater(() -> panel.keyPressed(new java.awt.event.KeyEvent(panel.tree, 0, 0, 0, java.awt.event.KeyEvent.VK_DELETE, ' ')));
        ModuleFixture.answer(javax.swing.JOptionPane.NO_OPTION); // the Delete key asks before deleting the selection
    }

    Component[] basicTrees() {
        // A one-element array carries the components out of the lambda, since a lambda can only
        // capture effectively final locals.
        Component[][] trees = new Component[1][];
        ModuleFixture.onEdt(() -> trees[0] = ((java.awt.Container) fx.module.contactPanel.getParent().getParent()
                .getComponent(0)).getComponents());
        return trees[0];
    }

    /**
     * The old stream is restored in finally, so a failing task does not leave System.out
     * redirected. The buffer is decoded with the platform's default charset.
     */
    static String printed(Runnable task) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            task.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    @Test
    void switchingBooksShowsTheSharedBook() {
        startWithContacts(null);
        // After adding the level, saving Bob under user code 2 and starting again, the test
        // expects two books, with the second showing only Bob.
        fx.context.getSubscriptionLevels().add("GOLD1");
        save(2, 1, "Bob", "Friend", "Stone Inc", null);
        fx.start();
        UserComboPanel books = (UserComboPanel) fx.module.getPanel();
        ModuleFixture.await(() -> books.userCombo.getItemCount() == 2);
        ModuleFixture.onEdt(() -> books.userCombo.setSelectedIndex(1));
        ModuleFixture.await(() -> rows().equals(List.of("Bob Friend")));
    }

    @Test
    void viewSettingsSurviveARestart() throws Exception {
        File dir = Files.createTempDirectory("contacts-settings").toFile();
        startWithContacts(dir);
        act("ShowAction");
        act("NameDisplayMode2Action");
        act("GroupByAction4");
        act("ShowDetailPaneAction");
        ModuleFixture.onEdt(() -> {
            fx.module.saveUserProperties(StoreType.LOCALSTORE);
            fx.module.saveUserProperties(StoreType.REMOTESTORE);
        });
        fx.close();
        fx = new ModuleFixture(dir);
        ModuleFixture.onEdt(() -> {
            assertEquals(0, fx.module.getViewMode());
            // NameDisplayMode2Action is stored as 1 and GroupByAction4 as 3, one below the numbers
            // in the command names.
            assertEquals(1, fx.module.getContactViewType());
            assertEquals(3, fx.module.getGroupByType());
            assertFalse(fx.module.contactPanel.getTreeView().isDetailShown());
        });
    }
}
