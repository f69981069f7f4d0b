/*
 * Edits the home address and phone numbers of the contact held by the owning ContactDetailPanel,
 * building its widgets lazily the first time componentShown fires while the panel is showing.
 * Until then, setMailingAddress and setPhoneValue keep values in a field or directly in
 * owner.contactMeta, and saveFields does nothing. Afterwards, the same calls also reach the
 * AddressPanel and the phone fields. loadFields copies owner.contactMeta into the widgets, falling
 * back to owner.userPreferences defaults. saveFields copies changes back, marks each changed field
 * dirty and returns how many changes count, by rules that depend on owner.inEditMode.
 */
package contacts;

import com.uvc.ui.LabelStyle;
import com.uvc.ui.LimitedDocument;
import com.uvc.ui.LineSeparator;
import com.uvc.ui.PhoneField;
import com.uvc.ui.SectionLabel;
import com.uvc.ui.SimpleTextField;
import com.uvc.ui.WizardPanel;
import com.uvc.utils.LocaleUtils;
import common.widgets.PhoneTemplateButton;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

class ContactPhonePanel extends WizardPanel implements ComponentListener
{
    private final ContactDetailPanel owner;
    private AddressPanel editor;
    /**
     * Set once the widgets exist. Every method that touches editor or the fields checks it first,
     * except loadFields, which only initializeOnShow calls after building them.
     */
    private boolean initialized = false;
    /**
     * Holds the mailing-address choice until editor exists; initializeOnShow passes it on, and
     * from then on editor owns the value.
     */
    private boolean mailingAddress = false;
    private final ResourceBundle localeInfo = labels.AddressFormat.getBundle("Resources/Contact/LocaleInfo");
    private SimpleTextField countryCodeField;
    private PhoneField phoneField;
    private PhoneField phone2Field;
    private PhoneField faxField;
    private JLabel countryCodeLabel;
    private JLabel faxLabel;
    private JLabel homeLabel;
    private JPanel editorPanel;
    private JPanel spacerPanel;
    private JLabel phone2Label;
    private JLabel phoneLabel;
    private JPanel phoneFieldsPanel;
    private JButton templateButton;
    private JSeparator separator;

    /**
     * Only sizes the panel and starts listening for it being shown; no child widgets exist yet.
     */
    ContactPhonePanel(ContactDetailPanel contactDetailPanel)
    {
        owner = contactDetailPanel;
        setPreferredSize(new Dimension(400, 200));
        addComponentListener(this);
    }

    boolean isInputValid()
    {
        if (!initialized)
            return true;
        return true;
    }

    void setMailingAddress(boolean b)
    {
        mailingAddress = b;
        if (initialized)
            editor.setMailingAddress(b);
    }

    /**
     * Before the panel is built it returns the stored flag; afterwards it asks the editor.
     */
    boolean isMailingAddress()
    {
        if (!initialized)
            return mailingAddress;
        else
            return editor.isMailingAddress();
    }

    /**
     * Writes the value into owner.contactMeta whether or not the panel is built: code 41 sets
     * phone, 44 sets fax and 47 sets email. Any other code is ignored. Once the panel is built,
     * codes 41 and 44 also update their fields; email has no field on this panel.
     */
    void setPhoneValue(int i, String s)
    {
        if (i == 41)
            owner.contactMeta.phone = s;
        else if (i == 44)
            owner.contactMeta.fax = s;
        else if (i == 47)
            owner.contactMeta.email = s;
        if (!initialized)
            return;
        if (i == 41)
            phoneField.setValue(s);
        else if (i == 44)
            faxField.setValue(s);
    }

    /**
     * Requires initializeOnShow to have created editor and all fields. Only non-empty stored
     * values are written, so an empty stored value leaves its field as it was. The country code
     * takes the user's default when the field is still empty afterwards.
     */
    void loadFields()
    {
        editor.loadAddress(owner.contactMeta);
        int i = owner.contactMeta.phoneTemplate;
        // If PhoneTemplateButton judges the stored template invalid for the stored phone, the
        // default template replaces it before being applied.
        if (((PhoneTemplateButton) templateButton).isTemplateInvalid(i, owner.contactMeta.phone))
            i = PhoneTemplateButton.getDefaultTemplate();
        ((PhoneTemplateButton) templateButton).setTemplate(i);
        if (owner.contactMeta.phoneCountryCode != null && owner.contactMeta.phoneCountryCode.length() > 0)
            countryCodeField.setText(owner.contactMeta.phoneCountryCode);
        if (owner.contactMeta.phone != null && owner.contactMeta.phone.length() > 0)
            phoneField.setValue(owner.contactMeta.phone);
        if (owner.contactMeta.phone2 != null && owner.contactMeta.phone2.length() > 0)
            phone2Field.setValue(owner.contactMeta.phone2);
        if (owner.contactMeta.fax != null && owner.contactMeta.fax.length() > 0)
            faxField.setValue(owner.contactMeta.fax);
        editor.setDefaults(owner.userPreferences.defaultCountry, owner.userPreferences.defaultProvince);
        if (countryCodeField.getText().length() == 0)
            countryCodeField.setText(owner.userPreferences.defaultCountryCode);
    }

