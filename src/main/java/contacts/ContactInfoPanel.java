/*
 * Edits a contact's phone numbers, extensions, country code, web pages and address, reading from
 * and writing back to data held by the parent ContactDetailPanel. Components are built lazily:
 * until a componentShown event finds the panel showing, only the panel itself exists. At that
 * point the layout, the phone fields and the AddressPanel are created and loadContact fills them.
 * Before the build, setters touch only the parent's data or a pending flag, and saveContact
 * reports no changes. saveContact compares each field with the parent's data, marks changed ones
 * dirty and returns a change count whose rules depend on the parent's inEditMode flag.
 */
package contacts;

import com.uvc.theme.PanelBorders;
import com.uvc.ui.LabelStyle;
import com.uvc.ui.LimitedDocument;
import com.uvc.ui.PhoneNumberField;
import com.uvc.ui.SeparatorLine;
import com.uvc.ui.SimpleTextField;
import com.uvc.ui.StyledLabel;
import com.uvc.ui.WizardPanel;
import com.uvc.utils.LocaleUtils;
import labels.AddressFormat;
import common.widgets.PhoneTemplateButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.JTextField;

class ContactInfoPanel extends WizardPanel implements ComponentListener {
   /**
    * Owner of the edited data: sourceData, addressData, contactRecord, userPreferences and
    * inEditMode are all read through it.
    */
   private final ContactDetailPanel parent;
   /**
    * Created in initializeOnShow and null until then, so each use is guarded by initialized or
    * happens after the build.
    */
   private AddressPanel editor;
   /**
    * Set once, just before the components are built, and decides whether the methods below touch
    * components or only the parent's data.
    */
   private boolean initialized = false;
   /**
    * Holds a mailing-address choice made before the editor exists; initializeOnShow passes it on
    * when it creates the editor.
    */
   private boolean mailingAddress = false;
   private final ResourceBundle localeBundle = AddressFormat.getBundle("Resources/Contact/LocaleInfo");
   private SimpleTextField countryCodeField;
   private PhoneNumberField phoneField;
   private PhoneNumberField phone2Field;
   private PhoneNumberField faxField;
   private JLabel countryCodeLabel;
   private JLabel faxLabel;
   private JLabel businessLabel;
   private JLabel web2Label;
   private JLabel webLabel;
   private JPanel leftPanel;
   private JPanel bottomPanel;
   private JPanel webPanel;
   private JLabel phone2Label;
   private JTextField phoneExtField;
   private JTextField phoneExt2Field;
   private JLabel phoneLabel;
   private JPanel phonePanel;
   private JButton templateButton;
   private JSeparator separator;
   private JTextField webField;
   private JTextField web2Field;

   ContactInfoPanel(ContactDetailPanel parent) {
      this.parent = parent;
      this.setPreferredSize(new Dimension(400, 200));
      // Listening to its own component events lets componentShown trigger the deferred build.
      this.addComponentListener(this);
   }

   boolean isComplete() {
      if (!this.initialized) {
         return true;
      } else {
         return true;
      }
   }

   void setMailingAddress(boolean mailing) {
      this.mailingAddress = mailing;
      if (this.initialized) {
         // After the build the editor holds the live value, so the stored flag is set too but only
         // the editor's state is read later.
         this.editor.setMailingAddress(mailing);
      }

   }

   boolean isMailingAddress() {
      // Before the build the stored flag answers; afterwards the editor does, so a change made
      // inside the editor shows up here.
      return !this.initialized ? this.mailingAddress : this.editor.isMailingAddress();
   }

