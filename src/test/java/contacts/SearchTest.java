/*
 * Before each test it saves four contacts, links the third one to the fourth, which is saved with
 * flags 6, by inserting a row into ContactLinks, starts the module and waits until all four are
 * listed. The tests drive the quick search field, the advanced search pane with lists of
 * SearchCriterion, the saved-search combo and its dialogs, and the view and category combos.
 * expect checks each result as the sorted first names in the contact tree. The helpers find
 * components by type and predicate, wait for a modal dialog and click buttons by their text.
 */
package contacts;

import static org.junit.jupiter.api.Assertions.*;

import app.contacts.ContactQuery;
import common.SearchCriterion;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Quick search, advanced search, saved searches and the View and Categories filters, as a user runs them. */
class SearchTest {
    ModuleFixture fx = new ModuleFixture(null);
    /**
     * The group contact's code, which the view test compares with the last view entry.
     */
    int groupCode;

    @BeforeEach
    void setUp() throws Exception {
        // Type 1 contacts get the city "Springfield" in save, and the type 2 contact gets none, so
        // a city search leaves it out.
        save("Anna", "Berg", "Acme", 1, null, "", "anna@acme.example", null, 0);
        save("Carl", "Weber", "Globex", 2, "VIP", "", "carl@globex.org", "555-7788", 0);
        int dora = save("Dora", "Lind", "", 1, "Family", "likes golf", "dora@home.example", null, 0);
        // The group record is saved with bitFlags 6 and no e-mail, and its code is kept.
        groupCode = save("Golf", "Club", "", 1, null, "", "", null, 6);
        // The link row goes straight into the database, with fixed Code 900, before fx.start(). It
        // joins the third contact's code to the group's code, which lets the group view list them
        // together.
        try (Connection c = DriverManager.getConnection(fx.url)) {
            c.createStatement().executeUpdate("INSERT INTO ContactLinks (Code, TableRef, TableRefCode, ContactCodeTo, "
                    + "LinkType, Status, UserCode) VALUES (900, 0, " + dora + ", " + groupCode + ", 2, 0, 1)");
        }
        fx.start();
        // The setup fails early unless all four contacts are listed.
        expect("Anna Carl Dora Golf");
    }

    @AfterEach
    void tearDown() {
        fx.close();
    }

    int save(String first, String last, String company, int type, String categories, String notes, String email,
            String phone, int flags) {
        ContactRecordLoader rec = new ContactRecordLoader(fx.context);
        rec.contact.userCode = 1;
        rec.contact.recordType = type;
        rec.contact.firstName = first;
        rec.contact.lastName = last;
        rec.contact.company = company;
        rec.contact.categoryLinks = categories;
        rec.contact.notes = notes;
        rec.contact.bitFlags = flags;
        rec.homeAddress.email = email;
        rec.homeAddress.city = type == 1 ? "Springfield" : "";
        // A phone is stored only when one is given, and only as the business phone.
        if (phone != null)
            rec.businessAddress.phone = phone;
        assertTrue(ContactQuery.saveContact(fx.pool, rec, true));
        // The id is read after saveContact, which fills it in on the record.
        return rec.contact.contactId;
    }

    /** The first names of the contacts the list shows, sorted. */
    String shown() {
        // The TreeSet sorts and removes duplicates, giving "Anna Carl Dora Golf". Two contacts
        // with the same first name would show as one.
        TreeSet<String> names = new TreeSet<>();
        collect(fx.module.contactPanel.treeModel.getRootNode().getChildren(), names);
        return String.join(" ", names);
    }

    /**
     * Nodes that are not contacts are treated as TreeTableNodes and descended, so contacts nested
     * under grouping nodes are counted too.
     */
    void collect(List children, TreeSet<String> names) {
        for (Object child : children)
            if (child instanceof ContactTreeNode)
                names.add(((ContactTreeNode) child).contact.getFirstName());
            else
                collect(((com.uvc.ui.treetable.TreeTableNode) child).getChildren(), names);
    }

    void expect(String names) {
        // If the wait ends in an AssertionError, the comparison is repeated on the EDT so the
        // failure shows the expected and actual names.
        try {
            ModuleFixture.await(() -> shown().equals(names));
        } catch (AssertionError e) {
            ModuleFixture.onEdt(() -> assertEquals(names, shown()));
        }
    }

