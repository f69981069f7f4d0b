/*
 * Shows an editable, prefilled invitation message and a line of recipients, and on Send passes
 * both to the host application's browser handler to be mailed. setRecipient fills the recipient
 * list and its label and should be called before the dialog is shown. show sets the modality,
 * places the dialog and displays it. send mails only when at least one recipient was set, and
 * closes the dialog either way. Cancel just disposes it.
 */
package invite;

import com.uvc.core.AbstractApplication;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Sends a contact an e-mail inviting them to use UVC: shows the recipients
 * and the message, and hands it to the host's mail service.
 */
public class InvitationSender extends JDialog
{
    private final AbstractApplication application;
    private final JLabel recipientLabel = new JLabel();
    private final JTextArea messageArea = new JTextArea(8, 40);
    /**
     * Filled by setRecipient with "name <address>" entries and handed as is to sendMail.
     */
    private final ArrayList<String> recipients = new ArrayList<String>();

    public InvitationSender(Frame owner, boolean modal, GlobalPoolInterface globalPool, AbstractApplication application)
    {
        super(owner, LocaleUtils.getString("Resources/Contact/LocaleInfo", "Send_Invitation"), modal);
        this.application = application;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        // The localized default text can be edited, and whatever messageArea holds when Send is
        // pressed is what gets mailed.
        messageArea.setText(LocaleUtils.getString("Resources/Contact/LocaleInfo",
                "I_would_like_to_invite_you_to_use_UVC,_so_we_can_share_contacts,_calendars_and_messages."));

        JPanel content = new JPanel(new BorderLayout(0, 5));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        content.add(recipientLabel, BorderLayout.NORTH);
        content.add(new JScrollPane(messageArea), BorderLayout.CENTER);
        getContentPane().add(content, BorderLayout.CENTER);

        JButton sendButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "Send"));
        JButton cancelButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "Cancel"));
        sendButton.addActionListener(e -> send());
        cancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(sendButton);
        buttons.add(cancelButton);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(sendButton);
        pack();
    }

    /** @param emails the addresses, each followed by ';'. */
    public void setRecipient(String name, String emails)
    {
        // Replaces, rather than adds to, any earlier recipients.
        recipients.clear();
        // Example: name N with emails "p; q;;" gives "N <p>" and "N <q>". Blank pieces are
        // skipped, and emails must not be null or split throws.
        for (String email : emails.split(";"))
            if (email.trim().length() > 0)
                recipients.add(name + " <" + email.trim() + ">");
        recipientLabel.setText(LocaleUtils.getString("Resources/LocaleInfo", "To:") + ' ' + String.join("; ", recipients));
    }

    /** Shows the dialog over the component; modal: wait until it is closed. */
    public void show(Component parent, boolean modal)
    {
        // The modality set here overrides the one given to the constructor; with modal true,
        // setVisible blocks until the dialog is disposed.
        setModal(modal);
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    private void send()
    {
        // With no recipients nothing is sent, but the dialog still closes below.
        if (!recipients.isEmpty())
            application.getBrowserHandler().sendMail(null, recipients,
                    LocaleUtils.getString("Resources/Contact/LocaleInfo", "Invitation_to_UVC"),
                    messageArea.getText(), null, false, true);
        dispose();
    }
}