   /**
    * The value goes into the parent's data first, so it is kept even if the panel was never shown:
    * 36 sets the record's company, 42 phone, 45 fax, 48 email, 49 the second web page in
    * addressData, 51 url. Any other id changes nothing.
    */
   void setFieldValue(int fieldId, String value) {
      if (fieldId == 36) {
         this.parent.contactRecord.company = value;
      } else if (fieldId == 42) {
         this.parent.sourceData.phone = value;
      } else if (fieldId == 45) {
         this.parent.sourceData.fax = value;
      } else if (fieldId == 48) {
         this.parent.sourceData.email = value;
      } else if (fieldId == 49) {
         this.parent.addressData.webPage2 = value;
      } else if (fieldId == 51) {
         this.parent.sourceData.url = value;
      }

      // The fields only exist once the panel has been shown.
      if (!this.initialized) {
         return;
      }

      // Only phone, fax and the two web fields are mirrored in components; ids 36 and 48 have no
      // field on this panel.
      switch(fieldId) {
         case 42:
            this.phoneField.setValue(value);
            break;
         case 45:
            this.faxField.setValue(value);
            break;
         case 49:
            this.web2Field.setText(value);
            break;
         case 51:
            this.webField.setText(value);
      }

   }

   /**
    * Needs the build to have happened, since the editor and fields are used directly;
    * initializeOnShow calls it right after creating them.
    */
   void loadContact() {
      this.editor.loadAddress(this.parent.sourceData);
      int template = this.parent.sourceData.phoneTemplate;
      // A stored template that the button rejects for the stored phone is replaced by the default
      // template before it is shown.
      if (((PhoneTemplateButton)this.templateButton).isTemplateInvalid(template, this.parent.sourceData.phone)) {
         template = PhoneTemplateButton.getDefaultTemplate();
      }

      ((PhoneTemplateButton)this.templateButton).setTemplate(template);
      // Null or empty stored values leave the fields as they are instead of writing blanks into
      // them.
      if (this.parent.sourceData.phoneCountryCode != null && this.parent.sourceData.phoneCountryCode.length() > 0) {
         this.countryCodeField.setText(this.parent.sourceData.phoneCountryCode);
      }

      if (this.parent.sourceData.phone != null && this.parent.sourceData.phone.length() > 0) {
         this.phoneField.setValue(this.parent.sourceData.phone);
      }

      if (this.parent.sourceData.phone2 != null && this.parent.sourceData.phone2.length() > 0) {
         this.phone2Field.setValue(this.parent.sourceData.phone2);
      }

      if (this.parent.sourceData.fax != null && this.parent.sourceData.fax.length() > 0) {
         this.faxField.setValue(this.parent.sourceData.fax);
      }

      // Extensions are trimmed and the trimmed value is written back, so saveContact's text
      // comparison sees no change from spaces alone. For example, a stored "12 " is shown as "12",
      // and saving "12" then equals the stored value and counts nothing. Both extensions must be
      // non-null here.
      this.parent.sourceData.phoneExtension = this.parent.sourceData.phoneExtension.trim();
      this.parent.sourceData.phone2Extension = this.parent.sourceData.phone2Extension.trim();
      this.phoneExtField.setText(this.parent.sourceData.phoneExtension);
      this.phoneExt2Field.setText(this.parent.sourceData.phone2Extension);
      this.webField.setText(this.parent.sourceData.url);
      this.web2Field.setText(this.parent.addressData.webPage2);
      // Defaults go to the editor after loadAddress. The default country code only fills an empty
      // field, so a stored code always wins.
      this.editor.setDefaults(this.parent.userPreferences.defaultCountry, this.parent.userPreferences.defaultProvince);
      if (this.countryCodeField.getText().length() == 0) {
         this.countryCodeField.setText(this.parent.userPreferences.defaultCountryCode);
      }

   }

