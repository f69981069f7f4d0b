/*
 * Drives the contacts module's import and export paths end to end through its real Swing windows
 * and checks the outcome against the database at fx.url or the files written. An import starts by
 * handing the contact list's drop target a synthetic file drop; the test then clicks through the
 * import dialog and answers its option panes by button text. Exports go through the export wizard,
 * mail merge, the contact window's menu, the Excel action or a drag transferable. Most work
 * finishes in the background or in modal dialogs, so steps poll with ModuleFixture.await and open
 * dialogs with invokeLater.
 */
package contacts;

import static org.junit.jupiter.api.Assertions.*;

import app.contacts.ContactQuery;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Import of dropped CSV and vCard files, and the exports, driven through the module's windows. */
class ImportExportTest {
    /**
     * JUnit creates a new instance for each test method by default, so each test gets its own
     * fixture.
     */
    ModuleFixture fx = new ModuleFixture(null);
    /**
     * JUnit injects a fresh temporary directory for each test; every input and output file is
     * written there.
     */
    @TempDir
    Path dir;

    @AfterEach
    void tearDown() {
        // Every window except the fixture's frame is disposed, so a dialog left open by a failed
        // step cannot be matched by find() in the next test.
        for (Window w : Window.getWindows())
            if (w != fx.frame)
                ModuleFixture.onEdt(w::dispose);
        fx.close();
    }

    /**
     * Covers a quoted field holding a comma, a quoted field with doubled quotes, and a row whose
     * trailing fields are all empty; rows end in CRLF.
     */
    static final String CSV = "First Name,Last Name,Company,Title,Business Phone,Home Street,Home City,Home Country,Notes\r\n"
            + "John,Smith,\"Acme, Inc.\",Mr.,555-123-4567,12 Oak St,Springfield,USA,\"He said \"\"hi\"\"\"\r\n"
            + "Mary,Jones,Globex,,,,,,\r\n";

    @Test
    void importsDroppedCsvAndVCardFiles() throws Exception {
        // Both files arrive in one drop and are imported in one run: two CSV rows plus two vCards
        // give the four entries counted below.
        drop(file("people.csv", CSV), file("friends.vcf", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Weber;Carl;Q;Dr.\r\n"
                + "ORG:Weber GmbH\r\nTEL;CELL:0171-555\r\nADR;WORK:;;Hauptstr. 5;Berlin;;10115;DEU\r\n"
                + "NOTE;ENCODING=QUOTED-PRINTABLE:M=FCller =\r\nsays hi\r\nEND:VCARD\r\n\r\n"
                + "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lind;Dora\r\nEND:VCARD\r\n"));
        // Start Import first asks a question, answered Yes; the summary that follows is the
        // message answer("OK") returns.
        click("Start Import");
        answer("Yes");
        assertEquals("0 Entries Skipped (Contact exists)\n4 Entries Imported Successfully...", answer("OK"));
        ModuleFixture.await(() -> fx.module.contactPanel.treeModel.getItemCount() == 4);
        // Each row joins its columns with spaces and a SQL NULL prints as "null", so a field the
        // file never supplied shows as null while an empty CSV field shows as an empty string.
        assertEquals(List.of("Carl Q Weber 4 Weber GmbH Müller says hi", "Dora null Lind -1 null null",
                "John null Smith 0 Acme, Inc. He said \"hi\"", "Mary null Jones -1 Globex "),
                rows("SELECT Name, MiddleName, Surname, Title, Company, Notes FROM Contact ORDER BY Name"));
        // Only address rows with a phone or a street are kept, ordered by contact name and then by
        // record type.
        assertEquals(List.of("Carl 0 0171555    ", "Carl 2  Hauptstr. 5 Berlin 10115 DEU",
                "John 1  12 Oak St Springfield null USA", "John 2 5551234567 null null null null"), rows("SELECT c.Name, a.RecordType, a.Phone, a.Address, a.City, "
                + "a.PostalCode, a.Country FROM Address a JOIN Contact c ON c.Code = a.TableRefCode WHERE c.Name IN "
                + "('John', 'Carl') AND (a.Phone <> '' OR a.Address <> '') ORDER BY 1, 2"));
    }

