/*
 * Saves contacts through ContactQuery into the fixture's pool, starts the module, selects the
 * first list row and asks the module for its print-preference panels. preview then runs a panel on
 * the EDT and flattens the Pageable it returns into text with read. The tests check the text of
 * four reports: a contact list, the selected contact's details, a table list, and an insurance
 * report that appears only after subscription levels are added. Each test builds its own
 * ModuleFixture and closes it afterwards.
 */
package contacts;

import static org.junit.jupiter.api.Assertions.*;

import app.contacts.ContactQuery;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.print.PagePrinter;
import com.uvc.print.TextPrintable;
import com.uvc.services.UserPreferenceDataInterface.StoreType;

import common.ContactSettings;

import java.awt.print.Pageable;
import java.util.List;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Print: the reports of the print dialog as the module makes them, read from their laid-out pages. */
class PrintTest {
    /**
     * JUnit Jupiter makes a new test instance for each test method by default, so every test gets
     * a fresh fixture.
     */
    ModuleFixture fx = new ModuleFixture(null);

    @AfterEach
    void tearDown() {
        // @AfterEach runs even when the test fails, so the fixture is closed either way.
        fx.close();
    }

    /**
     * Every contact gets userCode 1 and recordType 1. customFields may be null when no custom
     * fields are wanted.
     */
    void save(String first, String last, String email, String customFields) {
        ContactRecordLoader rec = new ContactRecordLoader(fx.context);
        rec.contact.userCode = 1;
        rec.contact.recordType = 1;
        rec.contact.firstName = first;
        rec.contact.lastName = last;
        rec.contact.customFieldValues = customFields;
        rec.homeAddress.email = email;
        // Asserting the save result makes a failed insert stop the test here, rather than later as
        // a list count that never arrives.
        assertTrue(ContactQuery.saveContact(fx.pool, rec, true));
    }

    // Two contacts in the list, the first selected; the module's print panels.
    PluggablePanelInterface[] panels() {
        fx.start();
        // panels() relies on exactly two contacts having been saved; with any other count this
        // wait's condition never holds.
        ModuleFixture.await(() -> fx.module.contactPanel.treeModel.getItemCount() == 2);
        // A one-element array lets the lambda run on the EDT pass its result back to this thread,
        // since a lambda cannot assign a captured local.
        PluggablePanelInterface[][] panels = new PluggablePanelInterface[1][];
        ModuleFixture.onEdt(() -> {
            // Row 0 is selected before the panels are fetched because the details report prints
            // the selected contact.
            fx.module.contactPanel.contactTable.getTree().setSelectionRow(0);
            panels[0] = fx.module.getPrintingPreferencePanels();
        });
        return panels[0];
    }

    // The pages the print dialog's preview shows for the panel, as the text the stand-ins laid out.
    String preview(PluggablePanelInterface panel) {
        String[] text = new String[1];
        ModuleFixture.onEdt(() -> {
            // doOk(false) must succeed before getPrintPages is asked for pages. Asserting at least
            // one page makes an empty report fail here instead of in the text checks.
            panel.initialize(fx.frame, null);
            assertTrue(panel.doOk(false));
            Pageable pages = panel.getPrintPages();
            assertTrue(pages.getNumberOfPages() > 0);
            text[0] = read(pages);
        });
        return text[0];
    }

    // JClass frames and tables (cells "|"-separated, a row a line) and the host's text sections, in order.
    @SuppressWarnings("unchecked")
    static String read(Object o) {
        StringBuilder sb = new StringBuilder();
        // A document is read through its body, so the result is whatever that body's frames and
        // tables yield.
        if (o instanceof JCDocument)
            return read(ModuleFixture.field(o, "body"));
        if (o instanceof JCFrame)
            for (Object[] item : (List<Object[]>) ModuleFixture.field(o, "items"))
                sb.append(item[2] instanceof String || item[2] instanceof JCPageTable ? read(item[2])
                        : (Integer) item[0] == 2 ? " " : (Integer) item[0] == 3 ? "" : "\n");
        if (o instanceof JCPageTable) {
            // Headers come first when present. Then each row prints every cell, trimmed and with
            // inner newlines turned into spaces, and each cell is followed by "|". A row with
            // cells "A" and null reads "A||" plus a newline.
            if (ModuleFixture.field(o, "headers") != null)
                sb.append(read(ModuleFixture.field(o, "headers")));
            for (JCFrame[] row : (List<JCFrame[]>) ModuleFixture.field(o, "rows")) {
                for (JCFrame cell : row)
                    sb.append(cell == null ? "" : read(cell).trim().replace('\n', ' ')).append('|');
                sb.append('\n');
            }
        }
        // From a PagePrinter, only the TextPrintable parts of each page contribute, as their
        // pane's text plus a newline.
        if (o instanceof PagePrinter)
            for (Object page : (List<?>) ModuleFixture.field(o, "pages"))
                for (Object[] part : (List<Object[]>) ModuleFixture.field(page, "parts"))
                    if (part[0] instanceof TextPrintable)
                        sb.append(((JTextComponent) ModuleFixture.field(part[0], "pane")).getText()).append('\n');
        // A String is returned as itself. For any other type that matches no branch above, the
        // builder stays empty and "" is returned.
        return o instanceof String ? (String) o : sb.toString();
    }


