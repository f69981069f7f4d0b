/*
 * Drives the contact module's windows and list as a user would. Each test gets a new
 * ModuleFixture, runs Swing work on the event thread through onEdt, and polls with await for
 * results that appear later, such as saves and tabs built on first show. Outcomes are checked
 * against the database through load and sql, and against the list model and window fields read by
 * name. Tests that need a stored contact call saveContact first, which also starts the module; the
 * others open an empty new-contact window. tearDown disposes every window so that dialogs left
 * open do not reach the next test.
 */
package contacts;

import static org.junit.jupiter.api.Assertions.*;

import com.uvc.services.UserPreferenceDataInterface.StoreType;
import common.ContactSettings;

import java.awt.Component;
import java.awt.Window;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The contact window, quick edits in the list and the map, as the module opens them. */
class ContactWindowTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own fixture.
     */
    ModuleFixture fx = new ModuleFixture(null);

    @AfterEach
    void tearDown() {
        ModuleFixture.onEdt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    /**
     * Fields are found by their name as a string, so the names used in these tests must match the
     * panels' fields.
     */
    static void type(Object o, String name, String text) {
        ((JTextComponent) ModuleFixture.field(o, name)).setText(text);
    }

    ContactDetailPanel open(ContactRecord contact, int type) {
        // A one-element array carries the panel out of the lambda. The wait is needed because
        // generalPanel exists only once the window has built it. The last argument is true when no
        // contact is given.
        ContactDetailPanel[] p = new ContactDetailPanel[1];
        ModuleFixture.onEdt(() -> p[0] = fx.module.openContactDetail(contact, type, null, false, contact == null));
        ModuleFixture.await(() -> p[0].generalPanel != null);
        return p[0];
    }

    // Shows a tab (its fields are built when first shown) and returns its address editor.
    Object showTab(ContactDetailPanel p, Component tab, String flag, String editor) {
        ModuleFixture.onEdt(() -> p.tabbedPane.setSelectedComponent(tab));
        ModuleFixture.await(() -> (Boolean) ModuleFixture.field(tab, flag));
        return ModuleFixture.field(tab, editor);
    }

    // Runs an action that shows a message or question; returns its text and answers with option.
    static String answer(Runnable action, int option) {
        // Uses invokeLater rather than onEdt because the action waits in a modal dialog; this
        // thread stays free for ModuleFixture.answer to find that dialog, press option and return
        // its message.
        SwingUtilities.invokeLater(action);
        return ModuleFixture.answer(option).getMessage().toString();
    }

    /**
     * A new loader reads the stored contact, whatever the window or the list currently holds.
     */
    ContactRecordLoader load(int id) {
        ContactRecordLoader rec = new ContactRecordLoader(fx.context);
        rec.loadAddress(id, 1);
        return rec;
    }

    int saveContact() {
        // The contact is stored directly before the module starts, so it is already there when the
        // list first loads.
        ContactRecordLoader rec = new ContactRecordLoader(fx.context);
        rec.contact.userCode = 1;
        rec.contact.recordType = 1;
        rec.contact.firstName = "Carl";
        rec.contact.lastName = "Weber";
        rec.contact.displayName = "Carl Weber";
        rec.contact.company = "Acme";
        rec.otherAddress.phoneCountryCode = "1";
        rec.homeAddress.phone = "5550303";
        rec.otherAddress.email = "carl@example.com";
        rec.otherAddress.emailType = 0x50; // the first e-mail row, the primary one (bits 0x30 of BitFlags)
        rec.contact.bitFlags = 0x10;
        assertTrue(app.contacts.ContactQuery.saveContact(fx.pool, rec, true));
        ((ContactSettings) fx.context.getUserPreferenceData()).getUserProperties(StoreType.REMOTESTORE)
                .setProperty(null, "ContactDetailColumns", ""); // every list column shown: the company is edited in place
        // The module is started only after the column setting is written, so it reads that setting
        // at start; the wait returns once the contact is listed.
        fx.start();
        ModuleFixture.await(() -> fx.module.contactPanel.treeModel.getItemCount() == 1);
        return rec.contact.contactId;
    }

    @Test
    void inPlaceEditIsSavedAndUndone() {
        int id = saveContact();
        ContactTree table = fx.module.contactPanel.contactTable;
        ModuleFixture.onEdt(() -> {
            table.getTree().setSelectionRow(0);
            // Columns are converted to view positions so that the test follows the model column
            // even if the view order differs: model column 2 is the home phone, 7 the company and
            // 11 the home fax.
            assertTrue(table.editCellAt(0, table.convertColumnIndexToView(2)));
            fx.module.contactPanel.textEditor.setText("555-0999");
            table.getCellEditor().stopCellEditing();
        });
        // The edit is saved on its own. Waiting for both the stored value and canUndo makes sure
        // the undo below reverses this edit, and each undo and redo is then awaited in the
        // database.
        ModuleFixture.await(() -> "555-0999".equals(load(id).homeAddress.phone) && fx.context.getUndoManager().canUndo());
        ModuleFixture.onEdt(() -> fx.context.getUndoManager().undo());
        ModuleFixture.await(() -> "5550303".equals(load(id).homeAddress.phone));
        ModuleFixture.onEdt(() -> fx.context.getUndoManager().redo());
        ModuleFixture.await(() -> "555-0999".equals(load(id).homeAddress.phone));
        ModuleFixture.onEdt(() -> { // the company, whose undo puts the old one back
            assertTrue(table.editCellAt(0, table.convertColumnIndexToView(7)));
            fx.module.contactPanel.linkEditor.setText("Initech");
            table.getCellEditor().stopCellEditing();
        });
        ModuleFixture.await(() -> "Initech".equals(load(id).contact.company) && fx.context.getUndoManager().canUndo());
        ModuleFixture.onEdt(() -> fx.context.getUndoManager().undo());
        // The undo must also update the listed contact, not only the stored one.
        ModuleFixture.await(() -> "Acme".equals(load(id).contact.company) && "Acme".equals(fx.module.contactPanel.getSelectedContact().getCompany()));
        ModuleFixture.onEdt(() -> { // the home fax, stored with the home address
            assertTrue(table.editCellAt(0, table.convertColumnIndexToView(11)));
            fx.module.contactPanel.textEditor.setText("555-7001");
            table.getCellEditor().stopCellEditing();
        });
        ModuleFixture.await(() -> "555-7001".equals(load(id).homeAddress.fax));
        // The list model must show the new fax as well as the database.
        ModuleFixture.onEdt(() -> assertEquals("555-7001", String.valueOf(fx.module.contactPanel.treeModel.getValueAt(0, 11))));
        for (int flag = 1; flag <= 2; flag++) { // the follow-up flag: Follow up, then Completed
            int f = flag;
            ModuleFixture.onEdt(() -> {
                fx.context.getUndoManager().discardAllEdits(); // the edit is registered after it is stored
                assertTrue(table.editCellAt(0, table.convertColumnIndexToView(0)));
                ((javax.swing.JComboBox) table.getEditorComponent()).setSelectedIndex(f); // ends the edit
            });
            // The combo index is the follow-up level: first 1, then 2.
            ModuleFixture.await(() -> load(id).followUpStatus == f && fx.context.getUndoManager().canUndo());
        }
        ModuleFixture.onEdt(() -> fx.context.getUndoManager().undo());
        // Undoing the second edit gives back level 1, the value before that edit, not 0.
        ModuleFixture.await(() -> load(id).followUpStatus == 1 && fx.module.contactPanel.getSelectedContact().getFlagLevel() == 1);
    }

    /**
     * Opens a direct JDBC connection to the fixture's database. A statement other than SELECT
     * returns its update count; a SELECT returns the first column of its first row, or -1 when
     * there is no row.
     */
    int sql(String statement) throws Exception {
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(fx.url)) {
            if (!statement.startsWith("SELECT"))
                return c.createStatement().executeUpdate(statement);
            java.sql.ResultSet rs = c.createStatement().executeQuery(statement);
            return rs.next() ? rs.getInt(1) : -1;
        }
    }

    @Test
    void editIsSavedAndReadBack() throws Exception {
        int id = saveContact();
        sql("INSERT INTO BlobAttachments (Code, TableRef, TableRefCode, ObjectType) VALUES (900, 0, " + id + ", 45)"); // not a photo
        ContactRecord listed = fx.module.findContact(id, fx.module.getContactList());
        ContactDetailPanel p = open(listed, -1);
        // applyChanges returns 0 while nothing differs from the loaded contact.
        ModuleFixture.onEdt(() -> assertEquals(0, p.applyChanges(), "nothing changed yet"));
        assertTrue(((Component) ModuleFixture.field(p.generalPanel, "birthdayPicker")).isEnabled(), "not a linked birthday");
        ModuleFixture.onEdt(() -> { // in-place edits of the web page 2 and the pager, on tabs not shown yet
            p.updateField(49, "www.carl.example");
            p.updateField(43, "5550199");
        });
        // Building the tabs only after updateField shows that in-place values reach tabs that were
        // not built when the values were set.
        Object business = showTab(p, p.businessPanel, "initialized", "editor");
        assertEquals("www.carl.example", ((JTextComponent) ModuleFixture.field(p.businessPanel, "web2Field")).getText());
        showTab(p, p.otherPanel, "built", "pagerField");
        assertEquals("5550199", ((JTextComponent) ModuleFixture.field(p.otherPanel, "pagerField")).getText());
        ModuleFixture.onEdt(() -> {
            type(p.generalPanel, "nicknameField", "Charly");
            type(business, "cityField", "Boston");
            type(p.businessPanel, "web2Field", "www.carl2.example");
            ((com.uvc.ui.widgets.PhotoPanel) ModuleFixture.field(p.generalPanel, "photoPanel"))
                    .setImage(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB));
            // The photo and three edits on different tabs all go into one save.
            p.validateAndSave(0, false, false);
        });
        // dataChanged being false with the same contact id means the save finished on the existing
        // contact rather than creating a new one.
        ModuleFixture.await(() -> !p.dataChanged && p.contactRecord.contactId == id);
        ContactRecordLoader saved = load(id);
        assertEquals("Charly", saved.contact.nickName);
        assertEquals("Boston", saved.businessAddress.city);
        // The second web page, edited on the business tab, is stored on the other address.
        assertEquals("www.carl2.example", saved.otherAddress.webPage2);
        assertEquals("Weber", saved.contact.lastName);
        assertEquals(1, sql("SELECT COUNT(*) FROM BlobAttachments WHERE ObjectType = 45")); // the photo replaced, not the rest
        assertNotNull(saved.photo.imageData);
        // Closing and reopening the window shows that a new window loads the saved nickname.
        ModuleFixture.onEdt(() -> p.parentInterface.doClose(false));
        ContactDetailPanel again = open(fx.module.findContact(id, fx.module.getContactList()), -1);
        assertEquals("Charly", ((JTextComponent) ModuleFixture.field(again.generalPanel, "nicknameField")).getText());
    }

    @Test
    void aVCardFileOpensInANewContactWindow() throws Exception {
        // A vCard 3.0 with CRLF line endings; its WORK address should fill the business address.
        java.io.File file = java.io.File.createTempFile("contact", ".vcf");
        file.deleteOnExit();
        java.nio.file.Files.writeString(file.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lind;Dora;;;\r\n"
                + "FN:Dora Lind\r\nORG:Globex\r\nADR;TYPE=WORK:;;5 Main St;Springfield;;;\r\nEND:VCARD\r\n");
        ModuleFixture.onEdt(() -> fx.module.importFile(file));
        ContactDetailPanel[] p = new ContactDetailPanel[1];
        // The import opens its own window, so the test scans the showing windows for one whose
        // first content component is a contact panel, then waits until that panel's fields are
        // built.
        ModuleFixture.await(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof javax.swing.RootPaneContainer
                        && ((javax.swing.RootPaneContainer) w).getContentPane().getComponentCount() > 0
                        && ((javax.swing.RootPaneContainer) w).getContentPane().getComponent(0) instanceof ContactDetailPanel)
                    p[0] = (ContactDetailPanel) ((javax.swing.RootPaneContainer) w).getContentPane().getComponent(0);
            return p[0] != null && p[0].generalPanel != null;
        });
        assertEquals("Dora", p[0].generalPanel.firstNameField.getText());
        assertEquals("Globex", ((JTextComponent) ModuleFixture.field(p[0].generalPanel, "companyField")).getText());
        ModuleFixture.onEdt(() -> p[0].validateAndSave(1, true, false));
        ModuleFixture.await(() -> fx.module.contactPanel.treeModel.getItemCount() == 1);
        // The list holding one item confirms the save; the business city confirms that the WORK
        // address went to the business address.
        assertEquals("Springfield", load(p[0].contactRecord.contactId).businessAddress.city);
    }

    @Test
    void aContactWithoutNameIsRefusedAndClosingAsks() {
        ContactDetailPanel p = open(null, 1);
        ModuleFixture.onEdt(() -> assertTrue(p.canClose(), "an untouched new window closes without asking"));
        // Saving with no name shows this message and stores nothing, and the window stays open.
        assertEquals("Please enter a name for this contact", answer(() -> p.validateAndSave(1, true, false), 0));
        assertEquals(0, fx.module.contactPanel.treeModel.getItemCount());
        assertTrue(p.isShowing());
        ModuleFixture.onEdt(() -> type(p.generalPanel, "companyField", "Globex"));
        // Once a field has been typed, canClose must ask instead of returning; answering No closes
        // the window without saving, so the list stays empty.
        assertEquals("Save changes to this contact?", answer(() -> {
            if (p.canClose())
                fail("closing must ask");
        }, JOptionPane.NO_OPTION));
        ModuleFixture.await(() -> !p.isShowing());
        assertEquals(0, fx.module.contactPanel.treeModel.getItemCount());
    }

    @Test
    void newContactIsSavedWithItsThreeAddresses() {
        ContactDetailPanel p = open(null, 1);
        ModuleFixture.onEdt(() -> {
            p.generalPanel.firstNameField.setText("Eva");
            type(p.generalPanel, "lastNameField", "Marsh");
            type(p.generalPanel, "companyField", "Acme");
            ((javax.swing.AbstractButton) ModuleFixture.field(p.generalPanel, "businessBox")).doClick();
            ((javax.swing.AbstractButton) ModuleFixture.field(p.generalPanel, "otherBox")).doClick();
        });
        Object home = showTab(p, p.homePanel, "initialized", "editor");
        Object business = showTab(p, p.businessPanel, "initialized", "editor");
        Object other = showTab(p, p.otherPanel, "built", "extraFieldsPanel");
        ModuleFixture.onEdt(() -> {
            type(home, "addressArea", "7 Elm Road");
            type(home, "cityField", "Salem");
            type(business, "addressArea", "12 Work Street");
            type(business, "cityField", "Boston");
            type(other, "addressArea", "1 Lake Lane");
            type(other, "cityField", "Lowell");
            ((javax.swing.AbstractButton) ModuleFixture.field(business, "mailingCheck")).doClick();
            // Ticking the business tab's mailing check should store mailingAddressType 2.
            p.validateAndSave(1, true, false);
        });
        ModuleFixture.await(() -> !p.isShowing() && fx.module.contactPanel.treeModel.getItemCount() == 1);
        // Model column 7 holds the company, the same column the in-place company edit uses.
        ModuleFixture.onEdt(() -> assertEquals("Acme", String.valueOf(fx.module.contactPanel.treeModel.getValueAt(0, 7))));
        ContactRecordLoader saved = load(p.contactRecord.contactId);
        assertEquals("Eva Marsh", saved.contact.displayName); // no title, no leading blank
        assertEquals("Acme", saved.contact.company);
        assertEquals("7 Elm Road Salem", saved.homeAddress.street + ' ' + saved.homeAddress.city);
        assertEquals("12 Work Street Boston", saved.businessAddress.street + ' ' + saved.businessAddress.city);
        assertEquals("1 Lake Lane Lowell", saved.otherAddress.street + ' ' + saved.otherAddress.city);
        assertEquals(2, saved.contact.mailingAddressType);
    }

    @Test
    void mapOfTheAddressOpensInTheBrowser() {
        ContactDetailPanel p = open(null, 1);
        Object home = showTab(p, p.homePanel, "initialized", "editor");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.io.PrintStream stdout = System.out;
        // System.out is captured because the fixture reports opening the browser as a printed
        // line; the finally block restores it even when a step fails.
        System.setOut(new java.io.PrintStream(out, true));
        try {
            ModuleFixture.onEdt(() -> {
                type(home, "addressArea", "7 Elm Road");
                type(home, "cityField", "Salem");
                p.mapItem.doClick();
            });
            ModuleFixture.onEdt(() -> {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof MapDialog)
                        ((javax.swing.AbstractButton) ModuleFixture.field(((JDialog) w).getContentPane().getComponent(0), "openButton")).doClick();
            });
        } finally {
            System.setOut(stdout);
        }
        // The street 7 Elm Road and the city Salem must give the query 7,Elm+Road,Salem in the
        // printed link.
        assertTrue(out.toString().contains("[browser] open https://maps.google.com/maps?q=7,Elm+Road,Salem"), out.toString());
    }

    @Test
    void oneAddressTabIsTheMailingAddress() {
        ContactDetailPanel p = open(null, 1);
        ModuleFixture.onEdt(() -> {
            ((javax.swing.AbstractButton) ModuleFixture.field(p.generalPanel, "businessBox")).doClick();
            ((javax.swing.AbstractButton) ModuleFixture.field(p.generalPanel, "otherBox")).doClick();
        });
        Object home = showTab(p, p.homePanel, "initialized", "editor");
        Object business = showTab(p, p.businessPanel, "initialized", "editor");
        Object other = showTab(p, p.otherPanel, "built", "extraFieldsPanel");
        ModuleFixture.onEdt(() -> {
            // The mailing check acts as a single choice across the tabs: ticking it on the other
            // tab clears home and business, and ticking it on business clears other.
            assertTrue(p.homePanel.isMailingAddress(), "home by default");
            ((javax.swing.AbstractButton) ModuleFixture.field(other, "mailingCheck")).doClick();
            assertFalse(p.homePanel.isMailingAddress() || p.businessPanel.isMailingAddress());
            p.applyChanges();
            // applyChanges stores the chosen tab as a number: 3 for the other address, 2 for
            // business.
            assertEquals(3, p.contactRecord.mailingAddressType);
            ((javax.swing.AbstractButton) ModuleFixture.field(business, "mailingCheck")).doClick();
            assertFalse(p.otherPanel.isMailingAddress());
            p.applyChanges();
            assertEquals(2, p.contactRecord.mailingAddressType);
        });
    }
}