    @Test
    void importSkipsDuplicatesAndRefusesABadHeader() throws Exception {
        // John Smith exists before the module starts, so the import finds him and skips that row,
        // importing only Mary.
        save("John", "Smith");
        fx.start();
        drop(file("people.csv", CSV));
        click("Start Import");
        answer("Yes");
        assertEquals("1 Entries Skipped (Contact exists)\n1 Entries Imported Successfully...", answer("OK"));
        click("Close");
        // The first line of this file is empty, so there is no valid header; the import stops, the
        // error appears in the text area, and no contact is added.
        drop(file("bad.csv", "\r\nJane,Doe\r\n"));
        click("Start Import");
        answer("Yes");
        ModuleFixture.await(() -> find(JTextArea.class, a -> a.getText().contains("Import stopped")) != null);
        assertTrue(find(JTextArea.class, a -> true).getText().contains("Invalid Header. Import failed."));
        assertEquals(List.of("John", "Mary"), rows("SELECT Name FROM Contact ORDER BY Name"));
        click("Close");
        // With the bad file first in the drop, the import still goes on to the next file and adds
        // Jane.
        drop(file("bad2.csv", "\r\nJane,Doe\r\n"), file("more.csv", "First Name,Last Name\r\nJane,Roe\r\n")); // the next file imports
        click("Start Import");
        answer("Yes");
        assertEquals("0 Entries Skipped (Contact exists)\n1 Entries Imported Successfully...", answer("OK"));
        assertEquals(List.of("Jane", "John", "Mary"), rows("SELECT Name FROM Contact ORDER BY Name"));
    }

    @Test
    void importKeepsBadBirthdaysAndFirstNamesAndExportsEachCardsOwnEmail() throws Exception {
        // The header begins with a byte order mark and still matches, since both rows import; the
        // birthday is not stored, so DateOfBirth stays null.
        drop(file("bom.csv", "\uFEFFFirst Name,Last Name,Birthday,Home Email\r\nPeter,Novak,5/17/1972,peter@home.example\r\nRuth,Zeller,,\r\n"));
        click("Start Import");
        answer("Yes");
        answer("OK");
        assertEquals(List.of("Novak null", "Zeller null"), rows("SELECT Surname, DateOfBirth FROM Contact ORDER BY 1"));
        assertEquals(List.of("Peter", "Ruth"), rows("SELECT Name FROM Contact ORDER BY 1"));
        File vcf = dir.resolve("out.vcf").toFile();
        wizard(0, vcf);
        // Ruth has no email, so her card, the last in the file, ends right after its N line with
        // no email carried over from Peter's card.
        assertTrue(Files.readString(vcf.toPath()).endsWith("N:Zeller;Ruth;\r\nEND:VCARD\r\n\r\n"));
    }

