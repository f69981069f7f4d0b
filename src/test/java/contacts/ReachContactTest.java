/*
 * Saves contacts through the fixture and starts the module. It then selects named contacts in the
 * tree, waits for the selected contact's details to load, and sends System.out into a buffer so
 * that the lines the module's actions print can be asserted. The tests build the e-mail, phone and
 * web submenus and click every item, and call callNumber and findContactsByNumber directly. They
 * also drive the call-log panel and fire the history, journal and action-template actions by
 * command string. find and button walk component trees. tearDown restores System.out and disposes
 * every open window.
 */
package contacts;

import static org.junit.jupiter.api.Assertions.*;


import com.uvc.data.ContactInfoNodeData;
import common.ActionTemplateDialog;
import common.ContactNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.function.Consumer;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Reach a contact, the call log, journal, history and action templates. */
class ReachContactTest {
    ModuleFixture fx = new ModuleFixture(null);
    /**
     * Collects everything printed after start. The first test resets it between menus so each
     * check sees only that menu's lines.
     */
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The original stream is captured when the test is built, so tearDown can restore it even when
     * a test fails midway.
     */
    final PrintStream stdout = System.out;
    /**
     * Counts the contacts saved through save. start waits for that many list items, so extra
     * contacts saved first still count: the caller-matching test saves three, and start adds two,
     * for five.
     */
    int saved;

