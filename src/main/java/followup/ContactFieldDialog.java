/*
 * Lets the user pick a follow-up level for one contact from a combo box and, on OK, saves it
 * through ContactUpdateStore before closing. The constructor builds the whole dialog. showDialog
 * covers the parent's glass pane, centres the dialog and shows it. The window listener uncovers
 * the parent and runs the caller's callback once the dialog is disposed. Afterwards the caller can
 * read isConfirmed and getResult.
 */
package followup;

import events.db.ContactUpdateStore;
import labels.AddressFormat;

import com.uvc.UserContext;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * The Follow Up dialog: sets the follow-up level of a contact.
 */
public class ContactFieldDialog extends JDialog
{
    private final int itemType;
    private final int contactCode;
    private final int userCode;
    private final String contactName;
    /**
     * Items come from AddressFormat.getStringArray, so a bundle entry can replace the built-in
     * None / Follow up / Completed list. The selected index, not its text, is what gets saved.
     */
    private final JComboBox statusCombo = new JComboBox(AddressFormat.getStringArray("FollowUpStatusText"));
    /**
     * Set only by the OK button; Cancel or closing the window leaves it false.
     */
    private boolean confirmed;

    public ContactFieldDialog(Frame owner, boolean modal, int itemCode, int itemType, int contactCode, int userCode,
                              String contactName, UserContext context)
    {
        super(owner, LocaleUtils.getString("Resources/LocaleInfo", "Follow_Up"), modal);
        this.itemType = itemType;
        this.contactCode = contactCode;
        this.userCode = userCode;
        this.contactName = contactName;
        // Starts on the second entry, so the list needs at least two entries, or JComboBox throws
        // IllegalArgumentException here.
        statusCombo.setSelectedIndex(1);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel fields = new JPanel(new GridLayout(0, 1, 0, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        fields.add(new JLabel(contactName));
        fields.add(statusCombo);
        getContentPane().add(fields, BorderLayout.CENTER);

        JButton okButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "OK"));
        JButton cancelButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "Cancel"));
        okButton.addActionListener(e -> {
            confirmed = true;
            // Runs before dispose, so if save throws, confirmed is already true and the dialog
            // stays open.
            ContactUpdateStore.save(context.getGlobalPool(), 1, getResult(), statusCombo.getSelectedIndex());
            dispose();
        });
        cancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    public boolean isConfirmed()
    {
        return confirmed;
    }

    /** The follow-up level chosen. */
    public ContactUpdateEvent getResult()
    {
        // Built from the combo's current index on each call, so it can still be read after the
        // dialog has been disposed.
        return new ContactUpdateEvent(0, userCode, itemType, contactCode, statusCombo.getSelectedIndex(), null, "", contactName);
    }

    /**
     * Shows the dialog over the root pane's window; onClose runs when it
     * closes. coverParent: dim the window behind while the dialog is open.
     */
    public void showDialog(JRootPane rootPane, Runnable onClose, boolean coverParent)
    {
        if (coverParent && rootPane != null)
            rootPane.getGlassPane().setVisible(true);
        // OK, Cancel and the close button all dispose the dialog, so windowClosed fires on each of
        // them: it hides the glass pane and runs onClose.
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent e)
            {
                if (coverParent && rootPane != null)
                    rootPane.getGlassPane().setVisible(false);
                if (onClose != null)
                    onClose.run();
            }
        });
        setLocationRelativeTo(rootPane);
        // For a modal dialog this blocks until it is disposed; a non-modal one returns at once.
        setVisible(true);
    }
}
