/*
 * Tests saving, reading, searching, in-place updating, deleting, restoring, moving and copying
 * contacts through ContactQuery's static calls and query objects, and reads the results back with
 * ContactRecordLoader. Each test gets its own in-memory H2 database from setUp, so contacts saved
 * in one test never show up in another. The save helper stores a fully filled contact; list and
 * details read it back by the two read paths; search collects the codes that a search query
 * returns.
 */
package contacts;

import static org.junit.jupiter.api.Assertions.*;

import app.contacts.ContactQuery;
import com.uvc.UserContext;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The data layer as the module calls it: ContactQuery and ContactRecordLoader on an in-memory H2 database. */
class ContactDataTest {
    GlobalPoolInterface pool;
    UserContext app;

    @BeforeEach
    void setUp() {
        // A random UUID names a fresh database for each test, and DB_CLOSE_DELAY=-1 keeps H2's
        // in-memory data alive after a connection closes, so later connections still see it. The
        // second argument describes users 1 and 2, the book owners the tests use.
        pool = new GlobalPoolInterface("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1", "1:Anna Smith,2:Ben Jones");
        app = new UserContext(null, pool, null);
    }

    /** Saves a new contact of user 1 with its three addresses, as ContactSaveTask does. */
    int save(String first, String last, String notes, String street) {
        ContactRecordLoader rec = new ContactRecordLoader(app);
        // Each address gets distinct values (the business address its URL, extension and second
        // e-mail), so the read-back checks can tell whether every block landed in its own record.
        rec.contact.userCode = 1;
        rec.contact.recordType = 1;
        rec.contact.firstName = first;
        rec.contact.lastName = last;
        rec.contact.company = "Acme";
        rec.contact.notes = notes;
        rec.otherAddress.street = street;
        rec.otherAddress.phone = "555-0100";
        rec.homeAddress.city = "Springfield";
        rec.homeAddress.email = first.toLowerCase() + "@home.example";
        rec.businessAddress.phoneExtension = "42";
        rec.businessAddress.url = "https://acme.example";
        rec.businessAddress.email2 = "sales@acme.example";
        // Saving as new fills in contact.contactId, which the helper returns.
        assertTrue(ContactQuery.saveContact(pool, rec, true));
        return rec.contact.contactId;
    }

    /** Reads one contact in list mode (as the print panels and exports do), or null. */
    ContactRecordLoader list(int code, int userCode) {
        ResultSetInterface rs = new ContactQuery(6, userCode, userCode, Integer.toString(code), -1, 1, false, false, app).execute();
        ContactRecordLoader rec = new ContactRecordLoader(app);
        // populate runs only when there is a row; a deleted contact gives no row, so the helper
        // returns null.
        boolean found = rs.moveNext() && rec.populate(rs, 0);
        rs.close();
        return found ? rec : null;
    }

    ContactRecordLoader details(int code) {
        ContactRecordLoader rec = new ContactRecordLoader(app);
        rec.loadAddress(code, 1);
        return rec;
    }

    Set<Integer> search(int mode, int searchMode, String pattern) {
        // The codes go into a set, so the asserts do not depend on the order of the rows.
        ResultSetInterface rs = new ContactQuery(mode, 1, 0, searchMode, pattern, app).execute();
        Set<Integer> codes = new HashSet<>();
        while (rs.moveNext())
            codes.add(rs.getLong(0));
        rs.close();
        return codes;
    }

    @Test
    void saveNewContactAndReadItBack() {
        int code = save("Carl", "Weber", "likes golf", "1 Main Street");
        // Both read paths must return the same fields for all three addresses.
        for (ContactRecordLoader rec : new ContactRecordLoader[] {list(code, 1), details(code)}) {
            assertEquals(code, rec.contact.contactId);
            assertEquals("Carl", rec.contact.firstName);
            assertEquals("Acme", rec.contact.company);
            assertEquals("1 Main Street", rec.otherAddress.street);
            assertEquals("555-0100", rec.otherAddress.phone);
            assertEquals("Springfield", rec.homeAddress.city);
            assertEquals("carl@home.example", rec.homeAddress.email);
            assertEquals("42", rec.businessAddress.phoneExtension);
            assertEquals("https://acme.example", rec.businessAddress.url);
            assertEquals("sales@acme.example", rec.businessAddress.email2);
        }
        // The user code is checked only on the list read, and the notes only on the details read.
        assertEquals(1, list(code, 1).contact.userCode);
        assertEquals("likes golf", details(code).contact.notes);
    }

