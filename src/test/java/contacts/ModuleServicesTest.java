/*
 * Each test saves three contacts of user 1 (Eva, Finn and Gus) and then restarts the module so
 * that it loads them. It then calls the services that other modules and the server use: opening
 * contacts, email lookup, collecting and filtering, template expansion, node lookup, server change
 * orders and follow-up flags. The contact codes that save returns are kept in fields and shared by
 * the tests and helpers. Module calls that touch Swing go through onEdt, and results that arrive
 * from background loading are polled with await.
 */
package contacts;

import static org.junit.jupiter.api.Assertions.*;

import app.contacts.ContactQuery;

import com.uvc.data.ContactInfoData;
import com.uvc.data.ContactInfoNodeData.ContactInfoNodeType;
import com.uvc.data.EmailInfoData;
import com.uvc.data.ModuleItemData;

import followup.ContactUpdateEvent;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Services for other modules and the server, called on the module as the host builds it. */
class ModuleServicesTest {
    ModuleFixture fx = new ModuleFixture(null);
    /**
     * These are the codes that the database gives the saved contacts. They are set by start() and
     * stay zero until it runs.
     */
    int eva, finn, gus;

    @AfterEach
    void tearDown() {
        // Contact windows that openContact opens are separate windows, so every window is disposed
        // here, not just the fixture frame.
        ModuleFixture.onEdt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    int save(String first, String last, Consumer<ContactRecordLoader> fill) {
        return fx.save(first, last, fill);
    }

    void start() {
        // Eva has two emails and a business city that differs from her home city. The template
        // test expects [MailingCity] to give Toronto with mailingAddressType 2. The value 3 << 4
        // is 48.
        eva = save("Eva", "Stark", r -> {
            r.contact.company = "Stark Ltd";
            r.contact.categoryLinks = "Clients,VIP";
            r.contact.mailingAddressType = 2;
            r.contact.bitFlags = 3 << 4;
            r.otherAddress.email = "eva@home.org";
            r.businessAddress.email = "Eva@Stark.com";
            r.businessAddress.city = "Toronto";
            r.homeAddress.city = "Oakville";
        });
        finn = save("Finn", "Berg", r -> {
            r.contact.categoryLinks = "Suppliers";
            r.businessAddress.email = "info@stark.com";
        });
        gus = save("Gus", "Hall", r -> r.homeAddress.email = "eva@stark.com");
        fx.start();
        // The rows were saved before this start, so three items in the tree means the reload has
        // finished.
        ModuleFixture.await(() -> fx.module.contactPanel.treeModel.getItemCount() == 3);
    }

    ContactInfoData[] contacts() {
        ArrayList result = new ArrayList();
        // The results are expected in save order: later tests take index 0 as Eva and index 1 as
        // Finn.
        fx.module.collectContacts(result, 1, -1, false, false);
        return (ContactInfoData[]) result.toArray(new ContactInfoData[0]);
    }

    /**
     * The toString values are sorted and then joined, so assertions do not depend on result order.
     * A contact with a company shows it in parentheses, for example "Eva Stark (Stark Ltd)".
     */
    static String names(Object[] datas) {
        String[] names = new String[datas.length];
        for (int i = 0; i < names.length; i++)
            names[i] = datas[i].toString();
        Arrays.sort(names);
        return String.join(",", names);
    }

    @Test
    void openItemAndOpenContactOpenTheContactWindow() {
        start();
        ContactDetailPanel[] panel = new ContactDetailPanel[1];
        ModuleFixture.onEdt(() -> {
            // openContact returns the detail panel at once. Its record is filled later, which is
            // why firstName is awaited below.
            panel[0] = fx.module.openContact(1, eva);
            assertTrue(fx.module.openItem(new ModuleItemData(1, 1, 0, finn, 0), false, null));
        });
        ModuleFixture.await(() -> fx.module.findWindow(eva) != null && fx.module.findWindow(finn) != null
                && "Eva".equals(panel[0].contactRecord.firstName));
        // A second open of a contact that is already open must return the same panel, not a new
        // window.
        ModuleFixture.onEdt(() -> assertSame(panel[0], fx.module.openContact(1, eva)));
    }

    @Test
    void findContactDataLooksTheEmailUp() {
        start();
        assertEquals("Eva Stark (Stark Ltd),Gus Hall", names(fx.module.findContactData("EVA@stark.com", false)));
        assertEquals("Finn Berg", names(fx.module.findContactData("info@stark.com", true)));
        // An address that no contact has gives an empty array, not null.
        assertEquals(0, fx.module.findContactData("nobody@stark.com", false).length);
    }

    @Test
    void collectAndFilterContactData() {
        start();
        ContactInfoData[] all = contacts();
        assertEquals("Eva Stark (Stark Ltd),Finn Berg,Gus Hall", names(all));
        // Under mode 0, words match in any order and also match the city. Mode 1 accepts "finn
        // berg" but rejects "finn" alone. Mode 2 matches a category, and empty text returns the
        // very same array.
        assertEquals("Eva Stark (Stark Ltd)", names(fx.module.filterContactData(0, 1, "stark eva", all)));
        assertEquals("Eva Stark (Stark Ltd)", names(fx.module.filterContactData(0, 1, "Toronto", all)));
        assertEquals("Finn Berg", names(fx.module.filterContactData(1, 1, "finn berg", all)));
        assertEquals(0, fx.module.filterContactData(1, 1, "finn", all).length);
        assertEquals("Eva Stark (Stark Ltd)", names(fx.module.filterContactData(2, 1, "VIP", all)));
        assertSame(all, fx.module.filterContactData(2, 1, "", all));
        ArrayList<EmailInfoData> emails = new ArrayList<>();
        // Four addresses are expected: Eva's two, Finn's and Gus's.
        fx.module.collectEmails(emails, 1, -1, 0);
        assertEquals("Eva@Stark.com,eva@home.org,eva@stark.com,info@stark.com", emails(emails.toArray(new EmailInfoData[0])));
        assertEquals("Eva@Stark.com,eva@home.org,eva@stark.com", emails(fx.module.filterContactData(0, 1, "eva",
                emails.toArray(new EmailInfoData[0]))));
    }

    static String emails(ContactInfoData[] datas) {
        String[] emails = new String[datas.length];
        for (int i = 0; i < emails.length; i++)
            emails[i] = ((EmailInfoData) datas[i]).getEmail();
        Arrays.sort(emails);
        return String.join(",", emails);
    }

    @Test
    void expandTemplateFillsThePlaceholders() {
        start();
        ContactInfoData data = contacts()[0];
        // Eva's fields fill the known placeholders. [Unknown] is left exactly as written.
        assertEquals("Dear Eva Stark, Stark Ltd|Toronto|Oakville|[Unknown]", fx.module.expandTemplate(data,
                "Dear [FirstName] [LastName], [Company]|[MailingCity]|[HomeCity]|[Unknown]"));
        // Code 999 is not in the loaded list, so expansion gives null instead of a half-filled
        // text.
        assertNull(fx.module.expandTemplate(new ContactInfoData(999, 1, 1, 0, "x"), "[FirstName]"));
    }

    @Test
    void findNodeDataPrefersTheContactsAddressKind() {
        start();
        ContactInfoData[] all = contacts();
        // Eva has a business email and another email, and the business one is expected. Finn has
        // only one email, and with no web address set the BURL lookup is null.
        assertEquals("Eva@Stark.com", fx.module.findNodeData(all[0], ContactInfoNodeType.EMAIL).toString());
        assertEquals("info@stark.com", fx.module.findNodeData(all[1], ContactInfoNodeType.EMAIL).toString());
        assertNull(fx.module.findNodeData(all[1], ContactInfoNodeType.BURL));
    }

    // The server relays the change order that sendContactOrder writes; refreshCache gets its '\r'-separated parts.
    void order(int changeType, int... codes) {
        StringBuilder list = new StringBuilder();
        for (int code : codes)
            list.append(list.length() > 0 ? "," : "").append(code);
        // For order(1, 5, 7), the message is "V3\r4\r5,7\t0\t0\t1\r1\r", which splits into "V3",
        // "4", "5,7\t0\t0\t1" and "1", because split drops the trailing empty part.
        String message = "V3\r4\r" + list + "\t0\t0\t" + changeType + "\r1\r";
        ModuleFixture.onEdt(() -> fx.module.refreshCache(4, 1, message.split("\r")));
    }

    ContactRecord cached(int code) {
        // The lookup searches the module's cached list and returns null for a code that is not
        // there.
        return fx.module.findContact(code, fx.module.getContactList());
    }

    @Test
    void refreshCacheAppliesTheServersChangeOrders() {
        start();
        // Ida is saved after the module has loaded, so only the type 0 order brings her into the
        // cache and raises the tree to four items.
        int ida = save("Ida", "Lund", r -> r.businessAddress.email = "ida@lund.se");
        order(0, ida);
        ModuleFixture.await(() -> cached(ida) != null && fx.module.contactPanel.treeModel.getItemCount() == 4);
        assertNull(cached(ida).findNode(ContactInfoNodeType.BURL));
        assertNull(cached(ida).findNode(ContactInfoNodeType.URL));
        // Finn's stored record is renamed straight in the database. The cache keeps "Berg" until
        // the type 2 order below makes it reload him.
        ContactRecordLoader rec = new ContactRecordLoader(fx.context);
        rec.loadAddress(finn, 1);
        rec.contact.lastName = "Bergman";
        rec.contact.setFieldDirty("Surname", true);
        assertTrue(ContactQuery.saveContact(fx.pool, rec, false));
        order(2, finn);
        ModuleFixture.await(() -> "Bergman".equals(cached(finn).getLastName()));
        // a deleted order schedules no refresh: let the one still rebuilding the list (wait cursor) end first
        ModuleFixture.await(() -> fx.module.contactPanel.getCursor().getType() == java.awt.Cursor.DEFAULT_CURSOR);
        // The cached record is kept so that the check can also prove its tree node is gone after
        // the cache drops it.
        ContactRecord evaShown = cached(eva);
        order(1, eva, gus);
        ContactTreeModel list = fx.module.contactPanel.treeModel;
        ModuleFixture.await(() -> cached(eva) == null && cached(gus) == null
                && list.findNode(evaShown, list.getRootNode()) == null);
        // After the type 1 order, both calls are expected to refuse for Finn and to leave his
        // cached record in place.
        assertFalse(fx.module.updateInPlaceItem(new ModuleItemData(1, 1, 0, finn, 0), "x", 34));
        assertFalse(fx.module.deleteItems(new ModuleItemData[] {new ModuleItemData(1, 1, 0, finn, 0)}, null));
        assertNotNull(cached(finn));
        // Jon is saved with no change order naming him. Only the reload order, whose third part
        // carries no code list, brings him in.
        int jon = save("Jon", "Dahl", r -> { });
        ModuleFixture.onEdt(() -> fx.module.refreshCache(4, 1, "V3\r4\r0\r1\r".split("\r"))); // a full reload order
        ModuleFixture.await(() -> cached(jon) != null);
    }

    @Test
    void onContactUpdatedWritesTheFollowUpFlag() {
        start();
        ModuleFixture.onEdt(() -> fx.module.onContactUpdated(new ContactUpdateEvent(0, 1, 0, finn, 2, null, "", "")));
        ModuleFixture.await(() -> fx.module.findContact(finn, fx.module.getContactList()).getFlagLevel() == 2);
        // The flag level is checked again after a restart, so it must have been written to the
        // database and not only to the cache.
        fx.start();
        ModuleFixture.await(() -> fx.module.findContact(finn, fx.module.getContactList()).getFlagLevel() == 2);
    }
}
