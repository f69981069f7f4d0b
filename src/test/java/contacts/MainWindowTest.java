/*
 * Two contacts are written straight to the database, the module is started again, and the test
 * waits until both rows appear in the contact tree.
 */
package contacts;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The main window as the host example starts it. */
class MainWindowTest {
    ModuleFixture fx = new ModuleFixture(null);

    @AfterEach
    void tearDown() {
        fx.close();
    }

    @Test
    void listShowsTheBooksContacts() {
        fx.save("Carl", "Weber", r -> r.contact.company = "Acme");
        fx.save("Dora", "Lind", r -> r.contact.company = "Globex");
        // The fixture's constructor has already started the module once, so this second start is
        // what reads the two rows just saved.
        fx.start();
        ModuleFixture.await(() -> fx.module.contactPanel.treeModel.getItemCount() == 2);
    }
}
