package contacts;

import app.contacts.ContactQuery;
import com.uvc.UserContext;
import com.uvc.module.ModuleActionComponentInterface.LoadingPhase;
import com.uvc.services.GlobalPoolInterface;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** The module built as the host example builds it, on an in-memory database (a display is needed: xvfb). */
final class ModuleFixture {
    /**
     * The random name gives each fixture its own in-memory database. DB_CLOSE_DELAY=-1 keeps it
     * alive while no connection is open, so direct saves and the module's later loads see the same
     * data.
     */
    final String url = "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1";
    final GlobalPoolInterface pool;
    final JFrame frame = new JFrame("Contacts");
    final UserContext context;
    ContactModule module;

    /** dataDir: where the settings are kept (null: in memory). */
    ModuleFixture(File dataDir) {
        // PreferencesTest.bobsBooks lists user 2 first on the same URL to build the module for
        // Bob.
        pool = new GlobalPoolInterface(url, "1:Ann Lee,2:Bob Stone");
        context = new UserContext(frame, pool, dataDir);
        start();
    }

    /** Creates and shows the module, calling what the host calls in the host's order. */
    void start() {
        // One event-thread task keeps the host's call order, with no other Swing event running
        // between the steps.
        onEdt(() -> {
            module = new ContactModule(frame, pool, context);
            module.setupMainMenuItems(LoadingPhase.PHASE1);
            module.setupToolbarItems(LoadingPhase.PHASE1);
            module.setupTheme(new Properties(), false, false);
            module.initialize();
            module.setupMainMenuItems(LoadingPhase.PHASE2);
            // removeAll lets start() run again on the same frame without keeping the previous
            // module's panel in it.
            frame.getContentPane().removeAll();
            frame.add(module.getPanel(), BorderLayout.CENTER);
            frame.setSize(900, 600);
            frame.setVisible(true);
            module.getPanelListener().componentShown(new ComponentEvent(module.getPanel(), ComponentEvent.COMPONENT_SHOWN));
        });
        // This waits off the event thread so the list can finish loading; start() returns only
        // once getContactList() is non-null.
        await(() -> module.getContactList() != null);
    }

    /** Saves a contact of user 1 straight to the database (it shows after start()); returns its code. */
    int save(String first, String last, Consumer<ContactRecordLoader> fill) {
        ContactRecordLoader rec = new ContactRecordLoader(context);
        // These are set before fill runs, so the callback can still override them.
        rec.contact.userCode = 1;
        rec.contact.recordType = 1;
        rec.contact.firstName = first;
        rec.contact.lastName = last;
        fill.accept(rec);
        // A failed save throws instead of returning a code.
        if (!ContactQuery.saveContact(pool, rec, true))
            throw new AssertionError("not saved: " + first + " " + last);
        return rec.contact.contactId;
    }

    /**
     * Blocks until the task has run. An exception or assertion error thrown inside the task
     * arrives wrapped in IllegalStateException. Must not be called on the event thread itself,
     * because invokeAndWait refuses that.
     */
    static void onEdt(Runnable task) {
        try {
            SwingUtilities.invokeAndWait(task);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits (up to 10 s) until the condition holds, letting background tasks and the event thread run. */
    static void await(BooleanSupplier condition) {
        // The deadline is checked only after a failed check, so the condition always runs at least
        // once and the wait can overrun by one sleep.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            boolean[] ok = new boolean[1];
            // The condition reads Swing state, so it runs on the event thread; the one-element
            // array carries its result out of the lambda.
            onEdt(() -> ok[0] = condition.getAsBoolean());
            if (ok[0])
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the message or question dialog the module shows, answers it with option and returns it. */
    static JOptionPane answer(int option) {
        JOptionPane[] pane = new JOptionPane[1];
        await(() -> {
            // Only a showing dialog whose first content component is a JOptionPane counts. If
            // several match, the last one found is kept.
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
                    pane[0] = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
            return pane[0] != null;
        });
        // Setting the value closes the pane's dialog with option as its answer, as pressing that
        // button would.
        onEdt(() -> pane[0].setValue(option));
        return pane[0];
    }

    /** The value of an object's own field, however private. */
    static Object field(Object o, String name) {
        try {
            // getDeclaredField sees only fields of the object's exact class, not inherited ones.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    void close() {
        // Only the frame is disposed; the database outlives it, and a new fixture gets a new URL.
        onEdt(frame::dispose);
    }
}