    @Test
    void anOpenedVCardsNumberKeepsItsOwnCountryCode() throws Exception {
        File card = file("eva.vcf", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Mayer;Eva\r\nTEL;CELL:+49301234567\r\nEND:VCARD\r\n");
        // importFile opens the card in a contact window; invokeLater leaves the test thread free
        // to press Save and Close.
        SwingUtilities.invokeLater(() -> fx.module.importFile(card));
        click("Save and Close");
        ModuleFixture.await(() -> fx.module.contactPanel.treeModel.getItemCount() == 1);
        // The stored number keeps the +49 prefix exactly as the card gave it.
        assertEquals("+49301234567", ((ContactRecord) fx.module.getContactList().get(0)).getAddressNodes()[0].toString());
    }

    @Test
    void exportWizardWritesVCardCsvAndXml() throws Exception {
        save("John", "Müller");
        fx.start();
        File vcf = dir.resolve("out.vcf").toFile(), csvFile = dir.resolve("out.csv").toFile();
        assertEquals("Export completed...", wizard(0, vcf));
        // Read as ISO-8859-1 because the non-ASCII surname is written quoted-printable.
        assertEquals("BEGIN:VCARD\r\nVERSION:2.1\r\nN;ENCODING=QUOTED-PRINTABLE:M=FCller;John;\r\nORG:Acme, Inc.\r\n"
                + "NOTE:He said \"hi\"\r\nEND:VCARD\r\n\r\n", Files.readString(vcf.toPath(), StandardCharsets.ISO_8859_1));
        // Without GOLD1 the CSV export is refused with this message and no file is written; Cancel
        // then closes the wizard that is still showing.
        assertEquals("This feature requires a subscription", wizard(1, csvFile));
        assertFalse(csvFile.exists());
        click("Cancel");
        fx.context.getSubscriptionLevels().add("GOLD1");
        assertEquals("Export completed...", wizard(1, csvFile));
        String csv = Files.readString(csvFile.toPath());
        assertTrue(csv.startsWith("\"ClientID\",\"Title\",\"First Name\""), csv);
        assertTrue(csv.contains(",\"John\",\"\",\"Müller\",\"\",\"John Müller\",\"Acme, Inc.\","), csv);
        assertTrue(csv.endsWith(",\"He said \"\"hi\"\"\"\r\n"), csv);
        assertEquals("Export completed...", wizard(2, dir.resolve("out.xml").toFile()));
        String xml = Files.readString(dir.resolve("out.xml"));
        assertTrue(xml.contains("<FirstName>John</FirstName><MiddleName/><LastName>Müller</LastName>"), xml);
        assertTrue(xml.endsWith("</UVCContacts>"), xml);
    }

    @Test
    void mailMergeWritesAMergeFileWithoutNotes() throws Exception {
        save("John", "Smith");
        fx.start();
        fx.context.getSubscriptionLevels().add("GOLD1");
        // Mail merge opens a wizard on its first page, so finishWizard can take over at once.
        SwingUtilities.invokeLater(() -> fx.module.showMailMerge(fx.frame, null));
        assertEquals("Export completed...", finishWizard(dir.resolve("merge.csv").toFile()));
        String csv = Files.readString(dir.resolve("merge.csv"));
        assertTrue(csv.contains("\"Personal Email\",\"Categories\"\r\n"), csv);
        assertTrue(csv.contains(",\"John\",\"\",\"Smith\","), csv);
    }

    @Test
    void contactWindowSavesAndForwardsAVCard() throws Exception {
        int code = save("John", "Smith");
        fx.start();
        ModuleFixture.onEdt(() -> fx.module.openContact(1, code));
        // Waits until the menu item exists and is enabled, since the contact window loads in the
        // background.
        ModuleFixture.await(() -> menuItem("Save as vCard...") != null && menuItem("Save as vCard...").isEnabled());
        SwingUtilities.invokeLater(() -> menuItem("Save as vCard...").doClick());
        File saved = dir.resolve("john.vcf").toFile();
        ModuleFixture.await(() -> find(JFileChooser.class, c -> true) != null);
        ModuleFixture.onEdt(() -> {
            JFileChooser chooser = find(JFileChooser.class, c -> true);
            chooser.setSelectedFile(saved);
            chooser.approveSelection();
        });
        ModuleFixture.await(saved::exists);
        String card = Files.readString(saved.toPath());
        assertTrue(card.startsWith("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Smith;John;\r\nORG:Acme, Inc.\r\n"), card);
        // The forward action prints the mail it builds to standard output; the regex captures the
        // attachment path so the attachment can be compared with the saved card.
        String mail = printed(() -> menuItem("Forward as vCard...").doClick());
        Matcher m = Pattern.compile("subject: UVC Contact: John Smith, attachments: \\[John Smith.*\\.vcf \\((.*)\\)]").matcher(mail);
        assertTrue(m.find(), mail);
        assertEquals(card, Files.readString(Path.of(m.group(1))));
    }

    @Test
    void contactsDragOutAsVCardsAndExportToExcel() throws Exception {
        save("John", "Smith");
        save("Mary", "Jones");
        fx.start();
        ContactTree tree = fx.module.contactPanel.contactTable;
        ModuleFixture.await(() -> fx.module.contactPanel.treeModel.getItemCount() == 2);
        // Selects every row, so the drag carries both contacts.
        ModuleFixture.onEdt(() -> tree.setRowSelectionInterval(0, tree.getRowCount() - 1));
        FileDragTransferable drag = new FileDragTransferable(fx.context, fx.module.contactPanel.getSelectedContacts(),
                fx.module.contactPanel.getSelectedNodes(), fx.module, tree);
        String card = new String(((InputStream) drag.getTransferData(ContactModule.vCardFlavor)).readAllBytes());
        assertTrue(card.contains("\r\nN:Smith;John;\r\n"), card);
        // One file per contact; splitting the name on space or dot takes the second word, e.g.
        // "John Smith.vcf" gives ["John", "Smith", "vcf"] and checks for N:Smith;.
        List<File> files = (List<File>) drag.getTransferData(DataFlavor.javaFileListFlavor);
        assertEquals(2, files.size());
        for (File f : files)
            assertTrue(Files.readString(f.toPath()).contains("\r\nN:" + f.getName().split("[ .]")[1] + ';'));
        SwingUtilities.invokeLater(() -> fx.module.actionPerformed(
                new java.awt.event.ActionEvent(tree, 0, "ExportToExcelAction")));
        File table = dir.resolve("table.csv").toFile();
        ModuleFixture.await(() -> find(JFileChooser.class, c -> true) != null);
        ModuleFixture.onEdt(() -> {
            JFileChooser chooser = find(JFileChooser.class, c -> true);
            chooser.setSelectedFile(table);
            chooser.approveSelection();
        });
        ModuleFixture.await(table::exists);
        assertTrue(Files.readString(table.toPath()).contains("\"John Smith\""));
        // fx.save's callback sets the home phone2 field, which buildVCard writes as a
        // TEL;HOME;VOICE line.
        int ann = fx.save("Ann", "Roe", r -> r.homeAddress.phone2 = "5550102");
        assertTrue(ContactTransfer.buildVCard(fx.context, 1, ann).contains("\r\nTEL;HOME;VOICE:5550102\r\n"));
    }

    // -- helpers --

    int save(String first, String last) {
        // Saves one contact directly through ContactQuery with user code 1 and record type 1, plus
        // a company and notes containing a comma and quotes that every export must carry; returns
        // the id saveContact assigns.
        ContactRecordLoader rec = new ContactRecordLoader(fx.context);
        rec.contact.userCode = 1;
        rec.contact.recordType = 1;
        rec.contact.firstName = first;
        rec.contact.lastName = last;
        rec.contact.displayName = first + ' ' + last;
        rec.contact.company = "Acme, Inc.";
        rec.contact.notes = "He said \"hi\"";
        assertTrue(ContactQuery.saveContact(fx.pool, rec, true));
        return rec.contact.contactId;
    }

    File file(String name, String text) throws Exception {
        // Files.writeString writes UTF-8 by default, so non-ASCII test text reaches the importer
        // as UTF-8.
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    /** Hands the list's drop target a drop of the files, as a drop from outside the program brings them. */
    void drop(File... files) {
        // Offers only the file list flavor and returns the same file list whatever flavor is asked
        // for.
        Transferable data = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return List.of(files);
            }
        };
        ModuleFixture.onEdt(() -> {
            DropTarget target = fx.module.contactPanel.contactTable.getDropTarget();
            // The drop lands near the top left of the list as a copy, the way files dragged in
            // from outside arrive.
            target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(20, 5), DnDConstants.ACTION_COPY,
                    DnDConstants.ACTION_COPY) {
                @Override
                public Transferable getTransferable() {
                    return data;
                }
            });
        });
    }

    /** Runs the export wizard to the format (0 vCard, 1 CSV, 2 XML) for every contact; returns the message. */
    String wizard(int format, File file) {
        // invokeLater, since the wizard may block the calling thread; the combo box with exactly
        // three items is taken to be the format choice.
        SwingUtilities.invokeLater(() -> fx.module.showExportWizard(fx.frame));
        ModuleFixture.await(() -> find(JComboBox.class, c -> c.getItemCount() == 3) != null);
        ModuleFixture.onEdt(() -> find(JComboBox.class, c -> c.getItemCount() == 3).setSelectedIndex(format));
        return finishWizard(file);
    }

    /** From the wizard's first page: every contact, the file, Finish; returns the message shown. */
    String finishWizard(File file) {
        click("Next");
        // The contact list is recognised by its first element's type, which tells it apart from
        // other lists on the page.
        Predicate<JList> contacts = l -> l.getModel().getSize() > 0 && l.getModel().getElementAt(0) instanceof com.uvc.data.ContactInfoData;
        ModuleFixture.await(() -> find(JList.class, contacts) != null);
        // Selects indices 0 to 9, which covers every contact these tests save.
        ModuleFixture.onEdt(() -> find(JList.class, contacts).setSelectionInterval(0, 9));
        click("Next");
        // The first editable text field on the next page is where the file path goes.
        ModuleFixture.await(() -> find(JTextField.class, f -> f.isEditable()) != null);
        ModuleFixture.onEdt(() -> find(JTextField.class, f -> f.isEditable()).setText(file.getPath()));
        click("Finish");
        return answer("OK");
    }

    /** The first showing component of the type that matches, in any window. */
    static <T extends Component> T find(Class<T> type, Predicate<T> test) {
        Window[] windows = Window.getWindows();
        // Windows are searched from the last entry of the array backward, and only showing windows
        // are searched.
        for (int i = windows.length - 1; i >= 0; i--) {
            Window w = windows[i];
            T found = w.isShowing() ? find(w, type, test) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Depth-first search that returns the first matching component; a container that fails the
     * test still has its children searched.
     */
    static <T extends Component> T find(Component c, Class<T> type, Predicate<T> test) {
        if (type.isInstance(c) && c.isShowing() && test.test(type.cast(c)))
            return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, test);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Clicks the showing button with that text (later, on the event thread, as a dialog it opens may wait). */
    static void click(String text) {
        // Waits for an enabled button, then clicks it later on the event thread; the later lookup
        // matches by text alone, so it finds the same button without testing isEnabled again.
        ModuleFixture.await(() -> find(AbstractButton.class, b -> text.equals(b.getText()) && b.isEnabled()) != null);
        SwingUtilities.invokeLater(() -> find(AbstractButton.class, b -> text.equals(b.getText())).doClick());
    }

    /** The item of that text in the menus of the newest window that shows a menu bar. */
    static AbstractButton menuItem(String text) {
        // With no menu bar the loop runs over an empty array and the method returns null; each
        // component of the bar is cast to JMenu.
        javax.swing.JMenuBar bar = find(javax.swing.JMenuBar.class, b -> true);
        for (Component menu : bar == null ? new Component[0] : bar.getComponents())
            for (Component item : ((javax.swing.JMenu) menu).getMenuComponents())
                if (item instanceof AbstractButton && text.equals(((AbstractButton) item).getText()))
                    return (AbstractButton) item;
        return null;
    }

    /** Answers the message or question shown with the button of that text; returns the message. */
    static String answer(String button) {
        ModuleFixture.await(() -> find(JOptionPane.class, p -> true) != null);
        JOptionPane[] pane = new JOptionPane[1];
        // The pane is captured once so that the wait below checks that same pane closing, not
        // whichever pane shows next.
        ModuleFixture.onEdt(() -> pane[0] = find(JOptionPane.class, p -> true));
        ModuleFixture.onEdt(() -> find(pane[0], AbstractButton.class, b -> button.equals(b.getText())).doClick());
        ModuleFixture.await(() -> !pane[0].isShowing());
        // String.valueOf turns a null message into "null" rather than throwing.
        return String.valueOf(pane[0].getMessage());
    }

    String printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush is on, so each println reaches the buffer at once.
        System.setOut(new PrintStream(bytes, true));
        try {
            ModuleFixture.onEdt(action);
        } finally {
            // Restored in finally so that a failing action does not leave standard output captured
            // for later tests.
            System.setOut(out);
        }
        return bytes.toString();
    }

    /**
     * Returns one string per result row with its columns joined by spaces, read with getString.
     */
    List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(fx.url); ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                List<String> cells = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    cells.add(rs.getString(i));
                rows.add(String.join(" ", cells));
            }
        }
        return rows;
    }
}