   // Writes the edited values back and returns the number of counted changes.
   int saveContact() {
      // Before the build nothing can have been edited, so 0 is returned and the parent's data is
      // left as it is.
      if (!this.initialized) {
         return 0;
      } else {
         // The address subpanel adds its own count first; each field below adds at most one.
         int changes = this.editor.saveAddress(this.parent.sourceData, this.parent.inEditMode);
         String value = this.countryCodeField.getText();
         if (!value.equals(this.parent.sourceData.phoneCountryCode)) {
            this.parent.sourceData.phoneCountryCode = value;
            this.parent.sourceData.setFieldDirty("PhoneCountryCode", true);
            // A changed country code counts in edit mode; outside it, it counts only when it
            // differs from the user's default, so keeping the prefilled default adds nothing.
            if (this.parent.inEditMode || !value.equals(this.parent.userPreferences.defaultCountryCode)) {
               changes++;
            }
         }

         value = this.phoneField.getValue(true);
         // A phone counts as changed when the field yields null over a non-empty stored value, or
         // a value that differs from the stored one; null over a null or empty stored value is no
         // change.
         if (value == null && this.parent.sourceData.phone != null && this.parent.sourceData.phone.length() > 0 || value != null && !value.equals(this.parent.sourceData.phone)) {
            this.parent.sourceData.phone = value;
            this.parent.sourceData.setFieldDirty("Phone", true);
            // Outside edit mode every change counts; in edit mode only a non-empty new value does.
            // Example in edit mode: "555" replaced by "556" adds 1, while null over "555" sets
            // phone to null, marks Phone dirty and adds 0.
            if (!this.parent.inEditMode || value != null && value.length() > 0) {
               changes++;
            }
         }

         value = this.phone2Field.getValue(true);
         if (value == null && this.parent.sourceData.phone2 != null && this.parent.sourceData.phone2.length() > 0 || value != null && !value.equals(this.parent.sourceData.phone2)) {
            this.parent.sourceData.phone2 = value;
            this.parent.sourceData.setFieldDirty("Phone2", true);
            if (!this.parent.inEditMode || value != null && value.length() > 0) {
               changes++;
            }
         }

         // Extensions and web pages are compared as plain text and follow the same counting rule
         // as the phones.
         String valueStr = this.phoneExtField.getText();
         if (!valueStr.equals(this.parent.sourceData.phoneExtension)) {
            this.parent.sourceData.phoneExtension = valueStr;
            this.parent.sourceData.setFieldDirty("PhoneExt", true);
            if (!this.parent.inEditMode || valueStr.length() > 0) {
               changes++;
            }
         }

         valueStr = this.phoneExt2Field.getText();
         if (!valueStr.equals(this.parent.sourceData.phone2Extension)) {
            this.parent.sourceData.phone2Extension = valueStr;
            this.parent.sourceData.setFieldDirty("PhoneExt2", true);
            if (!this.parent.inEditMode || valueStr.length() > 0) {
               changes++;
            }
         }

         // Fax follows the same null-aware comparison and counting as the two phones.
         value = this.faxField.getValue(true);
         if (value == null && this.parent.sourceData.fax != null && this.parent.sourceData.fax.length() > 0 || value != null && !value.equals(this.parent.sourceData.fax)) {
            this.parent.sourceData.fax = value;
            this.parent.sourceData.setFieldDirty("Fax", true);
            if (!this.parent.inEditMode || value != null && value.length() > 0) {
               changes++;
            }
         }

         valueStr = this.webField.getText();
         if (!valueStr.equals(this.parent.sourceData.url)) {
            this.parent.sourceData.url = valueStr;
            this.parent.sourceData.setFieldDirty("URL", true);
            if (!this.parent.inEditMode || valueStr.length() > 0) {
               changes++;
            }
         }

         valueStr = this.web2Field.getText();
         // The second web page lives in addressData, not sourceData, and is marked dirty there
         // under URL2.
         if (!valueStr.equals(this.parent.addressData.webPage2)) {
            this.parent.addressData.webPage2 = valueStr;
            this.parent.addressData.setFieldDirty("URL2", true);
            if (!this.parent.inEditMode || valueStr.length() > 0) {
               changes++;
            }
         }

         int tmpl = ((PhoneTemplateButton)this.templateButton).getTemplate();
         // In edit mode the template is always written and marked dirty but never counted; outside
         // edit mode it is written and counted only when it differs.
         if (this.parent.inEditMode || this.parent.sourceData.phoneTemplate != tmpl) {
            this.parent.sourceData.phoneTemplate = tmpl;
            this.parent.sourceData.setFieldDirty("PhoneTemplate", true);
            if (!this.parent.inEditMode) {
               changes++;
            }
         }

         return changes;
      }
   }

