/*
 * The host's options dialog is driven through real Swing components. Its saved settings are
 * checked on the table, then again from a fresh module that reads the same data directory. A GOLD1
 * subscription adds a subscription page and a sharing page. Read access granted there is checked
 * from a second session on the same in-memory database with Bob's entry listed first. The Share
 * action shows a plain message without GOLD1 and the sharing page with it. The find, open and
 * press helpers locate components depth-first, start the modal host calls and wait for dialogs to
 * appear and close.
 */
package contacts;

import static org.junit.jupiter.api.Assertions.*;

import app.ui.prefs.ContactSharingPanel;
import common.ContactSettings;
import com.uvc.PanelDialog;
import com.uvc.UserContext;
import com.uvc.data.UserInfoData;
import com.uvc.gui.color.ColorChooser;
import com.uvc.module.ModuleActionComponentInterface.LoadingPhase;
import com.uvc.module.PluggableModuleInterface.PreferencePanelType;
import com.uvc.services.GlobalPoolInterface;
import subscription.SubscriptionPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The preference pages from the host's preference dialog, and the Share action. */
class PreferencesTest {
    /**
     * Each test gets a fresh directory. The first fixture writes its settings there and the second
     * one reads them back.
     */
    @TempDir
    File dir;

    /**
     * The search is depth-first in component order and leaves out the root, so an index such as
     * get(1) follows the layout order.
     */
    static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(find((Container) c, type));
        }
        return found;
    }

    /** Runs the (modal) host call, waits for its dialog and returns it. */
    static JDialog open(Runnable hostCall) {
        // The host call shows a modal dialog and blocks until it closes, so it is queued with
        // invokeLater, because invokeAndWait would never return.
        SwingUtilities.invokeLater(hostCall);
        JDialog[] dialog = new JDialog[1];
        ModuleFixture.await(() -> {
            // If several dialogs are showing, the last one that getWindows lists is returned.
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    dialog[0] = (JDialog) w;
            return dialog[0] != null;
        });
        return dialog[0];
    }

    static void press(JDialog dialog, String text) {
        // This clicks the first button whose text matches exactly. The get call throws if no
        // button has that text.
        ModuleFixture.onEdt(() -> find(dialog.getContentPane(), AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText())).findFirst().get().doClick());
        ModuleFixture.await(() -> !dialog.isShowing());
    }

    static JDialog openOptions(ModuleFixture fx) {
        return open(() -> fx.context.showPreferenceDialog(fx.frame,
                fx.module.getPreferencePanels(PreferencePanelType.NORMAL), null));
    }

    @Test
    void optionsAreSavedAppliedAndKeptAfterARestart() {
        ModuleFixture fx = new ModuleFixture(dir);
        JDialog dialog = openOptions(fx);
        ModuleFixture.onEdt(() -> {
            // Without a subscription, only the options page is shown.
            assertEquals(1, find(dialog.getContentPane(), JTabbedPane.class).get(0).getTabCount());
            List<JComboBox> boxes = find(dialog.getContentPane(), JComboBox.class);
            boxes.get(0).setSelectedIndex(2);            // font size: Large
            boxes.get(1).setSelectedIndex(1);            // default type: Business
            boxes.get(2).setSelectedIndex(0);            // grid style: None
            boxes.get(3).setSelectedIndex(1);            // default address book: Bob Stone
            find(dialog.getContentPane(), JCheckBox.class).get(1).setSelected(false);   // no Business
            find(dialog.getContentPane(), ColorChooser.class).get(2).setValue(0xCCFF66); // detailed view
        });
        press(dialog, "OK");
        ModuleFixture.onEdt(() -> {
            // Choosing grid style None turns off the table's grid lines. The mask drops the alpha
            // byte, so only the RGB value 0xCCFF66 is compared.
            assertFalse(fx.module.contactPanel.contactTable.getShowHorizontalLines());
            assertEquals(0xCCFF66, fx.module.contactPanel.contactTable.getBackground().getRGB() & 0xFFFFFF);
        });
        fx.close();

        // The new fixture is built on the same directory, so its settings come from what the OK
        // press saved.
        ModuleFixture again = new ModuleFixture(dir);
        ContactSettings settings = (ContactSettings) again.context.getUserPreferenceData();
        // The expected values are the choices made above: Large (2), Business (1), None (0), type
        // flags 1 after Business was unchecked, and book code 2, which is Bob's code in the user
        // list.
        assertArrayEquals(new int[] { 2, 1, 0, 1, 2 }, new int[] { settings.fontSizeIndex, settings.defaultContactType,
                settings.gridStyleIndex, settings.contactTypeFlags, settings.defaultAddressBookCode });
        ModuleFixture.onEdt(() -> {
            assertFalse(again.module.contactPanel.contactTable.getShowVerticalLines());
            assertEquals(0xCCFF66, again.module.contactPanel.contactTable.getBackground().getRGB() & 0xFFFFFF);
        });
        again.close();
    }

    /** Bob's book list: his own book and the books shared with him. */
    static List<UserInfoData> bobsBooks(ModuleFixture fx) {
        // This second pool uses the same in-memory database, which DB_CLOSE_DELAY=-1 keeps alive,
        // but lists Bob first.
        GlobalPoolInterface pool = new GlobalPoolInterface(fx.url, "2:Bob Stone,1:Ann Lee");
        List<List<UserInfoData>> books = new ArrayList<>();
        ModuleFixture.onEdt(() -> {
            JFrame frame = new JFrame();
            UserContext context = new UserContext(frame, pool, null);
            context.getSubscriptionLevels().add("GOLD1");
            ContactModule module = new ContactModule(frame, pool, context);
            module.setupMainMenuItems(LoadingPhase.PHASE1);
            module.setupToolbarItems(LoadingPhase.PHASE1);
            module.setupTheme(new Properties(), false, false);
            module.initialize();
            // The list is only a holder, so the result can leave the lambda that runs on the event
            // thread.
            books.add(module.getContactUsers());
        });
        return books.get(0);
    }

    @Test
    void goldUsersShareTheirBookThroughThePreferencePages() {
        ModuleFixture fx = new ModuleFixture(null);
        // Before GOLD1 is added, the third preference panel is null.
        ModuleFixture.onEdt(() -> assertNull(fx.module.getPreferencePanels(PreferencePanelType.NORMAL)[2]));
        fx.context.getSubscriptionLevels().add("GOLD1");
        JDialog dialog = openOptions(fx);
        ModuleFixture.onEdt(() -> {
            JTabbedPane tabs = find(dialog.getContentPane(), JTabbedPane.class).get(0);
            tabs.setSelectedIndex(1);
            assertTrue(tabs.getSelectedComponent() instanceof SubscriptionPanel);
            assertTrue(find((Container) tabs.getSelectedComponent(), JLabel.class).stream()
                    .anyMatch(l -> l.getText().contains("(GOLD1): Subscribed")));
            tabs.setSelectedIndex(2);
            JTable table = find((Container) tabs.getSelectedComponent(), JTable.class).get(0);
            // The sharing table holds one row, which is Bob, the only other user.
            assertEquals(1, table.getRowCount());       // Bob
            JComboBox access = (JComboBox) ((DefaultCellEditor) table.getCellEditor(0, 1)).getComponent();
            // Choosing item 1, Read, is expected to show up as access type 1 in Ann's entry of
            // Bob's book list.
            table.setValueAt(access.getItemAt(1), 0, 1); // Read
        });
        press(dialog, "OK");
        UserInfoData ann = bobsBooks(fx).stream().filter(u -> u.getUserCode() == 1).findFirst().get();
        assertEquals(1, ann.getAccessType());
        fx.close();
    }

    @Test
    void theShareActionOpensTheSharingPageForGoldUsersOnly() {
        ModuleFixture fx = new ModuleFixture(null);
        Runnable share = () -> fx.module.actionPerformed(new ActionEvent(fx.frame, ActionEvent.ACTION_PERFORMED, "ShareAction"));
        // Without GOLD1, the action opens a message dialog, not the host's PanelDialog, and it is
        // closed directly.
        JDialog message = open(share);
        assertFalse(message instanceof PanelDialog);
        ModuleFixture.onEdt(message::dispose);
        fx.context.getSubscriptionLevels().add("GOLD1");
        // With GOLD1, the same action opens a dialog with a single tab: the sharing page with
        // Bob's row.
        JDialog dialog = open(share);
        ModuleFixture.onEdt(() -> {
            JTabbedPane tabs = find(dialog.getContentPane(), JTabbedPane.class).get(0);
            assertEquals(1, tabs.getTabCount());
            assertTrue(tabs.getSelectedComponent() instanceof ContactSharingPanel);
            assertEquals(1, find((Container) tabs.getSelectedComponent(), JTable.class).get(0).getRowCount());
        });
        press(dialog, "Cancel");
        fx.close();
    }
}