    /**
     * Depth-first, returning the first match; unlike ReachContactTest.find, it does not check
     * whether the component is showing.
     */
    static <T> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c)))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Waits for a modal dialog whose content passes the test, then runs the action in it. */
    static void inDialog(Predicate<JDialog> test, java.util.function.Consumer<JDialog> action) {
        // When several showing dialogs pass the test, the last one in window order is used. The
        // action then runs on the EDT.
        JDialog[] dialog = new JDialog[1];
        ModuleFixture.await(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && test.test((JDialog) w))
                    dialog[0] = (JDialog) w;
            return dialog[0] != null;
        });
        ModuleFixture.onEdt(() -> action.accept(dialog[0]));
    }

    static void click(Container root, String text) {
        // The first button, in depth-first order, whose text equals the given text is clicked.
        find(root, AbstractButton.class, b -> b.getText().equals(text)).doClick();
    }

    void quickSearch(String text) {
        ModuleFixture.onEdt(() -> {
            JTextField field = fx.module.searchField.getTextComponent();
            field.setText(text);
            // postActionEvent fires the field's action listeners as pressing Enter would.
            field.postActionEvent();
        });
    }

    static SearchCriterion criterion(int field, int mode, Object value) {
        SearchCriterion criterion = new SearchCriterion(field, mode);
        // An Integer goes to setValue. Any other value is cast to String for setText.
        if (value instanceof Integer)
            criterion.setValue((Integer) value);
        else
            criterion.setText((String) value);
        return criterion;
    }

    /** Runs an advanced search with these criteria, matching any or all of them, from the search bar. */
    void advanced(boolean any, SearchCriterion... criteria) {
        ModuleFixture.onEdt(() -> {
            // The button toggles the pane, so it is clicked only when the pane is closed. Then the
            // criteria are replaced, the pane's first check box is set to "any", and Find is
            // pressed.
            if (!fx.module.advancedSearchButton.isSelected())
                fx.module.advancedSearchButton.doClick();
            fx.module.getSearchView().criteria.clear();
            fx.module.getSearchView().criteria.addAll(List.of(criteria));
            find(fx.module.searchViewPane, JCheckBox.class, b -> true).setSelected(any);
            click(fx.module.searchViewPane, "Find");
        });
    }

    @Test
    void quickSearchMatchesNamesCompanyPhonesMailsNotesAndAddresses() {
        // Each pair is a query and the names it should leave. "GOLF" matches one contact's notes
        // and the group's name regardless of case, and an empty query shows everyone again.
        String[][] cases = { { "glob", "Carl" }, { "7788", "Carl" }, { "anna@acme", "Anna" }, { "GOLF", "Dora Golf" },
                { "springfield", "Anna Dora Golf" }, { "dora lind", "Dora" }, { "weber", "Carl" }, { "zzz", "" },
                { "", "Anna Carl Dora Golf" } };
        for (String[] c : cases) {
            quickSearch(c[0]);
            expect(c[1]);
        }
    }

    @Test
    void advancedSearchMatchesAnyOrAllCriteria() {
        ModuleFixture.onEdt(() -> fx.module.advancedSearchButton.doClick());
        // Opening advanced search hides the quick search field.
        ModuleFixture.onEdt(() -> assertTrue(fx.module.isAdvancedSearchShown() && !fx.module.searchField.isVisible()));
        SearchCriterion company = criterion(9, 0, "acme"), notes = criterion(1, 0, "golf");
        // The company criterion matches only Anna and the notes criterion only Dora, so "any"
        // gives both and "all" gives none.
        advanced(true, company, notes);
        expect("Anna Dora");
        advanced(false, company, notes);
        expect("");
        advanced(false, company, criterion(6, 0, "anna"));
        expect("Anna");
        advanced(false, criterion(18, 0, "")); // a category picked in the value combo
        ModuleFixture.onEdt(() -> {
            JTable table = find(fx.module.searchViewPane, JTable.class, t -> true);
            // editCellAt must start an edit in the first row's value column for the editor combo
            // to exist.
            assertTrue(table.editCellAt(0, 2));
            ((JComboBox) table.getEditorComponent()).setSelectedIndex(4); // VIP
            click(fx.module.searchViewPane, "Find");
        });
        expect("Carl");
        // Clicking again closes advanced search, and the full list returns.
        ModuleFixture.onEdt(() -> fx.module.advancedSearchButton.doClick());
        expect("Anna Carl Dora Golf");
    }

    @Test
    void matchModesAndFieldGroups() {
        // Each criterion runs alone. "Does not contain acme" keeps Golf, whose company is empty.
        // E-mails without "example" keep Carl and Golf, whose e-mail is empty.
        Object[][] cases = {
                { criterion(9, 0, "LOB"), "Carl" }, // contains
                { criterion(9, 1, "acme"), "Carl Dora Golf" }, // does not contain
                { criterion(9, 2, "globex"), "Carl" }, // is
                { criterion(9, 3, "globex"), "Anna Dora Golf" }, // is not
                { criterion(9, 4, "ac"), "Anna" }, // starts with
                { criterion(9, 5, "bex"), "Carl" }, // ends with
                { criterion(0, 4, "dora"), "Dora" }, // name
                { criterion(3, 0, "7788"), "Carl" }, // phones
                { criterion(3, 1, "7788"), "Anna Dora Golf" },
                { criterion(6, 5, ".org"), "Carl" }, // e-mails
                { criterion(6, 1, "example"), "Carl Golf" },
                { criterion(15, 0, 2), "Carl" }, // personal/business
                { criterion(18, 0, "VIP,Family"), "Carl Dora" }, // categories
                { criterion(18, 1, "VIP"), "Anna Dora Golf" },
                { criterion(1, 4, "likes"), "Dora" }, // notes, searched in the database
                { criterion(16, 0, "springf"), "Anna Dora Golf" }, // home address, searched in the database
                { criterion(-1, 0, "x"), "" }, // "Select custom field..." as offered by the editor
                { criterion(9, 0, "zzz"), "" } };
        for (Object[] c : cases) {
            advanced(false, (SearchCriterion) c[0]);
            expect((String) c[1]);
        }
    }

    @Test
    void saveChooseAndCustomizeSavedSearches() {
        advanced(false, criterion(9, 0, "globex"));
        expect("Carl");
        // Save opens a modal dialog, so it is posted with invokeLater and inDialog waits for the
        // dialog on this thread.
        SwingUtilities.invokeLater(() -> click(fx.module.searchViewPane, "Save"));
        inDialog(d -> find(d.getContentPane(), JTextField.class, f -> true) != null, d -> {
            find(d.getContentPane(), JTextField.class, f -> true).setText("Globex people");
            click(d.getContentPane(), "OK");
        });
        JComboBox combo = find(fx.module.searchViewPane, JComboBox.class, c -> c.getActionCommand() == "SavedSearchAction");
        // Saving adds one entry, taking the combo to four items with the new search at index 1.
        // After the delete below it holds three.
        ModuleFixture.await(() -> combo.getItemCount() == 4 && combo.getItemAt(1).toString().equals("Globex people"));
        advanced(false, criterion(9, 0, "acme"));
        expect("Anna");
        // Choosing the saved entry lists Carl again. Choosing index 0 gives Anna, the result of
        // the last criteria run from the pane.
        ModuleFixture.onEdt(() -> combo.setSelectedIndex(1));
        expect("Carl");
        ModuleFixture.onEdt(() -> combo.setSelectedIndex(0));
        expect("Anna");

        // The last combo entry opens a modal list of saved searches, so it is also posted with
        // invokeLater.
        SwingUtilities.invokeLater(() -> combo.setSelectedIndex(combo.getItemCount() - 1));
        inDialog(d -> find(d.getContentPane(), JList.class, l -> true) != null, d -> {
            JList list = find(d.getContentPane(), JList.class, l -> true);
            assertEquals("Globex people", list.getModel().getElementAt(0).toString());
            list.setSelectedIndex(0);
            click(d.getContentPane(), "Delete");
            // Delete empties the list at once, before the dialog is closed.
            assertEquals(0, list.getModel().getSize());
            click(d.getContentPane(), "Close");
        });
        ModuleFixture.await(() -> combo.getItemCount() == 3);
    }

    @Test
    void viewAndCategoriesFilters() {
        // Anna, Dora and Golf are type 1 and Carl is type 2, so the second and third views split
        // them by type.
        String[] views = { "Anna Carl Dora Golf", "Anna Dora Golf", "Carl" };
        for (int i = 0; i < views.length; i++) {
            int index = i;
            ModuleFixture.onEdt(() -> fx.module.viewCombo.setSelectedIndex(index));
            expect(views[i]);
        }
        ModuleFixture.onEdt(() -> {
            JComboBox view = fx.module.viewCombo;
            // The last view entry is the group contact, and choosing it lists the group and its
            // linked member.
            Object group = view.getItemAt(view.getItemCount() - 1);
            assertEquals(groupCode, ((ContactRecord) group).getCode());
            view.setSelectedItem(group);
        });
        expect("Dora Golf");
        ModuleFixture.onEdt(() -> fx.module.viewCombo.setSelectedIndex(0));
        List<String> categories = new ArrayList<>();
        ModuleFixture.onEdt(() -> {
            // Category names are collected so their indices can be looked up by text. Index 0
            // clears the filter.
            for (int i = 0; i < fx.module.categoryComboBox.getItemCount(); i++)
                categories.add(fx.module.categoryComboBox.getItemAt(i).toString());
        });
        ModuleFixture.onEdt(() -> fx.module.categoryComboBox.setSelectedIndex(categories.indexOf("VIP")));
        expect("Carl");
        ModuleFixture.onEdt(() -> fx.module.categoryComboBox.setSelectedIndex(categories.indexOf("Family")));
        expect("Dora");
        ModuleFixture.onEdt(() -> fx.module.categoryComboBox.setSelectedIndex(0));
        expect("Anna Carl Dora Golf");
    }
}
