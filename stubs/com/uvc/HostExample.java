// Host example: stands in for the host application (not available) that loads the Contacts module.
// It opens the data folder's H2 database, makes the pool and context stand-ins, creates the module,
// calls what the host calls in the host's order and shows the module in a frame.
// Settings (system properties): contacts.data.dir (data folder), contacts.users (user directory).
package com.uvc;

import com.uvc.data.ModuleActionComponentData;
import com.uvc.module.ModuleActionComponentInterface.LoadingPhase;
import com.uvc.module.ModuleActionComponentInterface.ParentType;
import com.uvc.module.PluggableModuleInterface.PreferencePanelType;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import contacts.ContactModule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.Properties;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public final class HostExample {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(HostExample::start);
    }

    private static void start() {
        File dataDir = new File(System.getProperty("contacts.data.dir", "data"));
        dataDir.mkdirs();
        GlobalPoolInterface pool = new GlobalPoolInterface("jdbc:h2:" + new File(dataDir, "contacts").getAbsolutePath(),
                System.getProperty("contacts.users", "1:User"));
        JFrame frame = new JFrame("Contacts");
        UserContext context = new UserContext(frame, pool, dataDir);
        ContactModule module = new ContactModule(frame, pool, context);

        JMenuBar menuBar = new JMenuBar();
        JMenu viewMenu = new JMenu("View");
        JToolBar toolBar = new JToolBar();
        place(module, module.setupMainMenuItems(LoadingPhase.PHASE1), menuBar, viewMenu, toolBar);
        place(module, module.setupToolbarItems(LoadingPhase.PHASE1), menuBar, viewMenu, toolBar);
        module.setupTheme(new Properties(), false, false);
        module.initialize();
        place(module, module.setupMainMenuItems(LoadingPhase.PHASE2), menuBar, viewMenu, toolBar);
        JPanel quickLinks = new JPanel();
        quickLinks.setLayout(new BoxLayout(quickLinks, BoxLayout.Y_AXIS));
        module.setupQuickLinks(quickLinks, 4);
        JPanel panel = module.getPanel();
        menuBar.add(viewMenu);
        onShow(viewMenu, () -> module.updateUIMainMenu(viewMenu, ParentType.VIEW));

        JMenu editMenu = new JMenu("Edit");
        item(editMenu, "Undo", e -> {
            if (context.getUndoManager().canUndo())
                context.getUndoManager().undo();
        });
        menuBar.add(editMenu, 0);
        JMenu hostMenu = new JMenu("Host");
        item(hostMenu, "Options...", e -> context.showPreferenceDialog(frame,
                module.getPreferencePanels(PreferencePanelType.NORMAL), null));
        // the host's Share command for the shown module's folder
        item(hostMenu, "Share...", e -> module.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "ShareAction")));
        item(hostMenu, "Export Wizard...", e -> module.showExportWizard(frame));
        item(hostMenu, "Mail Merge...", e -> module.showMailMerge(frame, null));
        item(hostMenu, "Import File...", e -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION)
                module.importFile(chooser.getSelectedFile());
        });
        item(hostMenu, "Incoming Call...", e -> {
            String number = JOptionPane.showInputDialog(frame, "Caller's number");
            if (number != null)
                module.showCallLog(number);
        });
        item(hostMenu, "Open Contact...", e -> {
            String code = JOptionPane.showInputDialog(frame, "Contact code");
            if (code != null)
                module.openContact(pool.getUserIDCode(), Integer.parseInt(code.trim()));
        });
        menuBar.add(hostMenu);

        frame.setJMenuBar(menuBar);
        frame.add(toolBar, BorderLayout.NORTH);
        JPanel quickLinksColumn = new JPanel(new BorderLayout());
        quickLinksColumn.add(quickLinks, BorderLayout.NORTH);
        frame.add(quickLinksColumn, BorderLayout.WEST);
        frame.add(panel, BorderLayout.CENTER);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (!module.canCloseAndExit())
                    return;
                module.saveUserProperties(StoreType.LOCALSTORE);
                module.saveUserProperties(StoreType.REMOTESTORE);
                module.cleanup();
                System.exit(0);
            }
        });
        frame.setSize(1260, 760);
        frame.setVisible(true);
        module.getPanelListener().componentShown(new ComponentEvent(panel, ComponentEvent.COMPONENT_SHOWN));
    }

    private static void place(ContactModule module, List items, JMenuBar menuBar, JMenu viewMenu, JToolBar toolBar) {
        if (items == null)
            return;
        for (Object item : items) {
            ModuleActionComponentData data = (ModuleActionComponentData) item;
            Component component = (Component) data.getComponent();
            if (component instanceof JMenu)
                onShow((JMenu) component, () -> module.updateUIMainMenu((JMenu) component, ParentType.DEFAULT));
            if (data.getParentID() == ParentType.MAIN_TOOLBAR)
                toolBar.add(component);
            else if (data.getParentID() == ParentType.VIEW)
                viewMenu.add(component);
            else if (component instanceof JMenu)
                menuBar.add(component);
        }
    }

    // The host brings a menu's items up to date as it opens.
    private static void onShow(JMenu menu, Runnable update) {
        menu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                update.run();
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
    }

    private static void item(JMenu menu, String text, ActionListener listener) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(listener);
        menu.add(item);
    }
}
