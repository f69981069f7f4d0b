/*
 * Shows a dialog that asks the user to pick one of two actions, offered as two radio buttons
 * labelled from the resource keys Remove_Category and Delete_Contact, and records the pick for the
 * caller. The constructor builds the components, frames the options with a titled border, adds a
 * ButtonPanel at the bottom, and then passes the finished dialog to DialogHelper. When confirm
 * runs, it stores the selection in the package-visible field choice and closes the dialog, so
 * callers read choice afterwards.
 */
package contacts;

import com.uvc.ui.DialogHelper;
import com.uvc.ui.WizardCallback;
import com.uvc.ui.dialogs.ButtonPanel;

import labels.AddressFormat;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

class DeleteContactDialog extends WizardCallback {

    /**
     * Every visible text in the dialog (title, border title, button labels) is looked up by key in
     * this one bundle.
     */
    private final ResourceBundle messages = AddressFormat.getBundle("Resources/Contact/LocaleInfo");
    private ButtonGroup choiceGroup;
    private JLabel messageLabel;
    private JPanel mainPanel;
    private JPanel optionsPanel;
    private JRadioButton removeCategoryButton;
    private JRadioButton deleteContactButton;

    // 0 = remove the category, 1 = delete the contact
    int choice = 0;

    DeleteContactDialog(Frame owner, boolean modal, int numCategories) {
        super(owner, modal);
        // Must run before the next line, because optionsPanel is only created inside
        // initComponents.
        initComponents();
        optionsPanel.setBorder(new TitledBorder(messages.getString("I_would_like_to")));
        // Buttons go in SOUTH while initComponents puts mainPanel in CENTER, so the two do not
        // replace each other.
        this.getContentPane().add(new ButtonPanel(this, false), BorderLayout.SOUTH);
        // Called only after all content has been added, so both helper calls see the complete
        // dialog.
        DialogHelper.prepare(this);
        DialogHelper.arrange(this, true, true);
    }

    private void initComponents() {
        choiceGroup = new javax.swing.ButtonGroup();
        mainPanel = new com.uvc.ui.WizardPanel();
        messageLabel = new JLabel();
        optionsPanel = new com.uvc.ui.WizardPanel();
        removeCategoryButton = new com.uvc.ui.StyledRadioButton();
        deleteContactButton = new com.uvc.ui.StyledRadioButton();

        setTitle(messages.getString("DeleteTagOrContactDialogTitle"));

        mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        mainPanel.setLayout(new BorderLayout(0, 10));

        mainPanel.add(messageLabel, BorderLayout.NORTH);

        optionsPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

        // Both buttons share choiceGroup, so at most one can be selected at a time.
        choiceGroup.add(removeCategoryButton);
        // This preselection matches the initial value 0 of choice.
        removeCategoryButton.setSelected(true);
        removeCategoryButton.setText(messages.getString("Remove_Category"));
        optionsPanel.add(removeCategoryButton);

        choiceGroup.add(deleteContactButton);
        deleteContactButton.setText(messages.getString("Delete_Contact"));
        optionsPanel.add(deleteContactButton);

        mainPanel.add(optionsPanel, BorderLayout.CENTER);

        getContentPane().add(mainPanel, BorderLayout.CENTER);
    }

    @Override
    public boolean confirm() {
        setCompleted(true);
        // Reset on every call, so a second confirm with the first button selected gives 0 again;
        // if deleteContactButton is selected, the result is 1.
        choice = 0;
        if (deleteContactButton.isSelected()) {
            choice = 1;
        }

        closeDialog();
        return true;
    }
}