   /**
    * Creates the labels, extension fields, template button and web panel, and places them in
    * GridBagLayouts; the number fields and the address editor are added later by initializeOnShow.
    * The numeric values are GridBagConstraints constants: fill 1 is BOTH and 2 HORIZONTAL, anchor
    * 10 is CENTER, 17 WEST, 18 NORTHWEST and 21 LINE_START, and gridwidth 0 is REMAINDER.
    */
   private void buildLayout() {
      this.leftPanel = new WizardPanel();
      this.phonePanel = new WizardPanel();
      this.phoneLabel = new JLabel();
      this.faxLabel = new JLabel();
      this.phoneExtField = new SimpleTextField(50);
      this.templateButton = new PhoneTemplateButton();
      this.phone2Label = new JLabel();
      this.phoneExt2Field = new SimpleTextField(50);
      this.countryCodeLabel = new JLabel();
      this.bottomPanel = new WizardPanel();
      this.businessLabel = new StyledLabel(LabelStyle.HEADER);
      this.separator = new SeparatorLine();
      this.webPanel = new WizardPanel();
      this.webField = new SimpleTextField();
      this.webLabel = new JLabel();
      this.web2Label = new JLabel();
      this.web2Field = new SimpleTextField();
      this.setLayout(new GridBagLayout());
      this.leftPanel.setLayout(new BorderLayout());
      // leftPanel, which later holds the address editor, spans columns 0 to 3 and rows 2 to 6 of
      // this panel.
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 2;
      gridBagConstraints1.gridwidth = 4;
      gridBagConstraints1.gridheight = 5;
      gridBagConstraints1.fill = 1;
      gridBagConstraints1.anchor = 18;
      gridBagConstraints1.weightx = 0.5;
      gridBagConstraints1.insets = new Insets(15, 10, 0, 0);
      this.add(this.leftPanel, gridBagConstraints1);
      // Inside phonePanel the labels sit in column 1, the number fields (added later) in column 4
      // and the extensions in column 5. Rows are 1 country code, 2 phone, 3 phone 2, 4 fax and 5
      // the template button.
      this.phonePanel.setLayout(new GridBagLayout());
      this.phoneLabel.setText(this.localeBundle.getString("Phone:"));
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 1;
      gridBagConstraints1.gridy = 2;
      gridBagConstraints1.anchor = 21;
      gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
      this.phonePanel.add(this.phoneLabel, gridBagConstraints1);
      this.faxLabel.setText(this.localeBundle.getString("Fax:"));
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 1;
      gridBagConstraints1.gridy = 4;
      gridBagConstraints1.anchor = 21;
      gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
      this.phonePanel.add(this.faxLabel, gridBagConstraints1);
      this.phoneExtField.setColumns(4);
      this.phoneExtField.setDocument(new LimitedDocument(7, false));
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 5;
      gridBagConstraints1.gridy = 2;
      gridBagConstraints1.fill = 1;
      gridBagConstraints1.anchor = 21;
      gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
      this.phonePanel.add(this.phoneExtField, gridBagConstraints1);
      this.templateButton.setToolTipText(this.localeBundle.getString("Phone_Template"));
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 4;
      gridBagConstraints1.gridy = 5;
      gridBagConstraints1.gridwidth = 0;
      gridBagConstraints1.anchor = 21;
      gridBagConstraints1.insets = new Insets(2, 10, 0, 0);
      this.phonePanel.add(this.templateButton, gridBagConstraints1);
      this.phone2Label.setText(this.localeBundle.getString("Phone_2:"));
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 1;
      gridBagConstraints1.gridy = 3;
      gridBagConstraints1.anchor = 21;
      gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
      this.phonePanel.add(this.phone2Label, gridBagConstraints1);
      this.phoneExt2Field.setColumns(4);
      this.phoneExt2Field.setDocument(new LimitedDocument(7, false));
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 5;
      gridBagConstraints1.gridy = 3;
      gridBagConstraints1.fill = 1;
      gridBagConstraints1.anchor = 21;
      gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
      this.phonePanel.add(this.phoneExt2Field, gridBagConstraints1);
      this.countryCodeLabel.setText(LocaleUtils.getString("Resources/LocaleInfo", "Country_Code:"));
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 1;
      gridBagConstraints1.gridy = 1;
      gridBagConstraints1.anchor = 21;
      this.phonePanel.add(this.countryCodeLabel, gridBagConstraints1);
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 5;
      gridBagConstraints1.gridy = 2;
      gridBagConstraints1.gridwidth = 0;
      gridBagConstraints1.gridheight = 3;
      gridBagConstraints1.anchor = 18;
      gridBagConstraints1.weightx = 0.5;
      gridBagConstraints1.insets = new Insets(15, 30, 0, 10);
      // phonePanel starts at column 5, right of leftPanel, and takes the rest of the row.
      this.add(this.phonePanel, gridBagConstraints1);
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 11;
      gridBagConstraints1.gridwidth = 0;
      gridBagConstraints1.fill = 1;
      gridBagConstraints1.weighty = 1.0D;
      // bottomPanel sits at row 11 with weighty 1.0, so it takes the spare vertical space and
      // keeps the rows above it packed toward the top.
      this.add(this.bottomPanel, gridBagConstraints1);
      this.businessLabel.setText(this.localeBundle.getString("Business"));
      this.businessLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.gridwidth = 0;
      gridBagConstraints1.anchor = 21;
      gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
      // Row 0 holds the header label and row 1 the separator; webPanel goes at row 8, below the
      // address and phone blocks.
      this.add(this.businessLabel, gridBagConstraints1);
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 1;
      gridBagConstraints1.gridwidth = 0;
      gridBagConstraints1.fill = 2;
      gridBagConstraints1.insets = new Insets(10, 10, 0, 10);
      this.add(this.separator, gridBagConstraints1);
      this.webPanel.setBorder(PanelBorders.defaultBorder());
      this.webPanel.setLayout(new GridBagLayout());
      this.webField.setColumns(1);
      this.webField.setDocument(new LimitedDocument(255, false));
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 3;
      gridBagConstraints1.gridy = 2;
      gridBagConstraints1.gridwidth = 0;
      gridBagConstraints1.fill = 2;
      gridBagConstraints1.weightx = 1.0D;
      gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
      this.webPanel.add(this.webField, gridBagConstraints1);
      this.webLabel.setLabelFor(this.webField);
      this.webLabel.setText(this.localeBundle.getString("Web-page:"));
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 1;
      gridBagConstraints1.gridy = 2;
      gridBagConstraints1.gridwidth = 2;
      gridBagConstraints1.fill = 1;
      gridBagConstraints1.insets = new Insets(10, 0, 0, 0);
      this.webPanel.add(this.webLabel, gridBagConstraints1);
      this.web2Label.setText(this.localeBundle.getString("Web-page2:"));
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 1;
      gridBagConstraints1.gridy = 3;
      gridBagConstraints1.gridwidth = 2;
      gridBagConstraints1.fill = 1;
      gridBagConstraints1.insets = new Insets(10, 0, 0, 0);
      this.webPanel.add(this.web2Label, gridBagConstraints1);
      this.web2Field.setColumns(1);
      this.web2Field.setDocument(new LimitedDocument(255, false));
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 3;
      gridBagConstraints1.gridy = 3;
      gridBagConstraints1.gridwidth = 0;
      gridBagConstraints1.fill = 2;
      gridBagConstraints1.weightx = 1.0D;
      gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
      this.webPanel.add(this.web2Field, gridBagConstraints1);
      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 8;
      gridBagConstraints1.gridwidth = 0;
      gridBagConstraints1.fill = 2;
      gridBagConstraints1.anchor = 17;
      gridBagConstraints1.insets = new Insets(20, 10, 0, 10);
      this.add(this.webPanel, gridBagConstraints1);
   }