    @AfterEach
    void tearDown() {
        System.setOut(stdout);
        // Disposing every window on the EDT keeps dialogs and panels a test opened from lingering;
        // disposed windows are no longer showing, so find skips them.
        ModuleFixture.onEdt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    void save(String first, String last, Consumer<ContactRecordLoader> fill) {
        fx.save(first, last, fill);
        saved++;
    }

    // Eva with three e-mails, three phones and two web pages; Finn with one e-mail; the list selects the named ones.
    void start(String... selected) {
        save("Eva", "Stark", r -> {
            r.otherAddress.email = "eva@home.org";
            r.businessAddress.email = "eva@stark.com";
            r.homeAddress.email = "e.stark@home.net";
            r.homeAddress.phone = "015551000";
            r.businessAddress.phone = "4165550199";
            r.otherAddress.phone = "5551234";
            r.otherAddress.phoneCountryCode = "44";
            r.businessAddress.url = "www.stark.example";
            r.otherAddress.url = "https://eva.example.org";
        });
        save("Finn", "Berg", r -> r.businessAddress.email = "finn@berg.com");
        fx.start();
        ModuleFixture.await(() -> fx.module.contactPanel.treeModel.getItemCount() == saved);
        ModuleFixture.onEdt(() -> {
            JTree tree = fx.module.contactPanel.contactTable.getTree();
            // Only rows whose last path component is a ContactTreeNode are compared, by the
            // contact's toString. addSelectionRow extends the selection, so several names give a
            // multi-selection.
            for (int row = 0; row < tree.getRowCount(); row++)
                if (tree.getPathForRow(row).getLastPathComponent() instanceof ContactTreeNode node
                        && Arrays.asList(selected).contains(node.contact.toString()))
                    tree.addSelectionRow(row);
        });
        // the preview pane loads the selected contact's details in the background; the menus read them after
        ModuleFixture.await(() -> selected.length == 0 || fx.module.contactPanel.getSelectedContact().isSynced());
        // Redirecting only after setup keeps saving and startup output out of the buffer.
        // Autoflush makes each println reach it at once.
        System.setOut(new PrintStream(out, true));
    }

    // Opens a submenu as the popup does and clicks each of its items; returns the items' texts and the stand-ins' log.
    String clickAll(Consumer<MenuEvent> build) {
        StringBuilder text = new StringBuilder();
        ModuleFixture.onEdt(() -> {
            // A fresh JMenu, wrapped in a MenuEvent, is filled by the builder. Each item's text is
            // logged before the item is clicked, and doClick(0) clicks with no press delay.
            JMenu menu = new JMenu();
            build.accept(new MenuEvent(menu));
            for (int i = 0; i < menu.getItemCount(); i++) {
                JMenuItem item = menu.getItem(i);
                text.append(item.getText()).append('\n');
                item.doClick(0);
            }
        });
        // The buffer is not reset here, so the result also holds output from earlier calls unless
        // the caller reset it.
        return text + out.toString();
    }

    @Test
    void mailCallAndVisitReachTheStandIns() {
        start("Eva Stark");
        String log = clickAll(fx.module::buildEmailMenu);
        assertTrue(log.contains("[mail] to Eva Stark <eva@home.org>"), log);
        assertTrue(log.contains("[mail] to Eva Stark <eva@stark.com>"), log);
        assertTrue(log.contains("[mail] to Eva Stark <e.stark@home.net>"), log);
        out.reset();
        log = clickAll(fx.module::buildPhoneMenu);
        // The module's default country code here is 1. "015551000" gains "+1", and the
        // other-address phone carries its own code 44, giving "+44 5551234".
        assertTrue(log.contains("[phone] call +1015551000"), log);
        assertTrue(log.contains("[phone] call +14165550199"), log);
        assertTrue(log.contains("[phone] call +44 5551234"), log);
        out.reset();
        log = clickAll(fx.module::buildWebMenu);
        assertTrue(log.contains("[browser] open http://www.stark.example\n"), log);
        assertTrue(log.contains("[browser] open https://eva.example.org\n"), log);
    }

    @Test
    void bccGoesToEverySelectedContact() {
        start("Eva Stark", "Finn Berg");
        String log = clickAll(fx.module::buildEmailMenu);
        // With two contacts selected, three group items lead the menu. The full Bcc lists all
        // three of one contact's addresses, while the primary-only item keeps one per contact,
        // here the first of that list.
        assertTrue(log.startsWith("Use Bcc...\nUse Bcc (Primary email only)...\nOpen E-mail Window...\n"), log);
        assertTrue(log.contains("[mail] to [bcc Eva Stark <eva@home.org>, bcc Eva Stark <e.stark@home.net>, "
                + "bcc Eva Stark <eva@stark.com>, bcc Finn Berg <finn@berg.com>]"), log);
        assertTrue(log.contains("[mail] to [bcc Eva Stark <eva@home.org>, bcc Finn Berg <finn@berg.com>]"), log);
    }

    // callNumber: a number without '+' gets the default country code unless it starts with it (or none is set).
    @Test
    void callNumberAddsTheDefaultCountryCode() {
        start();
        ModuleFixture.onEdt(() -> {
            fx.module.callNumber("+44 20 7946 0000");
            // With default code 1, "15551234" already starts with 1 and only gains "+", while
            // "5551234" gains "+1". Both print "+15551234".
            fx.module.callNumber("15551234");
            fx.module.callNumber("5551234");
            fx.module.userPreferences.defaultCountryCode = "49";
            fx.module.callNumber("305551234");
            // A blank default code adds just "+". The empty number prints nothing, and the final
            // "" in the join only supplies the trailing line separator.
            fx.module.userPreferences.defaultCountryCode = " ";
            fx.module.callNumber("305551234");
            fx.module.callNumber("");
        });
        assertEquals(String.join(System.lineSeparator(), "[phone] call +44 20 7946 0000", "[phone] call +15551234",
                "[phone] call +15551234", "[phone] call +49305551234", "[phone] call +305551234", ""), out.toString());
    }

    // The caller's digits must contain a stored number of more than five digits.
    @Test
    void callerMatchesTheContactsWhosePhoneItContains() {
        save("Ida", "Lund", r -> r.homeAddress.phone = "5551234");
        save("Jon", "Kim", r -> r.otherAddress.phone = "12345");
        save("Carla", "Mendes", r -> r.otherAddress.phone = "416-555-0142");
        start();
        ModuleFixture.onEdt(() -> {
            // The digits of "+1 (555) 123-4" are 15551234. They contain "5551234", which two
            // contacts share.
            assertEquals("[Eva Stark, Ida Lund]", Arrays.toString(fx.module.findContactsByNumber("+1 (555) 123-4")));
            assertEquals("[Eva Stark]", Arrays.toString(fx.module.findContactsByNumber("416.555.0199")));
            // "12345" is stored, but it has only five digits, so it is not enough for a match.
            assertEquals(0, fx.module.findContactsByNumber("12345").length);
            // "555123" contains no stored number whole, and the seven-digit "5551234" is longer
            // than it.
            assertEquals(0, fx.module.findContactsByNumber("555123").length);
            // A stored number written with hyphens still matches, so its digits are what count.
            assertEquals("[Carla Mendes]", Arrays.toString(fx.module.findContactsByNumber("+1 (416) 555-0142")));
        });
    }

    @Test
    void incomingCallAddsANoteAndOpensTheContact() {
        start();
        ModuleFixture.onEdt(() -> fx.module.showCallLog("+1 (416) 555-0199"));
        CallLogPanel[] panel = new CallLogPanel[1];
        // The panel fills in asynchronously, so the wait holds until its icon is set and the add
        // button is enabled.
        ModuleFixture.await(() -> (panel[0] = find(CallLogPanel.class, Window.getWindows())) != null
                && panel[0].iconLabel.getIcon() != null && button(panel[0], "Add Call Log").isEnabled());
        ModuleFixture.onEdt(() -> {
            assertEquals(1, panel[0].contactCombo.getItemCount());
            assertEquals("Eva Stark", panel[0].contactCombo.getSelectedItem().toString());
            panel[0].noteText.setText("Call from 4165550199: asked about the invoice");
            button(panel[0], "Add Call Log").doClick(0);
        });
        // Adding the note completes in the background. The wait reads the contact's NOTES node
        // until the note text appears there.
        ModuleFixture.await(() -> {
            ContactRecord eva = (ContactRecord) panel[0].contactCombo.getSelectedItem();
            ContactNode notes = fx.module.findContact(eva.getCode(), fx.module.getContactList())
                    .findNode(ContactInfoNodeData.ContactInfoNodeType.NOTES);
            return notes != null && notes.toString().contains("asked about the invoice");
        });
        // Opening the contact is confirmed by the module finding a window for that contact's code.
        ModuleFixture.onEdt(() -> panel[0].openButton.doClick(0));
        ModuleFixture.await(() -> fx.module.findWindow(
                ((ContactRecord) panel[0].contactCombo.getSelectedItem()).getCode()) != null);
    }

    @Test
    void journalHistoryAndActionTemplatesOfTheSelectedContact() {
        start("Finn Berg");
        // The levels are added after start but before any of the actions are fired.
        fx.context.getSubscriptionLevels().add("GOLD1");
        fx.context.getSubscriptionLevels().add("CRM01");
        ModuleFixture.onEdt(() -> {
            fx.module.actionPerformed(new ActionEvent(this, 0, "HistoryAction"));
            fx.module.actionPerformed(new ActionEvent(this, 0, "JournalActivitiesAction"));
        });
        assertTrue(out.toString().contains("[host] message history for [finn@berg.com]"), out.toString());
        JournalActivitiesPanel journal = find(JournalActivitiesPanel.class, Window.getWindows());
        ModuleFixture.onEdt(() -> find(JButton.class, journal).doClick(0));
        // Two occurrences split the text into three pieces: the history action printed one line
        // and the journal panel's first showing button printed another.
        assertEquals(3, out.toString().split("message history for \\[finn@berg.com]").length, out.toString());
        // invokeLater, rather than onEdt, lets this thread go on to wait for the dialog without
        // waiting for the action to return.
        SwingUtilities.invokeLater(() -> fx.module.actionPerformed(new ActionEvent(this, 0, "ActionTemplateAction")));
        ModuleFixture.await(() -> find(ActionTemplateDialog.class, Window.getWindows()) != null);
        ModuleFixture.onEdt(() -> {
            ActionTemplateDialog dialog = find(ActionTemplateDialog.class, Window.getWindows());
            // Types a template name, adds it, selects the first list entry and applies it to the
            // selected contact.
            find(JTextField.class, dialog).setText("Send brochure");
            button(dialog, "Add").doClick(0);
            find(JList.class, dialog).setSelectedIndex(0);
            button(dialog, "Apply").doClick(0);
        });
        assertTrue(out.toString().contains("[host] contact updated: action template \"Send brochure\" for contact "),
                out.toString());
        ContactDetailPanel[] window = new ContactDetailPanel[1];
        ModuleFixture.onEdt(() -> window[0] = fx.module.openContact(1, fx.module.contactPanel.getSelectedContact().getCode()));
        // An index above 0 means the Journal Activities tab exists and is not the first tab.
        ModuleFixture.await(() -> window[0].tabbedPane != null && window[0].tabbedPane.indexOfTab("Journal Activities") > 0);
    }

    // The first showing component of the type among the components and their children.
    static <T> T find(Class<T> type, Component... components) {
        for (Component c : components) {
            if (type.isInstance(c) && c.isShowing())
                return type.cast(c);
            T found = c instanceof Container ? find(type, ((Container) c).getComponents()) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Matches the button text exactly, whether or not the button is showing. A nested container is
     * searched fully before its later siblings.
     */
    static JButton button(Container container, String text) {
        for (Component c : container.getComponents()) {
            JButton found = c instanceof JButton && text.equals(((JButton) c).getText()) ? (JButton) c
                    : c instanceof Container ? button((Container) c, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