    /**
     * Returns 0 without touching owner.contactMeta when the panel was never shown. Otherwise the
     * count starts with what editor.saveAddress reports and adds one per counted change. A change
     * is still stored and marked dirty even when it is not counted.
     */
    int saveFields()
    {
        if (!initialized)
            return 0;
        int i = 0;
        i += editor.saveAddress(owner.contactMeta, owner.inEditMode);
        String s = countryCodeField.getText();
        if (!s.equals(owner.contactMeta.phoneCountryCode))
        {
            owner.contactMeta.phoneCountryCode = s;
            owner.contactMeta.setFieldDirty("PhoneCountryCode", true);
            // A new contact that keeps the default country code is stored but not counted. With
            // default "1" and phoneCountryCode null, "1" differs from null, so it is saved and
            // marked dirty. Yet i stays unchanged, because inEditMode is false and the text equals
            // the default.
            if (owner.inEditMode || !s.equals(owner.userPreferences.defaultCountryCode))
                i++;
        }
        s = phoneField.getValue(true);
        // A change is either a non-null value that differs from the stored one, or null where a
        // non-empty value was stored. Outside edit mode every change counts, so typing 555-1234
        // into a new contact's empty phone adds 1. In edit mode, a change to an empty or null
        // value is saved but not counted.
        if ((s == null && owner.contactMeta.phone != null && owner.contactMeta.phone.length() > 0) || (s != null && !s.equals(owner.contactMeta.phone)))
        {
            owner.contactMeta.phone = s;
            owner.contactMeta.setFieldDirty("Phone", true);
            if (!owner.inEditMode || (s != null && s.length() > 0))
                i++;
        }
        s = phone2Field.getValue(true);
        // Phone 2 and fax follow the same change and counting rule as the home phone.
        if ((s == null && owner.contactMeta.phone2 != null && owner.contactMeta.phone2.length() > 0) || (s != null && !s.equals(owner.contactMeta.phone2)))
        {
            owner.contactMeta.phone2 = s;
            owner.contactMeta.setFieldDirty("Phone2", true);
            if (!owner.inEditMode || (s != null && s.length() > 0))
                i++;
        }
        s = faxField.getValue(true);
        if ((s == null && owner.contactMeta.fax != null && owner.contactMeta.fax.length() > 0) || (s != null && !s.equals(owner.contactMeta.fax)))
        {
            owner.contactMeta.fax = s;
            owner.contactMeta.setFieldDirty("Fax", true);
            if (!owner.inEditMode || (s != null && s.length() > 0))
                i++;
        }
        int j = ((PhoneTemplateButton) templateButton).getTemplate();
        // In edit mode the template is always rewritten and marked dirty but never counted.
        // Otherwise it is saved and counted only when it differs from the stored template.
        if (owner.inEditMode || owner.contactMeta.phoneTemplate != j)
        {
            owner.contactMeta.phoneTemplate = j;
            owner.contactMeta.setFieldDirty("PhoneTemplate", true);
            if (!owner.inEditMode)
                i++;
        }
        return i;
    }

