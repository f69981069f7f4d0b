package contacts;

import static org.junit.jupiter.api.Assertions.*;

import app.contacts.ContactQuery;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The main window as the host example starts it. */
class MainWindowTest {
    ModuleFixture fx = new ModuleFixture(null);

    @AfterEach
    void tearDown() {
        fx.close();
    }

    int save(String first, String last, String company) {
        ContactRecordLoader rec = new ContactRecordLoader(fx.context);
        rec.contact.userCode = 1;
        rec.contact.recordType = 1;
        rec.contact.firstName = first;
        rec.contact.lastName = last;
        rec.contact.company = company;
        assertTrue(ContactQuery.saveContact(fx.pool, rec, true));
        return rec.contact.contactId;
    }

    @Test
    void listShowsTheBooksContacts() {
        save("Carl", "Weber", "Acme");
        save("Dora", "Lind", "Globex");
        fx.start();
        ModuleFixture.await(() -> fx.module.contactPanel.treeModel.getItemCount() == 2);
    }
}