    @Test
    void editAndSaveAgain() {
        int code = save("Carl", "Weber", "", "1 Main Street");
        ContactRecordLoader rec = details(code);
        rec.contact.company = "Globex";
        rec.contact.setFieldDirty("Company", true);
        rec.homeAddress.city = "Shelbyville";
        rec.homeAddress.setFieldDirty("City", true);
        // Saved as an existing contact with only Company and City marked dirty; the unchanged
        // first name and street must come back as they were stored.
        assertTrue(ContactQuery.saveContact(pool, rec, false));
        ContactRecordLoader again = details(code);
        assertEquals("Globex", again.contact.company);
        assertEquals("Shelbyville", again.homeAddress.city);
        assertEquals("Carl", again.contact.firstName);
        assertEquals("1 Main Street", again.otherAddress.street);
    }

    @Test
    void searchNotesAndAddresses() {
        int golfer = save("Carl", "Weber", "Likes GOLF", "1 Main Street");
        int other = save("Dora", "Lind", "tennis", "9 Harbour Road");
        // The pattern %golf% finds the notes "Likes GOLF", so the match ignores case; the phone
        // number both contacts share is found with search mode -1.
        assertEquals(Set.of(golfer), search(ContactQuery.MODE_SEARCH_NOTES, 1, "%golf%"));
        assertEquals(Set.of(other), search(ContactQuery.MODE_SEARCH_ADDRESSES, 0, "%harbour%"));
        assertEquals(Set.of(golfer, other), search(ContactQuery.MODE_SEARCH_ADDRESSES, -1, "%555-0100%"));
    }

    @Test
    void inPlaceUpdate() {
        int code = save("Carl", "Weber", "", "1 Main Street");
        ContactRecordLoader rec = list(code, 1);
        ContactRecord[] records = {new ContactRecord(rec.contact, rec.homeAddress, rec.businessAddress, rec.otherAddress, 0, null, 0, 0, 0)};
        // The column code picks the field: 41 writes the home phone and 34 the notes, as the reads
        // below confirm.
        assertTrue(ContactQuery.updateInPlace(pool, records, new String[] {"555-0199"}, 41));
        assertTrue(ContactQuery.updateInPlace(pool, records, new String[] {"call back"}, 34));
        assertEquals("555-0199", details(code).homeAddress.phone);
        assertEquals("call back", details(code).contact.notes);
    }

    @Test
    void deleteThenUndo() {
        int code = save("Carl", "Weber", "", "1 Main Street");
        assertTrue(ContactQuery.deleteContact(pool, code, 1));
        // A deleted contact is gone from the list query, and restoring it brings back the same
        // code with its data.
        assertNull(list(code, 1));
        assertTrue(ContactQuery.undeleteContact(pool, code, 1));
        assertEquals("Carl", list(code, 1).contact.firstName);
    }

    @Test
    void moveAndCopyToAnotherBook() {
        int code = save("Carl", "Weber", "", "1 Main Street");
        // within the own book a move changes the contact's type
        assertTrue(ContactQuery.moveContact(pool, 1, code, 1, 1, 2, false));
        assertEquals(2, list(code, 1).contact.recordType);
        // offline, moving or copying to another user's book is refused and changes nothing
        ContactRecordLoader rec = list(code, 1);
        ContactRecord record = new ContactRecord(rec.contact, rec.homeAddress, rec.businessAddress, rec.otherAddress, 0, null, 0, 0, 0);
        assertFalse(ContactQuery.moveContact(pool, 0, code, 1, 2, -1, false));
        assertFalse(ContactQuery.copyContact(pool, record, 2, -1));
        assertEquals(1, list(code, 1).contact.userCode);
    }
}