    /**
     * Creates the static parts of the grid. The Home heading goes in row 0 and the rule in row 1.
     * The address editor host spans columns 0 and 1 of rows 2 and 3, and the phone block sits in
     * column 2. A spacer in row 5 takes the spare height through its weighty of 1. Inside the
     * phone block, the labels for country code, phone, phone 2 and fax sit in column 1, rows 1 to
     * 4, and the template button sits in row 5.
     */
    private void buildLayout()
    {
        editorPanel = new WizardPanel();
        phoneFieldsPanel = new WizardPanel();
        phoneLabel = new JLabel();
        faxLabel = new JLabel();
        templateButton = new PhoneTemplateButton();
        phone2Label = new JLabel();
        countryCodeLabel = new JLabel();
        spacerPanel = new WizardPanel();
        homeLabel = new SectionLabel(LabelStyle.HEADING);
        separator = new LineSeparator(5);
        setLayout(new java.awt.GridBagLayout());
        editorPanel.setLayout(new javax.swing.BoxLayout(editorPanel, javax.swing.BoxLayout.LINE_AXIS));
        java.awt.GridBagConstraints gridBagConstraints;
{
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.gridheight = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.insets = new java.awt.Insets(15, 10, 0, 0);
    add(editorPanel, gridBagConstraints);
}

        phoneFieldsPanel.setLayout(new java.awt.GridBagLayout());
        phoneLabel.setText(localeInfo.getString("Home_Phone:"));
{
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
    phoneFieldsPanel.add(phoneLabel, gridBagConstraints);
}

        faxLabel.setText(localeInfo.getString("Fax:"));
{
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
    phoneFieldsPanel.add(faxLabel, gridBagConstraints);
}

        templateButton.setToolTipText(localeInfo.getString("Phone_Template"));
{
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(2, 10, 0, 0);
    phoneFieldsPanel.add(templateButton, gridBagConstraints);
}

        phone2Label.setText(localeInfo.getString("Phone_2:"));
{
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
    phoneFieldsPanel.add(phone2Label, gridBagConstraints);
}

        countryCodeLabel.setText(LocaleUtils.getString("Resources/LocaleInfo", "Country_Code:"));
{
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    phoneFieldsPanel.add(countryCodeLabel, gridBagConstraints);
}

{
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.insets = new java.awt.Insets(15, 30, 0, 10);
    add(phoneFieldsPanel, gridBagConstraints);
}

{
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weighty = 1.0;
    add(spacerPanel, gridBagConstraints);
}

        homeLabel.setText(localeInfo.getString("Home"));
        homeLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
{
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
    add(homeLabel, gridBagConstraints);
}

{
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
    add(separator, gridBagConstraints);
}
    }

    // Components are built lazily the first time the panel becomes visible.
    private void initializeOnShow()
    {
        // Does nothing once built, or while the panel is not showing, so an early componentShown
        // leaves the build to a later call.
        if (initialized || !isShowing())
            return;
        initialized = true;
        buildLayout();
        // The input fields go into column 4 of the phone block, in the same rows 1 to 4 as the
        // labels buildLayout placed in column 1.
        countryCodeField = new SimpleTextField(50);
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        phoneFieldsPanel.add(countryCodeField, gridBagConstraints);

        phoneField = new PhoneField();
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.CENTER;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
        phoneFieldsPanel.add(phoneField, gridBagConstraints);

        phone2Field = new PhoneField();
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.CENTER;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
        phoneFieldsPanel.add(phone2Field, gridBagConstraints);

        faxField = new PhoneField();
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.CENTER;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
        phoneFieldsPanel.add(faxField, gridBagConstraints);
        // Column counts set preferred widths: four characters for the country code and ten for
        // each number.
        countryCodeField.setColumns(4);
        phoneField.setColumns(10);
        phone2Field.setColumns(10);
        faxField.setColumns(10);
        countryCodeLabel.setLabelFor(countryCodeField);
        phoneLabel.setLabelFor(phoneField);
        phone2Label.setLabelFor(phone2Field);
        faxLabel.setLabelFor(faxField);
        countryCodeField.setDocument(new LimitedDocument(5, true));
        ((PhoneTemplateButton) templateButton).setPhoneFields(phoneField, phone2Field, faxField, owner.userPreferences.defaultPhoneTemplate);
        // The editor is created only now and receives the mailing-address flag stored while the
        // panel was unbuilt.
        editor = new AddressPanel(this);
        editor.setMailingAddress(mailingAddress);
        editorPanel.add(editor);
        // Children added after construction take the owner's orientation, so they lay out in the
        // same direction as the rest of the detail panel.
        applyComponentOrientation(owner.getComponentOrientation());
        // Lays out the new children before loadFields fills them; loadFields must come after
        // editor and every field exist.
        validate();
        loadFields();
        editor.requestFocusInWindow();
    }

    public void componentHidden(ComponentEvent componentevent)
    {
    }

    public void componentMoved(ComponentEvent componentevent)
    {
    }

    public void componentResized(ComponentEvent componentevent)
    {
    }

    /**
     * This is the only trigger for the lazy build; the other ComponentListener callbacks are
     * empty.
     */
    public void componentShown(ComponentEvent componentevent)
    {
        initializeOnShow();
    }
}