   // Builds the components lazily the first time the panel becomes visible.
   private void initializeOnShow() {
      // Builds only once and only while actually showing; a componentShown while not showing
      // leaves the panel unbuilt until the next one.
      if (!this.initialized && this.isShowing()) {
         // Set before building, so any later call skips the whole block.
         this.initialized = true;
         this.buildLayout();
         // The country code and number fields are created here rather than in buildLayout, and
         // placed in column 4 of phonePanel beside their labels.
         this.countryCodeField = new SimpleTextField(50);
         GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
         gridBagConstraints1.gridx = 4;
         gridBagConstraints1.gridy = 1;
         gridBagConstraints1.fill = 0;
         gridBagConstraints1.anchor = 21;
         gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
         this.phonePanel.add(this.countryCodeField, gridBagConstraints1);
         this.phoneField = new PhoneNumberField();
         gridBagConstraints1 = new GridBagConstraints();
         gridBagConstraints1.gridx = 4;
         gridBagConstraints1.gridy = 2;
         gridBagConstraints1.fill = 2;
         gridBagConstraints1.anchor = 10;
         gridBagConstraints1.insets = new Insets(5, 10, 0, 0);
         this.phonePanel.add(this.phoneField, gridBagConstraints1);
         this.phone2Field = new PhoneNumberField();
         gridBagConstraints1 = new GridBagConstraints();
         gridBagConstraints1.gridx = 4;
         gridBagConstraints1.gridy = 3;
         gridBagConstraints1.fill = 2;
         gridBagConstraints1.anchor = 10;
         gridBagConstraints1.insets = new Insets(5, 10, 0, 0);
         this.phonePanel.add(this.phone2Field, gridBagConstraints1);
         this.faxField = new PhoneNumberField();
         gridBagConstraints1 = new GridBagConstraints();
         gridBagConstraints1.gridx = 4;
         gridBagConstraints1.gridy = 4;
         gridBagConstraints1.fill = 2;
         gridBagConstraints1.anchor = 10;
         gridBagConstraints1.insets = new Insets(5, 10, 0, 0);
         this.phonePanel.add(this.faxField, gridBagConstraints1);
         this.countryCodeField.setColumns(4);
         this.phoneField.setColumns(10);
         this.phone2Field.setColumns(10);
         this.faxField.setColumns(10);
         this.countryCodeLabel.setLabelFor(this.countryCodeField);
         this.phoneLabel.setLabelFor(this.phoneField);
         this.phone2Label.setLabelFor(this.phone2Field);
         this.faxLabel.setLabelFor(this.faxField);
         this.countryCodeField.setDocument(new LimitedDocument(5, true));
         ((PhoneTemplateButton)this.templateButton).setPhoneFields(this.phoneField, this.phone2Field, this.faxField, this.parent.userPreferences.defaultPhoneTemplate);
         this.editor = new AddressPanel(this);
         this.editor.setMailingAddress(this.mailingAddress);
         this.leftPanel.add(this.editor, BorderLayout.CENTER);
         // Orientation is applied after all children exist so each takes the parent's direction,
         // and validate lays out the components added to an already showing container.
         this.applyComponentOrientation(this.parent.getComponentOrientation());
         this.validate();
         // Loading comes last, once every field it writes to exists.
         this.loadContact();
         this.editor.requestFocusInWindow();
      }
   }

   @Override
   public void componentHidden(ComponentEvent e) {
   }

   @Override
   public void componentMoved(ComponentEvent e) {
   }

   @Override
   public void componentResized(ComponentEvent e) {
   }

   @Override
   public void componentShown(ComponentEvent e) {
      // The only trigger for the lazy build; the other listener methods do nothing.
      this.initializeOnShow();
   }
}
