/*
 * Keeps a list of template names for one module in the user's remote preference store, and sends a
 * notice naming one of them for each given contact. The constructor reads the stored list. Every
 * add or remove writes the whole list back through store(), so the list model and the stored value
 * stay the same. Apply sends one contact-updated notice per contact through the user context and
 * then closes the dialog.
 */
package common;

import com.uvc.UserContext;
import com.uvc.data.ContactInfoData;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.PreferenceProperties;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Applies an action template (a named series of follow-up actions kept in
 * the preference store) to contacts; templates can be added and removed.
 * The actions go to the host's other modules.
 */
public class ActionTemplateDialog extends JDialog {
    private final UserContext context;
    private final int module;
    private final ContactInfoData[] contacts;
    /**
     * Holds the template names in the order shown, and store() writes them in this order.
     */
    private final DefaultListModel<String> templates = new DefaultListModel<>();
    private final JList<String> list = new JList<>(templates);

    public ActionTemplateDialog(Frame owner, boolean modal, int module, int contactCode, int userCode,
            ContactInfoData[] contacts, UserContext context) {
        super(owner, LocaleUtils.getString("Resources/Contact/LocaleInfo", "Action_Templates"), modal);
        this.context = context;
        this.module = module;
        this.contacts = contacts;
        // The stored value is the names joined by tabs under this module's key, with an empty
        // default. Empty pieces are skipped, so a missing or empty value gives an empty list, and
        // "A\tB" gives A, then B.
        for (String name : properties().property(null, key(), "").split("\t"))
            if (name.length() > 0)
                templates.addElement(name);
        JTextField nameField = new JTextField(16);
        JButton addButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "Add"));
        addButton.addActionListener(e -> {
            // Tabs become spaces because a tab separates names in the stored value. A blank name
            // or one already listed is ignored, and the field is cleared only after a name is
            // stored.
            String name = nameField.getText().trim().replace('\t', ' ');
            if (name.length() > 0 && !templates.contains(name)) {
                templates.addElement(name);
                store();
                nameField.setText("");
            }
        });
        JButton removeButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "Remove"));
        removeButton.addActionListener(e -> {
            if (list.getSelectedValue() != null) {
                templates.removeElement(list.getSelectedValue());
                store();
            }
        });
        JButton applyButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "Apply"));
        applyButton.addActionListener(e -> {
            // With nothing selected the dialog stays open. Otherwise each contact gets one notice
            // naming the template, its contact code and its user code. With no contacts, the
            // dialog just closes.
            if (list.getSelectedValue() == null)
                return;
            for (ContactInfoData contact : this.contacts)
                context.fireContactUpdated("action template \"" + list.getSelectedValue() + "\" for contact "
                        + contact.getCode() + " of user " + contact.getUserCode());
            dispose();
        });
        JButton closeButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "Close"));
        closeButton.addActionListener(e -> dispose());
        JPanel addPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        addPanel.add(nameField);
        addPanel.add(addButton);
        addPanel.add(removeButton);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(applyButton);
        buttons.add(closeButton);
        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(addPanel, BorderLayout.NORTH);
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        setSize(400, 320);
    }

    private PreferenceProperties properties() {
        // The properties are fetched from the context on each call, with the remote store type, so
        // every read and write goes through what the context returns at that moment.
        return context.getUserProperties(StoreType.REMOTESTORE);
    }

    private String key() {
        // The key carries the module number, so each module keeps its own template list; module 3
        // uses "ActionTemplates.3".
        return "ActionTemplates." + module;
    }

    private void store() {
        // Rewrites the whole list as one tab-joined value. With no names left the value is an
        // empty string, which the constructor reads back as an empty list.
        properties().setProperty(null, key(), String.join("\t", java.util.Collections.list(templates.elements())));
    }

    /** Shows the dialog over the window of rootPane (a modal one until it is closed). */
    public void show(JRootPane rootPane, Object position, boolean resizable) {
        setResizable(resizable);
        setLocationRelativeTo(rootPane);
        // When the dialog is modal, setVisible blocks here until the dialog is disposed.
        setVisible(true);
    }
}