    @Test
    void contactListAndDetails() {
        save("Carl", "Weber", "carl@acme.com", null);
        save("Dora", "Lind", "dora@globex.com", null);
        PluggablePanelInterface[] panels = panels();
        // No phones or web addresses were saved, so those columns stay empty. Each e-mail appears
        // with an "H:" prefix.
        assertTrue(preview(panels[0]).contains("Name|Phone Numbers|Email Accounts|Web Address|\n"
                + "Carl Weber||H: carl@acme.com||\nDora Lind||H: dora@globex.com||\n"));
        String details = preview(panels[1]); // the selected contact
        assertTrue(details.startsWith("Carl Weber\n") && details.contains("First Name:\tCarl\nLast Name:\tWeber\n")
                && details.contains("Home Email:\tcarl@acme.com") && !details.contains("Dora"), details);
        assertEquals(details, preview(panels[1])); // a second preview (or the print after it) lists it once
        assertNull(panels[3]); // no CRM01: no Insurance report
    }

    @Test
    void tableListAndInsuranceReportWithLevels() {
        // The levels and the two remote preferences are set before panels() starts the module.
        fx.context.getSubscriptionLevels().add("GOLD1");
        fx.context.getSubscriptionLevels().add("CRM01");
        ((ContactSettings) fx.context.getUserPreferenceData()).getUserProperties(StoreType.REMOTESTORE).setProperty(null,
                "Forms.50", "Insurance Information=<Form><Field name=\"C3-55-132\"/></Form>");
        ((ContactSettings) fx.context.getUserPreferenceData()).getUserProperties(StoreType.REMOTESTORE).setProperty(null,
                "ContactDetailColumns", ""); // every list column shown, Home Email too
        String row = "<UVCFields1.0><C3-55-132>Life Insurance</C3-55-132><C1-55-7>Carl Weber</C1-55-7>"
                + "<C3-55-130>Term 20</C3-55-130><C1-55-27>250000</C1-55-27><C1-55-34>0</C1-55-34>"
                + "<C1-55-36>1200</C1-55-36><C1-55-41>0</C1-55-41></UVCFields1.0>";
        String living = "<UVCFields1.0><C3-55-132>Living Benefits</C3-55-132><C1-55-7>Carl Weber</C1-55-7>"
                + "<C3-55-130>Accident</C3-55-130></UVCFields1.0>"; // neither critical illness nor disability
        String blank = "<UVCFields1.0><C3-55-132>Life Insurance</C3-55-132><C1-55-7>Eve Lind</C1-55-7>"
                + "<C3-55-130>Term 10</C3-55-130><C1-55-27></C1-55-27></UVCFields1.0>"; // its amounts left blank
        String rows = "";
        // Escaping "<" as "&lt;" lets each row's XML sit as text inside its UVCFormRow. All three
        // rows go into the first contact's custom field values.
        for (String r : List.of(row, living, blank))
            rows += "<UVCFormRow form=\"Insurance Information\">" + r.replace("<", "&lt;") + "</UVCFormRow>";
        save("Carl", "Weber", "carl@acme.com", "<UVCFields1.0><UVCFormSet>" + rows + "</UVCFormSet></UVCFields1.0>");
        save("Dora", "Lind", "dora@globex.com", null);
        PluggablePanelInterface[] panels = panels();
        String table = preview(panels[2]);
        // The table list is checked by its header start and by cells found anywhere in the text.
        assertTrue(table.startsWith("Follow Up|Name|") && table.contains("|Carl Weber|") && table.contains("|Dora Lind|")
                && table.contains("|dora@globex.com|"), table);
        String insurance = preview(panels[3]);
        // In the regex, each "." in "250.000.00" and "1.200.00" matches any single character, so
        // the check holds whatever grouping and decimal characters the formatter uses; "\D*" skips
        // a currency sign.
        assertTrue(insurance.contains("Life Insurance|\nCarl Weber|\nOwner|Net Death Benefit|Net Cash Value| Term 20 Carl Weber")
                && insurance.matches("(?s).*Total Life Insurance\\|\\D*250.000.00\\|\\D*1.200.00\\|.*")
                && insurance.contains("Life Insurance Details|\nCarl Weber|"), insurance);
        // The row with blank amounts still gets its own section, and the living-benefits row
        // prints its plan type in a details section of its own.
        assertTrue(insurance.contains("Eve Lind|\nOwner|Net Death Benefit|Net Cash Value| Term 10 Carl Weber")
                && insurance.contains("Living Benefits Insurance Details|\nCarl Weber|\n||| Insured Carl Weber|Owner(s) Carl Weber|"
                + "Beneficiary| Plan Type Accident|"), insurance);
    }
}
