/*
 * Provides the main editing tab for a contact record. It holds the name, title, company, birthday,
 * up to six email rows, phone numbers, display checkboxes, photo, rich-text notes and attachments.
 * loadContact copies the parent detail panel's records (contactRecord, addressData, contactMeta,
 * sourceData, contactQuery, contactData) into the widgets. validateInput checks emails, the
 * birthday and the review date. applyChanges writes widget values back into those same records,
 * marks each changed field dirty and returns a count of changes. All record state is shared with
 * the ContactDetailPanel parent, which this panel calls back for title updates, tab visibility and
 * owner reloading. Email rows are created on demand and counted by lastEmailIndex.
 */
package contacts;

import shared.AttachmentPanel;
import common.ContactSettings;
import common.ServiceProfile;
import model.data.AddressRecord;
import shared.records.ContactQuery;

import com.uvc.data.UserInfoData;
import com.uvc.validation.EmailValidator;
import com.uvc.ui.CheckBox;
import com.uvc.ui.DatePicker;
import com.uvc.ui.LimitedDocument;
import com.uvc.ui.MessageDialogs;
import com.uvc.ui.PhoneField;
import com.uvc.ui.ResizableSplitPane;
import com.uvc.ui.RichTextEditor;
import com.uvc.ui.SectionHeader;
import com.uvc.ui.SimpleTextField;
import com.uvc.ui.SizeSlider;
import com.uvc.ui.StringComboBox;
import com.uvc.ui.StringComboModel;
import com.uvc.ui.ThemedPanel;
import com.uvc.ui.ThemedScrollPane;
import com.uvc.ui.WizardPanel;
import com.uvc.ui.widgets.EmailTypeComboBox;
import com.uvc.ui.IconButton;
import com.uvc.ui.widgets.IconType;
import com.uvc.ui.widgets.PhotoPanel;
import com.uvc.ui.editor.RichTextEditorKit;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;
import com.uvc.utils.UVCLogger;

import common.widgets.PhoneTemplateButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Serves as its own listener for the combos, checkboxes, buttons and the first and last name
 * documents, and routes action events by their action command strings.
 */
class ContactEditPanel extends WizardPanel
  implements ActionListener, DocumentListener {

  /**
   * Detail panel whose records, preferences and scroll pane this panel reads and writes; the
   * constructor dereferences it, so it must be non-null.
   */
  private final ContactDetailPanel parent;

  /**
   * Bundle for the contact-specific labels, messages and email type names.
   */
  private final ResourceBundle contactLocale = labels.AddressFormat.getBundle(
       "Resources/Contact/LocaleInfo");

  /**
   * Bundle for shared labels; here it only supplies the 'Private' checkbox text.
   */
  private final ResourceBundle mainLocale = labels.AddressFormat.getBundle(
       "Resources/MainPackage/LocaleInfo");

  // The 'Home', 'Business' and 'Other' checkboxes
  private JCheckBox homeBox;
  private JCheckBox businessBox;
  private JCheckBox otherBox;

  // HTML viewer and editor for main notes
  private final RichTextEditor notesEditor;
  /**
   * Kit is created with the field but initialised in the constructor with the parent's thread pool
   * and sandbox flag before it is attached to notesEditor.
   */
  private final RichTextEditorKit notesEditorKit = new RichTextEditorKit();

  // Photo preview panel
  private final PhotoPanel photoPanel; 

  /**
   * Created and placed in the constructor, not in initComponents; its document is swapped for a
   * LimitedDocument(5, true) there.
   */
  private final SimpleTextField phoneCountryCode;
  private final PhoneField mobilePhone; 
  private final PhoneField directPhone;

  /**
   * Six rows matches the six email slots applyChanges maps onto the three address records (two per
   * record); every array below is sized by it.
   */
  private static final int MAX_EMAILS = 6;
  private final EmailTypeComboBox[] emailTypeBoxes =
       new EmailTypeComboBox[MAX_EMAILS];
  /**
   * Rows are parallel across these four arrays by index; entries above lastEmailIndex stay null
   * until createEmailRow fills them.
   */
  private final SimpleTextField[] emailFields = new SimpleTextField[MAX_EMAILS];
  private final CheckBox[] primaryBoxes = new CheckBox[MAX_EMAILS];
  private final CheckBox[] inactiveBoxes = new CheckBox[MAX_EMAILS];

  /**
   * The order here defines the type index stored in each row's combo. findEmailRow,
   * setEmailValue's default types and the 0x30 primary bits in applyChanges all rely on it.
   */
  private final String[] emailTypeNames = new String[] {
       contactLocale.getString("Email:"),
       contactLocale.getString("Home_Email:"),
       contactLocale.getString("Work_Email:")};

  // Whether the panel is shown in its expanded layout
  private boolean expanded = false;

  // Index of the last created email row
  private int lastEmailIndex = -1;

  private ButtonGroup primaryGroup;
  private JButton addEmailButton;
  private JLabel mobileLabel;
  private JCheckBox privateBox;
  private JCheckBox viewFilterBox;
  private JCheckBox autoBirthdayBox;
  private JComboBox serviceProfileCombo;
  private JComboBox displayNameCombo;
  private JComboBox ownerCombo;
  private JCheckBox createLinkBox;
  private JButton resetBirthdayButton;
  private JLabel occupationLabel;
  private JTextField occupationField;
  private JTextField companyField;
  private JLabel companyLabel;
  private JLabel profileLabel;
  private JLabel reviewLabel;
  private DatePicker reviewDatePicker;
  private JPanel photoWrap;
  private JSplitPane splitPane;
  private JPanel checkboxPanel;
  private JPanel expandPanel;
  private JScrollPane scrollPane;
  private JPanel displayPanel;
  private JComboBox fileUnderCombo;
  private JLabel fileUnderLabel;
  private JCheckBox groupParentBox;
  private DatePicker birthdayPicker;
  private JPanel phonePanel;
  private JLabel ownerLabel;
  private JLabel birthdayLabel;
  private JLabel lastNameLabel;
  private JTextField lastNameField;
  private JPanel mainPanel;
  private JLabel middleLabel;
  private JTextField middleNameField;
  public JTextField firstNameField;
  private JPanel attachmentPanel;
  private JComboBox titleCombo;
  private JPanel namePanel;
  private JLabel titleLabel;
  private JLabel nicknameLabel;
  private JTextField nicknameField;
  private JLabel displayAsLabel;
  private JLabel directLabel;
  private JButton phoneTemplateButton;
  private JLabel countryCodeLabel;
  private JLabel nameLabel;
  private JSlider photoSlider;
  private SectionHeader displayHeader;
  /**
   * Package-visible vertical box in mainPanel, placed at row 7 where it takes all spare vertical
   * space (weighty 1.0).
   */
  JPanel extraPanel;

  // The selected Service Profile and the selected Contact Review Date
  ServiceProfile selectedProfile;
  /**
   * Set from the review picker by both validateInput and applyChanges; null when the picker is
   * cleared.
   */
  Calendar reviewDate;

  /**
   * Builds the widgets first, because every later step configures components that initComponents
   * creates. Then it sets up the notes editor, the combo models, the listeners, the phone fields
   * and the photo controls.
   */
  ContactEditPanel(ContactDetailPanel parent, Frame frame) {
    
    super(false);

    this.parent = parent;

    initComponents();

    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

    notesEditor = new RichTextEditor();

    // The editor kit is initialised before setEditorKit so the editor receives a ready kit backed
    // by the parent's thread pool.
    notesEditorKit.init(null, this,
         this.parent.applicationContext.getThreadPool(), false,
         this.parent.applicationContext.isSandboxRestricted());

    notesEditor.setEditorKit(notesEditorKit);

    // Preferences hold an array of font sizes plus the chosen index; the looked-up size goes to
    // the kit, and the named font to the editor when it resolves.
    float fontSize = this.parent.userPreferences.fontSizes[
         this.parent.userPreferences.fontSizeIndex];

    notesEditorKit.setFontSize(fontSize);

    Font font = ContactSettings.getFont(this.parent.userPreferences.fontName);
    if (font != null) {
      notesEditor.setFont(font,
           ContactSettings.getFont(this.parent.userPreferences.fontName));
    }

    notesEditor.setSpellCheck(this.parent.applicationContext.getSpellCheck());
    notesEditor.setApplicationContext(this.parent.applicationContext);

    notesEditor.setParents(frame, parent.applicationContext.getDesktopExtensions()
         .getGlassPaneParent(this));

    // refreshDisplayNames indexes the same "TitleText" array by the combo's selected index, so the
    // model and that array must keep the same order.
    StringComboModel titleModel = new StringComboModel(
         labels.AddressFormat.getStringArray("TitleText"), true);

    titleCombo.setModel(titleModel);

    StringComboModel personalBusinessModel = new StringComboModel(
         labels.AddressFormat.getStringArray("PersonalBusinessText"), true);

    fileUnderCombo.setModel(personalBusinessModel);

    // Without user infos there is nothing to choose from, so the owner combo and its label are
    // hidden; loadContact then skips owner selection.
    if (this.parent.userInfos != null) {

      StringComboModel ownerModel = new StringComboModel(this.parent.userInfos, true);
      ownerCombo.setModel(ownerModel);

    } else {

      ownerCombo.setVisible(false);
      ownerLabel.setVisible(false);

    }

    reviewDatePicker.setClearable(true);
    birthdayPicker.setClearable(true);

    titleCombo.setActionCommand("TitleComboAction");
    titleCombo.addActionListener(this);

    groupParentBox.setActionCommand("GroupParentCheckBoxAction");
    groupParentBox.addActionListener(this);

    addEmailButton.setActionCommand("AddEmailToAddressBookAction");
    addEmailButton.addActionListener(this);

    ownerCombo.setActionCommand("OwnerComboAction");
    ownerCombo.addActionListener(this);

    // Both controls stay disabled until loadContact finds service profiles and a subscribed user.
    serviceProfileCombo.setEnabled(false);
    reviewDatePicker.setEnabled(false);

    // The owner can only be reassigned in edit mode; applyChanges reads the owner combo only in
    // that mode.
    if (!this.parent.inEditMode) {
      ownerCombo.setEnabled(false);
    }

    homeBox.setActionCommand("HomeCheckBoxAction");
    homeBox.addActionListener(this);

    businessBox.setActionCommand("BusinessCheckBoxAction");
    businessBox.addActionListener(this);

    otherBox.setActionCommand("OtherCheckBoxAction");
    otherBox.addActionListener(this);

    // Set up phone fields
    phoneCountryCode = new SimpleTextField(50);
    // The phone widgets go into column 4 of phonePanel, rows 1 to 3, beside the labels that
    // initComponents placed in column 1 of the same rows.
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 4;
    c.gridy = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(0, 10, 0, 0);
    phonePanel.add(phoneCountryCode, c);

    mobilePhone = new PhoneField();
    c = new GridBagConstraints();
    c.gridx = 4;
    c.gridy = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(5, 10, 0, 0);
    phonePanel.add(mobilePhone, c);

    directPhone = new PhoneField();
    c = new GridBagConstraints();
    c.gridx = 4;
    c.gridy = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(5, 10, 0, 0);
    phonePanel.add(directPhone, c);

    phoneCountryCode.setColumns(4);
    mobilePhone.setColumns(10);
    directPhone.setColumns(10);

    countryCodeLabel.setLabelFor(phoneCountryCode);
    mobileLabel.setLabelFor(mobilePhone);
    directLabel.setLabelFor(directPhone);

    phoneCountryCode.setDocument(new LimitedDocument(5, true));

    ((PhoneTemplateButton)phoneTemplateButton).setPhoneFields(mobilePhone, directPhone,
         null, this.parent.userPreferences.defaultPhoneTemplate);

    setPreferredSize(new Dimension(780, 580));

    // Newlines in the help text become <br> inside an <html> wrapper so Swing shows the tooltip on
    // several lines.
    groupParentBox.setToolTipText("<html>" +
         StringUtils.replace(
         LocaleUtils.getString("Resources/Contact/LocaleInfo",
         "ContactLinkHelp"), "\n", "<br>") + "</html>");

    // The preview is 128 by 128. The slider range is set to 10..110 in initComponents, and
    // value/10 gives a zoom from 1.0 to 11.0; for example, a slider value of 25 gives zoom 2.5.
    photoPanel = new PhotoPanel(128, 128);
    photoWrap.add(photoPanel);

    photoSlider.putClientProperty("JComponent.sizeVariant", "small");
    photoSlider.setOpaque(false);
    photoSlider.addChangeListener((ChangeEvent e) -> {
      photoPanel.setZoom(photoSlider.getValue() / 10f);
    });

    // Reset clears the linked-birthday flag and re-enables the birthday controls through
    // setBirthdayState.
    resetBirthdayButton.addActionListener((event) -> {
      setBirthdayState(true, null);
    });

  }

  void focusFirstField() {
    // Give keyboard focus to the Name field
    firstNameField.requestFocusInWindow();
  }

  /**
   * Switches between the expanded layout (notes plus a resizable attachment area, both attached to
   * the parent's scroll pane) and the collapsed one (attachment area emptied and the divider
   * pushed to the bottom).
   */
  void setExpanded(boolean expanded) {

    this.expanded = expanded;

    if (expanded) {

      // The orientation is applied before attaching, so components attached next share the panel's
      // left-to-right or right-to-left setting.
      parent.scrollPane.applyComponentOrientation(getComponentOrientation());

      ((AttachmentPanel)attachmentPanel).loadLayout(
           parent.userPreferences.getUserProperties(
           UserPreferenceDataInterface.StoreType.LOCALSTORE),
           "ContactFileAttachmentSplitPane", notesEditor,
           parent.scrollPane);

      // The panel and the notes editor are attached to the parent's scroll pane with different
      // boolean flags; only the expanded layout attaches them.
      parent.scrollPane.attach(this, false);
      parent.scrollPane.attach(notesEditor, true);

    } else {

      ((AttachmentPanel)attachmentPanel).loadLayout(
           parent.userPreferences.getUserProperties(
           UserPreferenceDataInterface.StoreType.LOCALSTORE),
           "ContactFileAttachmentSplitPane", notesEditor, null);

    }

    parent.scrollPane.setScrollBorder(BorderFactory.createEmptyBorder());

    if (!expanded) {

      // Emptying the panel and clearing its size hints lets the divider at 1.0 with zero width
      // give the whole height to the form.
      attachmentPanel.removeAll();
      attachmentPanel.setMinimumSize(null);
      attachmentPanel.setPreferredSize(null);
      ((ResizableSplitPane)splitPane).setDividerLocation(1.0);
      splitPane.setDividerSize(0);

    } else {

      // The attachment area keeps at least 100 by 150 pixels, and the divider position is restored
      // from the local store under "ContactEditSplitPane".
      attachmentPanel.setMinimumSize(new Dimension(100, 150));
      attachmentPanel.setPreferredSize(new Dimension(100, 150));

      ((ResizableSplitPane)splitPane).loadLayout(
           parent.userPreferences.getUserProperties(
           UserPreferenceDataInterface.StoreType.LOCALSTORE),
           "ContactEditSplitPane", false);
    }
  }

  /**
   * Only the expanded layout is persisted; when collapsed, setExpanded pins the divider at 1.0 and
   * nothing is stored.
   */
  void saveLayout() {
    if (expanded) {
      ((AttachmentPanel)attachmentPanel).saveLayout();
      ((ResizableSplitPane)splitPane).storeDividerLocation();
    }
  }

  RichTextEditor getNotesEditor() {
    return notesEditor;
  }

  // The tab is selected again: lay it out anew.
  void refreshView() {
    revalidate();
    repaint();
  }

  void setDisplayName(String displayName) {
    displayNameCombo.setSelectedItem(displayName);
  }

  /**
   * The link option counts only while visible; loadContact hides it for records with tableRef 1,
   * and onOwnerChanged hides it for other owners.
   */
  boolean isCreateLinkChecked() {
    return createLinkBox.isVisible() && createLinkBox.isSelected();
  }

  /**
   * Copies the parent's records into the widgets. Name-document listeners are detached during the
   * bulk load so title and display-name refreshes do not fire for each field; parent.updateTitle
   * runs once before they are reattached.
   */
  void loadContact() {

    if (parent.userInfos != null) {

      // Linear search for the record's owner code. For example, with user codes [5, 9, 12] and
      // owner 9 the loop stops at i = 1; if no code matches, i ends at the length and the first
      // entry is selected.
      int i = 0;
      while (i < parent.userInfos.length) {

        if (parent.userInfos[i].getUserCode()
             == parent.contactRecord.userCode)
          break;

        ++i;
      }

      // Select the 'Owner' user code in the owner dropdown
      if (i < parent.userInfos.length)
        ownerCombo.setSelectedIndex(i);

      else
        ownerCombo.setSelectedIndex(0);

    }

    // Bit 2 of bitFlags drives the group-parent box and bit 4 the view-filter box; applyChanges
    // writes the same bits back.
    groupParentBox.setSelected((parent.contactRecord.bitFlags & 2) > 0);
    viewFilterBox.setSelected((parent.contactRecord.bitFlags & 4) > 0);
    // Brings the view-filter visibility and the name-field layout into line with the group flag
    // before the names are filled in.
    onGroupParentChanged(null);

    firstNameField.getDocument().removeDocumentListener(this);
    lastNameField.getDocument().removeDocumentListener(this);

    firstNameField.setText(parent.contactRecord.firstName);
    lastNameField.setText(parent.contactRecord.lastName);
    middleNameField.setText(parent.contactRecord.middleName);
    nicknameField.setText(parent.contactRecord.nickName);

    // Normalising null to "" keeps applyChanges, which compares the editor text (never null) with
    // the stored name, from treating an untouched empty name as a change.
    if (parent.contactRecord.displayName == null)
      parent.contactRecord.displayName = "";

    displayNameCombo.setSelectedItem(parent.contactRecord.displayName);

    // The parent's scroll state is handed to the kit before load so the editor can use it while
    // loading.
    notesEditorKit.scrollState = parent.scrollPane.getScrollState();
    notesEditor.load(parent.contactRecord.notes, null, notesEditorKit);
    // Clears the flag the load may have set, so applyChanges only counts notes the user actually
    // edited.
    notesEditor.setModified(false);

    // titleIndex is used directly as the title combo index, matching what applyChanges stores.
    titleCombo.setSelectedIndex(parent.contactRecord.titleIndex);
    homeBox.setSelected(parent.contactRecord.homeEnabled);
    businessBox.setSelected(parent.contactRecord.businessEnabled);
    otherBox.setSelected(parent.contactRecord.otherEnabled);

    // Bit 1 of accessType is the private flag; applyChanges writes only that bit back.
    privateBox.setSelected((parent.contactRecord.accessType & 1) > 0);

    // 'recordType' is the combo selection index plus one
    switch (parent.contactRecord.recordType) {
      // recordType values 2, 3 and 4 select indexes 1, 2 and 3; any other value, including 0 and
      // 1, selects index 0. applyChanges then saves index + 1, so a stored 0 is written back as 1.
      case 2:
        fileUnderCombo.setSelectedIndex(1);
        break;
      case 3:
        fileUnderCombo.setSelectedIndex(2);
        break;
      case 4:
        fileUnderCombo.setSelectedIndex(3);
        break;
      default:
        fileUnderCombo.setSelectedIndex(0);
        break;
    }

    // For records with tableRef 1 the file-under, private, group-parent and link controls are
    // hidden, and applyChanges forces recordType to 0 instead of reading the combo.
    if (parent.contactRecord.tableRef == 1) {

      fileUnderLabel.setVisible(false);
      fileUnderCombo.setVisible(false);
      privateBox.setVisible(false);
      groupParentBox.setVisible(false);
      createLinkBox.setVisible(false);

    }

    // Pre-select the link checkbox when the contact is made under a group
    if (parent.groupCode != 0) {
      // Only the selection is set here; the box's visibility is decided by onOwnerChanged and the
      // tableRef check above.
      createLinkBox.setSelected(true);
    }

    // Add in the existing Email addresses
    // Blank out any existing fields
    for (int i = 0; i <= lastEmailIndex; i++) {
      // The existing rows are blanked rather than removed, so the setEmailValue calls below reuse
      // them through findEmailRow's empty-row lookup.
      emailFields[i].setText("");
      primaryBoxes[i].setSelected(false);
      inactiveBoxes[i].setSelected(false);
    }

    // The last argument is the email type used when none is stored
    setEmailValue(parent.addressData.email, parent.addressData.emailType, 0);
    // The calls run in a fixed order: first slots of each record, then second slots. The default
    // types 0, 1 and 2 tie addressData to plain, contactMeta to home and sourceData to work,
    // matching the slot layout in applyChanges.
    setEmailValue(parent.contactMeta.email, parent.contactMeta.emailType, 1); 
    setEmailValue(parent.sourceData.email, parent.sourceData.emailType, 2);
    setEmailValue(parent.addressData.email2, parent.addressData.emailType2, 0);
    setEmailValue(parent.contactMeta.email2, parent.contactMeta.emailType2, 1);
    setEmailValue(parent.sourceData.email2, parent.sourceData.emailType2, 2);

    // Make sure there is at least one
    // empty Email row
    if (lastEmailIndex == -1) {
      // When no stored email produced a row, one plain row is created and marked primary so the
      // form always offers an entry.
      createEmailRow(0);
      primaryBoxes[0].setSelected(true);
    }

    // Fall back to the default phone template
    // where the template box calls for it
    int phoneTemplate = parent.addressData.phoneTemplate;
    // A template the button reports as invalid for the stored mobile number falls back to the
    // global default before being applied.
    if (((PhoneTemplateButton)phoneTemplateButton).isTemplateInvalid(
         phoneTemplate, parent.addressData.phone))
      phoneTemplate = PhoneTemplateButton.getDefaultTemplate();
    ((PhoneTemplateButton)phoneTemplateButton).setTemplate(phoneTemplate);

    if (parent.addressData.phoneCountryCode != null &&
         parent.addressData.phoneCountryCode.length() > 0)
      phoneCountryCode.setText(parent.addressData.phoneCountryCode);

    // Phones are set only when non-empty, so empty stored values leave the fields as they are.
    if (parent.addressData.phone != null && parent.addressData.phone.length() > 0)
      mobilePhone.setValue(parent.addressData.phone);

    if (parent.addressData.phone2 != null && parent.addressData.phone2.length() > 0)
      directPhone.setValue(parent.addressData.phone2);

    // The user's default country code fills the field only when the record supplied none.
    if (phoneCountryCode.getText().length() == 0)
      phoneCountryCode.setText(parent.userPreferences.defaultCountryCode);

    // A single title refresh covers the names set above, since the document listeners were
    // detached.
    parent.updateTitle();

    firstNameField.getDocument().addDocumentListener(this);
    lastNameField.getDocument().addDocumentListener(this);

    // The stored bytes are decoded through ImageIcon. Any Throwable is logged instead of
    // propagated, so a bad image does not stop the rest of the load; setModified(false) keeps a
    // loaded photo from counting as a change.
    if (parent.contactQuery.photoSize != 0 &&
         parent.contactQuery.photoData != null) {

      try {

        ImageIcon icon = new ImageIcon(parent.contactQuery.photoData);
        photoPanel.setImage(icon.getImage());
        photoPanel.setModified(false);

      } catch (Throwable e) {
        UVCLogger.logException(e, null, true);
      }

    }

    companyField.setText(parent.contactRecord.company);
    occupationField.setText(parent.contactRecord.occupation);

    birthdayPicker.setDate(parent.contactRecord.birthDate);

    // Bit 0x08 marks a birthday the code treats as linked. The picker is disabled, the auto box
    // hidden and the reset button left visible; setBirthdayState(true, null) clears the bit again.
    if ((parent.contactRecord.bitFlags & 0x08) > 0) {

      // Disable the birthday controls if
      // this is a Contact with a Link
      autoBirthdayBox.setVisible(false);
      birthdayPicker.setEnabled(false);
      birthdayPicker.setToolTipText(
           contactLocale.getString("ContactLinkedBirthdayFieldInfo"));
      resetBirthdayButton.setToolTipText(
           contactLocale.getString("ContactLinkedBirthdayFieldInfo"));

    } else {
      // With no stored birth date the auto-birthday box starts ticked, and the reset button is
      // hidden for any record without bit 0x08.
      if (parent.contactRecord.birthDate == null) {
        autoBirthdayBox.setSelected(true);
      }
      resetBirthdayButton.setVisible(false);
    }

    // The profile controls are populated only when the parent has profiles, and enabled only for
    // users for whom isSubscribedUser returns true for the given code.
    if (parent.extraPanels != null && parent.extraPanels.length > 0) {

      StringComboModel serviceModel = new StringComboModel(
           parent.extraPanels, true);

      serviceProfileCombo.setModel(serviceModel);

      if (parent.userPreferences.isSubscribedUser("CRM01", false, null, null)) {
        // This is a CRM01 user
        serviceProfileCombo.setEnabled(true);
        reviewDatePicker.setEnabled(true);
      }

      // Clearing the selection first means no profile stays selected when none matches
      // contactData.profileId.
      serviceProfileCombo.setSelectedIndex(-1);

      for (ServiceProfile extraPanel : parent.extraPanels) {
        if (extraPanel.id == parent.contactData.profileId) {
          serviceProfileCombo.setSelectedItem(extraPanel);
          break;
        }
      }

      reviewDatePicker.setDate(parent.contactData.reviewDate);

    }

  }

  /**
   * Puts one stored email into a row. The row type is the low three bits of an explicit emailType,
   * otherwise defaultType. Instance -1 picks the first empty row of that type, and a row is
   * created only for a non-empty value. An empty value with no empty row of that type is dropped.
   */
  private void setEmailValue(String emailValue, int emailType, int defaultType) {

    // Encodes the default type as bitFlags primary bits: type 0 gives 0x10, type 1 gives 0x20,
    // type 2 gives 0x30, the same encoding applyChanges uses for the primary row's type.
    int primaryBits = ((defaultType + 1) << 4);

    // An explicit emailType picks the row type,
    // otherwise the default type is used
    int row = findEmailRow(AddressRecord.isExplicit(emailType) ? 
         emailType & 7 : defaultType, -1, emailValue.length() > 0);

    if (row != -1) {

      emailFields[row].setText(emailValue);

      // An explicit type carries its own preferred flag. Otherwise the row is primary when the
      // record's 0x30 bits name this slot's default type; for example, bits 0x20 make the
      // contactMeta email primary.
      primaryBoxes[row].setSelected(AddressRecord.isExplicit(emailType) ?
           AddressRecord.isPreferred(emailType) :
           (parent.contactRecord.bitFlags & 0x30) == primaryBits);

      // A primary row's inactive box is disabled; any other row takes the hidden flag from
      // emailType.
      if (primaryBoxes[row].isSelected())
        inactiveBoxes[row].setEnabled(false);

      else
        inactiveBoxes[row].setSelected(AddressRecord.isHidden(emailType));

    }

  }

  /**
   * Writes every widget back into the parent's records. A field that differs is assigned and
   * marked dirty. In edit mode a field cleared to empty is written but not counted; outside edit
   * mode every difference counts. For example, when editing, changing the nickname "Bo" to ""
   * marks NickName dirty but leaves the count unchanged.
   */
  int applyChanges() {
    //--------------------------------
    // Update record from form entries
    //--------------------------------
    int changeCount = 0;

    if (parent.inEditMode) {
      // Only reached in edit mode, where the constructor left the owner combo enabled.
      UserInfoData selectedOwner = (UserInfoData)ownerCombo.getSelectedItem();
      parent.contactRecord.userCode = selectedOwner.getUserCode();
    }

    int idx = titleCombo.getSelectedIndex();
    if (parent.contactRecord.titleIndex != idx) {
      parent.contactRecord.titleIndex = idx;
      parent.contactRecord.setFieldDirty("Title", true);
      changeCount++;
    }

    // The four name fields, display name, company and occupation all follow the same compare,
    // assign, mark-dirty and conditionally-count pattern.
    String newFirstName = this.firstNameField.getText();
    if (!newFirstName.equals(parent.contactRecord.firstName)) {

      parent.contactRecord.firstName = newFirstName;
      parent.contactRecord.setFieldDirty("Name", true);
      if (!parent.inEditMode || newFirstName.length() > 0) {
        changeCount++;
      }
    }

    String newMiddleName = this.middleNameField.getText();
    if (!newMiddleName.equals(parent.contactRecord.middleName)) {
      parent.contactRecord.middleName = newMiddleName;
      parent.contactRecord.setFieldDirty("MiddleName", true);
      if (!parent.inEditMode || newMiddleName.length() > 0) {
        changeCount++;
      }
    }

    String newLastName = this.lastNameField.getText();
    if (!newLastName.equals(parent.contactRecord.lastName)) {
      parent.contactRecord.lastName = newLastName;
      parent.contactRecord.setFieldDirty("Surname", true);
      if (!parent.inEditMode || newLastName.length() > 0) {
        changeCount++;
      }
    }

    String newNickName = nicknameField.getText();
    if (!newNickName.equals(parent.contactRecord.nickName)) {
      parent.contactRecord.nickName = newNickName;
      parent.contactRecord.setFieldDirty("NickName", true);
      if (!parent.inEditMode || newNickName.length() > 0) {
        changeCount++;
      }
    }

    // The display name is read from the combo's editor text, so free text the user typed is saved
    // even when it is not one of the generated options.
    String newDisplayName = ((JTextField)displayNameCombo.getEditor().
         getEditorComponent()).getText();
    if (!newDisplayName.equals(parent.contactRecord.displayName)) {
      parent.contactRecord.displayName = newDisplayName;
      parent.contactRecord.setFieldDirty("DisplayName", true);
      if (!parent.inEditMode || newDisplayName.length() > 0) {
        changeCount++;
      }
    }

    String newCompany = companyField.getText();
    if (!newCompany.equals(parent.contactRecord.company)) {
      parent.contactRecord.company = newCompany;
      parent.contactRecord.setFieldDirty("Company", true);
      if (!parent.inEditMode || newCompany.length() > 0) {
        changeCount++;
      }
    }

    String newOccupation = occupationField.getText();
    if (!newOccupation.equals(parent.contactRecord.occupation)) {
      parent.contactRecord.occupation = newOccupation;
      parent.contactRecord.setFieldDirty("Occupation", true);
      if (!parent.inEditMode || newOccupation.length() > 0) {
        changeCount++;
      }
    }

    boolean isHome = homeBox.isSelected();
    if (parent.contactRecord.homeEnabled != isHome) {
      parent.contactRecord.homeEnabled = isHome;
      parent.contactRecord.setFieldDirty("HomeFlag", true);
      changeCount++;
    }

    boolean isBusiness = businessBox.isSelected();
    if (parent.contactRecord.businessEnabled != isBusiness) {
      parent.contactRecord.businessEnabled = isBusiness;
      parent.contactRecord.setFieldDirty("BusinessFlag", true);
      changeCount++;
    }

    boolean isOther = otherBox.isSelected();
    if (parent.contactRecord.otherEnabled != isOther) {
      parent.contactRecord.otherEnabled = isOther;
      parent.contactRecord.setFieldDirty("OtherFlag", true);
      changeCount++;
    }

    // Builds the replacement for bitFlags bits 0x37: bit 1 for links, 2 for group parent, 4 for
    // view filter, and 0x30 for the primary email type plus one.
    int mask = 0;

    // Set the primary index based on the checkbox that is selected
    int primaryIndex = -1;
    // The last ticked, non-empty row wins, and the value kept is that row's type index, not the
    // row number.
    for (int i = 0; i <= lastEmailIndex; i++) {
      if (primaryBoxes[i].isSelected() &&
           !emailFields[i].getText().isEmpty())
        primaryIndex = emailTypeBoxes[i].getSelectedIndex();
    }

    // In edit mode bit 1 is set when the link box is unticked; otherwise the stored bit 1 is
    // carried over unchanged.
    if (parent.inEditMode) {
      if (!createLinkBox.isSelected()) {
        mask |= 1;
      }
    } else {
      mask |= (parent.contactRecord.bitFlags & 1);
    }

    if (groupParentBox.isSelected()) {
      mask |= 2; 
    }

    if (viewFilterBox.isSelected()) {
      mask |= 4; 
    }

    // For example, with group parent ticked, the primary row set to Home, not in edit mode and
    // stored bit 1 set: mask = 1 | 2 | 0x20 = 0x23.
    if (primaryIndex == 0) {
      mask |= 0x10; 
    } else if (primaryIndex == 1) {
      mask |= 0x20; 
    } else if (primaryIndex == 2) {
      mask |= 0x30; 
    }

    // Only bits 0x37 are replaced, so the 0x08 linked-birthday bit and any other bits survive the
    // save.
    if ((parent.contactRecord.bitFlags & 0x37) != mask) {
      parent.contactRecord.bitFlags &= ~0x37; 
      parent.contactRecord.bitFlags |= mask;
      parent.contactRecord.setFieldDirty("BitFlags", true);
      changeCount++;
    }

    mask = 0;

    boolean isPrivate = privateBox.isSelected();
    if (isPrivate) {
      mask |= 1; 
    }

    if ((parent.contactRecord.accessType & 1) != mask) {
      parent.contactRecord.accessType &= ~1; 
      parent.contactRecord.accessType |= mask;
      parent.contactRecord.setFieldDirty("AccessType", true);
      changeCount++;
    }

    if (parent.contactRecord.tableRef != 1) {

      // The combo index plus one gives recordType, the inverse of the switch in loadContact.
      int fileUnder = fileUnderCombo.getSelectedIndex() + 1;

      if (parent.contactRecord.recordType != fileUnder) {

        parent.contactRecord.recordType = fileUnder;
        parent.contactRecord.setFieldDirty("RecordType", true);
        changeCount++;
      }

    } else {
      // Zeroise the record type for this kind of record
      parent.contactRecord.recordType = 0;
    }

    // Six email slots, two per record: an even slot is a record's email and the next odd slot is
    // its email2. Slots 0 and 1 belong to addressData, 2 and 3 to contactMeta, 4 and 5 to
    // sourceData.
    AddressRecord[] addressRecords = new AddressRecord[6];
    boolean[] slotFilled = new boolean[6];

    // Initialise the various address records
    int emailIndex = 0;
    // Each record object appears twice, so both slots of a pair write to the same record.
    for (int i = 0; i < 6; i++) {
      switch (i) {
        case 0:
        case 1:
          addressRecords[i] = parent.addressData;
          break;
        case 2:
        case 3:
          addressRecords[i] = parent.contactMeta;
          break;
        case 4:
        case 5:
          addressRecords[i] = parent.sourceData;
          break;
      }
    }

    // Get the primary Email
    for (int typeIndex = 0; typeIndex <= 2; typeIndex++) {

      // The first row of each type goes to the even slot of its record. When the type has no row,
      // saveEmailField stores an empty address there, clearing that slot.
      emailIndex = findEmailRow(typeIndex, 0, false);

      changeCount += saveEmailField(addressRecords[typeIndex * 2], false,
           emailIndex, typeIndex);

      // A slot counts as filled only when a row was found and the stored address is non-empty; the
      // second pass places overflow rows by this.
      slotFilled[typeIndex * 2] =
           emailIndex != -1 && !addressRecords[typeIndex * 2].email.isEmpty();

    }

    // Get the further emails of each type
    emailIndex = 1;

    for (int typeIndex = 0; typeIndex <= 2; typeIndex++) {

      for (int row = findEmailRow(typeIndex, emailIndex, false);
           row != -1; ) {

        int slot = 1 + typeIndex * 2;
        // If the record's email2 slot is taken, the row goes to the first unfilled slot of any
        // record. For example, a third plain row lands in slot 2 (contactMeta.email) when there is
        // no home email, and its type bits still record the row's combo index.
        if (slotFilled[slot]) {

          // Use the first free slot instead
          for (slot = 0;
               slot < 6 && slotFilled[slot]; slot++);
        }

        changeCount += saveEmailField(addressRecords[slot],
             (slot & 1) > 0,
             row, typeIndex);

        slotFilled[slot] = row != -1 && !addressRecords[slot].email.isEmpty();

        emailIndex++;
        row = findEmailRow(typeIndex, emailIndex, false);
      }

      // The instance counter restarts at the second row for the next type.
      emailIndex = 1;

    }

    Date birthday = null;
    Calendar birthdayCal = birthdayPicker.getCalendar();
    if (birthdayCal != null) {
      birthday = birthdayCal.getTime();
    }

    // In edit mode the birth date is always written and marked dirty but counted only when set;
    // outside edit mode it is written only when it differs.
    if (parent.inEditMode || (birthday == null &&
         parent.contactRecord.birthDate != null) ||
         (birthday != null && !birthday.equals(
         parent.contactRecord.birthDate))) {
      parent.contactRecord.birthDate = birthday;
      parent.contactRecord.setFieldDirty("DateOfBirth", true);
      if (!parent.inEditMode || birthday != null) {
        changeCount++;
      }
    }

    // A ticked auto-birthday box with a picked date adds one more change, so the save goes ahead
    // even when the date itself did not change.
    if (getBirthday() != null) {
      changeCount++;
    }

    String countryCode = phoneCountryCode.getText();
    if (!countryCode.equals(parent.addressData.phoneCountryCode)) {
      parent.addressData.phoneCountryCode = countryCode;
      parent.addressData.setFieldDirty("PhoneCountryCode", true);
      // In edit mode a country code that merely equals the user's default is written without being
      // counted.
      if (!parent.inEditMode ||
           !countryCode.equals(parent.userPreferences.defaultCountryCode)) {
        changeCount++;
      }
    }

    // getValue(true) can return null; null counts as a difference only when a non-empty number was
    // stored, so null against "" is left alone.
    String mobileNum = mobilePhone.getValue(true);
    if ((mobileNum == null && parent.addressData.phone != null &&
         parent.addressData.phone.length() > 0) ||
         (mobileNum != null && !mobileNum.equals(
         parent.addressData.phone))) {
      parent.addressData.phone = mobileNum;
      parent.addressData.setFieldDirty("Phone", true);
      if (!parent.inEditMode || (mobileNum != null && mobileNum.length() > 0)) {
        changeCount++;
      }
    }

    String directNum = directPhone.getValue(true);
    if ((directNum == null &&
         parent.addressData.phone2 != null && parent.addressData.phone2.length() > 0) ||
         (directNum != null && !directNum.equals(
         parent.addressData.phone2))) {
      parent.addressData.phone2 = directNum;
      parent.addressData.setFieldDirty("Phone2", true);
      if (!parent.inEditMode || (directNum != null && directNum.length() > 0)) {
        changeCount++;
      }
    }

    int phoneTemplate = ((PhoneTemplateButton)phoneTemplateButton).getTemplate();
    // In edit mode the template is always written and marked dirty but never counted; outside edit
    // mode it is written and counted only when it changed.
    if (parent.inEditMode || parent.addressData.phoneTemplate != phoneTemplate) {
      parent.addressData.phoneTemplate = phoneTemplate;
      parent.addressData.setFieldDirty("PhoneTemplate", true);
      if (!parent.inEditMode) {
        changeCount++;
      }
    }

    if (notesEditor.isModified()) {
      // The notes text is capped by the user's note size limit, then passed through the parent
      // scroll pane's sanitize before it is stored.
      parent.contactRecord.notes =
           notesEditor.getText(parent.userPreferences.getNoteSizeLimit(0));

      parent.contactRecord.notes = parent.scrollPane.sanitize(
           parent.contactRecord.notes);

      parent.contactRecord.setFieldDirty("Notes", true);
      changeCount++;
    }

    // Only marks the photo dirty; the image bytes are produced separately by fillPhoto.
    if (photoPanel.hasImage() && photoPanel.isModified()) {
      parent.contactQuery.setFieldDirty("ObjectData", true);
      changeCount++;
    }


    // Captured again here so callers read the profile and review date as they stood at save time.
    selectedProfile = (ServiceProfile)serviceProfileCombo.getSelectedItem();
    reviewDate = reviewDatePicker.getCalendar();

    return changeCount;
  }

  /**
   * Writes one row into the primary or secondary email of a record. A missing or out-of-range idx
   * writes an empty address with type 0. The stored type is 0x40 | combo index, plus 0x10 when
   * primary and 0x20 when inactive; for example, a primary Work row gives 0x52.
   */
  private int saveEmailField(AddressRecord address, boolean secondary,
       int idx, int type) {

    String emailAddress = "";
    short emailType = 0;
    boolean primary = false;
    boolean inactive = false;

    int changeCount = 0;

    if (idx != -1 && idx <= lastEmailIndex) {

      emailAddress = emailFields[idx].getText();
      emailType = (short)emailTypeBoxes[idx].getSelectedIndex();
      primary = primaryBoxes[idx].isSelected();
      inactive = inactiveBoxes[idx].isSelected();

    }

    if (!secondary) {

      if (!emailAddress.equals(address.email)) {
        address.email = emailAddress;
        address.setFieldDirty("Email", true);
        if (!parent.inEditMode || emailAddress.length() > 0) {
          changeCount++;
        }
      }

      // A stored type without the explicit marker is first rewritten as 0x40 | the slot's type, so
      // the comparison below is made against explicit bits.
      if (!AddressRecord.isExplicit(address.emailType))
        address.emailType = (short)(0x40 | type);

      // The type is rewritten when the address changed or when the type index, primary flag or
      // inactive flag differs from the stored bits.
      if (changeCount > 0 || emailType != (address.emailType & 0x07) ||
           primary != AddressRecord.isPreferred(address.emailType) ||
           inactive != AddressRecord.isHidden(address.emailType)) {

        address.emailType = (short)(0x40 | emailType);

        if (primary)
          address.emailType |= 0x10;

        if (inactive)
          address.emailType |= 0x20;

        address.setFieldDirty("EmailType", true);
        // A type change is counted only when the address is non-empty, so empty slots never add to
        // the count through their type.
        if (emailAddress.length() > 0) {
          changeCount++;
        }
      }

    } else { // Secondary

      if (!emailAddress.equals(address.email2)) {
        address.email2 = emailAddress;
        address.setFieldDirty("Email2", true);
        if (!parent.inEditMode || emailAddress.length() > 0) {
          changeCount++;
        }
      }

      // The secondary branch compares emailType2 as it is, without first normalising a
      // non-explicit value.
      if (changeCount > 0 || emailType != (address.emailType2 & 0x07) ||
           primary != AddressRecord.isPreferred(address.emailType2) ||
           inactive != AddressRecord.isHidden(address.emailType2)) {

        address.emailType2 = (short)(0x40 | emailType);

        if (primary)
          address.emailType2 |= 0x10;

        if (inactive)
          address.emailType2 |= 0x20;

        address.setFieldDirty("EmailType2", true);
        if (emailAddress.length() > 0) {
          changeCount++;
        }
      }

    }

    return changeCount;
  }

  /**
   * Adds a plain row holding the given text; once six rows exist, createEmailRow returns -1 and
   * the text is dropped.
   */
  void addEmailWithText(String value) {
    if (createEmailRow(0) != -1)
      emailFields[lastEmailIndex].setText(value);
  }

  /**
   * Counts the rows of typeIndex in row order and returns the row whose count equals instance;
   * instance -1 returns the first empty row of that type. For example, with row types [0, 1, 0],
   * type 0 and instance 1 give row 2.
   */
  private int findEmailRow(int typeIndex, int instance, boolean create) {

    // instance is the row belonging to the type
    // -1 means empty row. 0 is the first row of that type etc

    // The index corresponds to the selected index of the combo
    // So 0 is 'Email', 1 is 'Home' and 2 is 'Work'

    int useInstance = 0;
    for (int i = 0; i <= lastEmailIndex; i++) {
      if (emailTypeBoxes[i].getSelectedIndex() == typeIndex) {
        if (useInstance == instance || (instance == -1 &&
             emailFields[i].getText().isEmpty())) {
          return i;
        }
        useInstance++;
      }
    }

    // With create set, any empty row of another type is retyped and reused before a new row is
    // made; -1 comes back only when all six rows exist and none is empty.
    if (create) {

      // Look for an empty entry first
      for (int i = 0; i <= lastEmailIndex; i++) {
        if (emailFields[i].getText().length() == 0) {

          // Just repopulate the empty entry
          emailTypeBoxes[i].setSelectedIndex(typeIndex);
          return i;

        }
      }

      // Create a new entry if we can
      return createEmailRow(typeIndex);
    }

    return -1;
  }

  /**
   * Appends a row of type combo, address field, primary box and inactive box to namePanel at grid
   * row 11 + index, so six rows fill rows 11 to 16 between the birthday controls and the add
   * button at row 18.
   */
  private int createEmailRow(int typeIndex) {

    if (lastEmailIndex + 1 >= MAX_EMAILS) {
      return -1;
    }

    ++lastEmailIndex;
    // Only the first row gets a 20-pixel gap below the fixed fields; later rows are spaced by 8
    // pixels.
    int topMargin = lastEmailIndex == 0 ? 20 : 8;

    emailTypeBoxes[lastEmailIndex] = new EmailTypeComboBox(emailTypeNames);
    emailTypeBoxes[lastEmailIndex].setSelectedIndex(typeIndex);

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 11 + lastEmailIndex;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(topMargin, 0, 0, 0);
    namePanel.add(emailTypeBoxes[lastEmailIndex], c);

    emailFields[lastEmailIndex] = new SimpleTextField();
    emailFields[lastEmailIndex].setColumns(1);
    // Each address field is given its own LimitedDocument with a limit of 255.
    emailFields[lastEmailIndex].setDocument(new LimitedDocument(
         255, false));

    c = new GridBagConstraints();
    c.gridx = 3;
    c.gridy = 11 + lastEmailIndex;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(topMargin, 10, 0, 0);
    namePanel.add(emailFields[lastEmailIndex], c);

    primaryBoxes[lastEmailIndex] = new CheckBox();
    primaryBoxes[lastEmailIndex].setText(contactLocale.getString(
         "Primary_Email"));

    c = new GridBagConstraints();
    c.gridx = 6;
    c.gridy = 11 + lastEmailIndex;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(topMargin, 20, 0, 0);
    namePanel.add(primaryBoxes[lastEmailIndex], c);

    inactiveBoxes[lastEmailIndex] = new CheckBox();
    inactiveBoxes[lastEmailIndex].setText(contactLocale.getString(
         "Inactive"));

    c = new GridBagConstraints();
    c.gridx = 9;
    c.gridy = 11 + lastEmailIndex;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(topMargin, 10, 0, 0);
    namePanel.add(inactiveBoxes[lastEmailIndex], c);

    // The row number in the command lets actionPerformed route every primary box to
    // onEmailRadioChanged through startsWith.
    primaryBoxes[lastEmailIndex].setActionCommand("EMailAction" + lastEmailIndex);
    primaryBoxes[lastEmailIndex].addActionListener(this);

    // Disable the add button if not able to add any more
    if (lastEmailIndex + 1 >= MAX_EMAILS) {
      addEmailButton.setEnabled(false);
    }

    // Rows are added after the panel is visible, so it is relaid out and repainted to show the new
    // row.
    namePanel.revalidate();
    namePanel.repaint();

    return lastEmailIndex;
  }

  //---------------------
  // Validate input data
  //---------------------
  boolean validateInput() {

    boolean emailInvalid = false;

    for (int i = 0; i <= lastEmailIndex; i++) {

      // Addresses are trimmed before checking, and empty rows are skipped.
      String emailString = emailFields[i].getText().trim();

      if (emailString.length() > 0) {

        if (!EmailValidator.getInstance().isValid(emailString)) {
          emailFields[i].requestFocusInWindow();
          emailInvalid = true;
        }

      }

    }

    if (emailInvalid) {

      MessageDialogs.showMessage(parent, LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
           "Email_is_not_valid"), LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
           "Error"), JOptionPane.ERROR_MESSAGE, false);

      return false;
    }

    if (!birthdayPicker.validate(true, true, true,
         contactLocale.getString("Birthday_Date"),
         parent.tabbedPane, this)) {
      return false;
    }

    // Also stores the profile and review date in the fields that applyChanges later sets again.
    selectedProfile = (ServiceProfile)serviceProfileCombo.getSelectedItem();
    reviewDate = reviewDatePicker.getCalendar();

    if (selectedProfile != null &&
         parent.contactData.profileId != selectedProfile.id) {

      if (reviewDate == null) {

        // The 'Review Date' is mandatory when a
        // different Service Profile has been selected
        MessageDialogs.showMessage(parent, LocaleUtils.getString(
             "Resources/Contact/LocaleInfo", "Review_Date_is_not_valid"),
             LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
             "Error"), JOptionPane.ERROR_MESSAGE, false);

        return false;
      }
    }

    return true;
  }

  //-------------------------------------
  // Set a single field to a given value
  //-------------------------------------
  void setFieldValue(int dataType, String value) {

    switch (dataType) {

      case 34:
        if (!notesEditor.isModified()) {
          notesEditor.load(value, null, notesEditorKit);
        }
        break;

      case 46:
      case 47:
      case 48:

        int row = findEmailRow(dataType - 46, 
             0, value.length() > 0);
        if (row != -1) {
          emailFields[row].setText(value);
        }

        break;

      case 36:
        companyField.setText(value);
        break;

      case 40:

        mobilePhone.setValue(value);

        break;

    }

  }

  /**
   * With remove, clears bitFlags 0x08 and re-enables the birthday controls. Otherwise a non-null
   * date is stored in the record and shown in the picker, and a null date changes nothing.
   */
  final void setBirthdayState(boolean remove, Date birthday) {

    if (remove) {
      parent.contactRecord.bitFlags &= ~0x08;
    } else if (birthday != null) {
      parent.contactRecord.birthDate = birthday;
    }

    if (remove) {
      autoBirthdayBox.setVisible(true);
      birthdayPicker.setEnabled(true);
      resetBirthdayButton.setVisible(false);
    } else if (birthday != null) {
      birthdayPicker.setDate(birthday);
    }

  }

  /**
   * Encodes the current photo as JPEG into contactQuery.photoData and returns true. Empty output
   * is stored as null. Without an image the query is untouched and false is returned.
   */
  boolean fillPhoto(ContactQuery contactQuery) {

    if (!photoPanel.hasImage())
      return false;

    ByteArrayOutputStream data = new ByteArrayOutputStream();
    photoPanel.saveImage("jpg", data);

    contactQuery.photoData = data.toByteArray();
    if (contactQuery.photoData.length == 0) {
      contactQuery.photoData = null;
    }

    return true;
  }

  /**
   * Gives the picker's date only when the auto-birthday box is ticked; applyChanges counts one
   * extra change when this is non-null.
   */
  Calendar getBirthday() {

    if (autoBirthdayBox.isSelected() == false) {
      return null;
    }

    Calendar birthday = birthdayPicker.getCalendar();
    if (birthday == null) {
      return null;
    }

    return birthday;

  }

  /**
   * Creates and places every widget. namePanel uses label columns 1 and 6 and field columns 3 and
   * 9, with rows 0 to 10 for fixed fields, 11 to 16 for email rows, 18 for the add button and
   * phones, and 20 to 21 for owner, link and private. mainPanel holds the photo, the namePanel,
   * the display checkboxes and extraPanel.
   */
  @SuppressWarnings("Convert2Lambda")
  private void initComponents() {

    primaryGroup = new ButtonGroup();
    splitPane = new ResizableSplitPane(2, false, 630);
    scrollPane = new ThemedScrollPane(true);
    mainPanel = new ThemedPanel(false);
    namePanel = new WizardPanel();
    titleLabel = new JLabel();
    titleCombo = new StringComboBox();
    nameLabel = new JLabel();
    firstNameField = new SimpleTextField();
    middleLabel = new JLabel();
    middleNameField = new SimpleTextField();
    lastNameLabel = new JLabel();
    lastNameField = new SimpleTextField();
    displayAsLabel = new JLabel();
    displayNameCombo = new StringComboBox();
    nicknameLabel = new JLabel();
    nicknameField = new SimpleTextField();
    profileLabel = new JLabel();
    serviceProfileCombo = new StringComboBox();
    reviewLabel = new JLabel();
    reviewDatePicker = new DatePicker();
    fileUnderLabel = new JLabel();
    fileUnderCombo = new StringComboBox();
    ownerLabel = new JLabel();
    ownerCombo = new StringComboBox();
    birthdayLabel = new JLabel();
    birthdayPicker = new DatePicker();
    autoBirthdayBox = new CheckBox();
    resetBirthdayButton = new IconButton(IconType.RESET, 16);
    groupParentBox = new CheckBox();
    viewFilterBox = new CheckBox();
    createLinkBox = new CheckBox();
    privateBox = new CheckBox();
    companyField = new SimpleTextField();
    companyLabel = new JLabel();
    occupationLabel = new JLabel();
    occupationField = new SimpleTextField();
    addEmailButton = new JButton();
    phonePanel = new WizardPanel();
    mobileLabel = new JLabel();
    directLabel = new JLabel();
    phoneTemplateButton = new PhoneTemplateButton();
    countryCodeLabel = new JLabel();
    displayPanel = new WizardPanel();
    checkboxPanel = new WizardPanel();
    homeBox = new CheckBox();
    businessBox = new CheckBox();
    otherBox = new CheckBox();
    displayHeader = new SectionHeader();
    photoWrap = new WizardPanel();
    photoSlider = new SizeSlider(128);
    extraPanel = new WizardPanel();
    attachmentPanel = new AttachmentPanel();

    // The split pane fills the panel. The form scroll pane sits on top and the attachment panel
    // below, split vertically with the extra space shared evenly.
    setLayout(new BorderLayout());

    splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    splitPane.setResizeWeight(0.5);

    scrollPane.setMinimumSize(new Dimension(25, 300));

    mainPanel.setLayout(new GridBagLayout());

    namePanel.setLayout(new GridBagLayout());

    titleLabel.setLabelFor(titleCombo);
    titleLabel.setText(contactLocale.getString("Title:"));
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.LINE_START;
    namePanel.add(titleLabel, c);

    titleCombo.setMaximumRowCount(10);
    c = new GridBagConstraints();
    c.gridx = 3;
    c.gridy = 0;
    c.gridwidth = 3;
    c.ipadx = 20;
    c.anchor = GridBagConstraints.LINE_START;
    c.weightx = 1.0;
    c.insets = new Insets(0, 10, 0, 0);
    namePanel.add(titleCombo, c);

    nameLabel.setLabelFor(firstNameField);
    nameLabel.setText(contactLocale.getString("Name:"));
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 2;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(8, 0, 0, 0);
    namePanel.add(nameLabel, c);

    // Name fields are capped at 50 characters, the nickname and company at 100, and occupation at
    // 60, by their LimitedDocument limits.
    firstNameField.setColumns(1);
    firstNameField.setDocument(new LimitedDocument(50, false));
    c = new GridBagConstraints();
    c.gridx = 3;
    c.gridy = 2;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 0.8;
    c.insets = new Insets(8, 10, 0, 0);
    namePanel.add(firstNameField, c);

    middleLabel.setLabelFor(middleNameField);
    middleLabel.setText(contactLocale.getString("Middle:"));
    c = new GridBagConstraints();
    c.gridx = 6;
    c.gridy = 2;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(8, 20, 0, 0);
    namePanel.add(middleLabel, c);

    middleNameField.setColumns(1);
    middleNameField.setDocument(new LimitedDocument(50, false));
    c = new GridBagConstraints();
    c.gridx = 9;
    c.gridy = 2;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 0.2;
    c.insets = new Insets(8, 10, 0, 0);
    namePanel.add(middleNameField, c);

    lastNameLabel.setLabelFor(lastNameField);
    lastNameLabel.setText(contactLocale.getString("Last_Name:"));
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 4;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(8, 0, 0, 0);
    namePanel.add(lastNameLabel, c);

    lastNameField.setColumns(1);
    lastNameField.setDocument(new LimitedDocument(50, false));
    c = new GridBagConstraints();
    c.gridx = 3;
    c.gridy = 4;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(8, 10, 0, 0);
    namePanel.add(lastNameField, c);

    displayAsLabel.setLabelFor(displayNameCombo);
    displayAsLabel.setText(contactLocale.getString("Display_as:"));
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 6;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(8, 0, 0, 0);
    namePanel.add(displayAsLabel, c);

    // Editable so applyChanges can read free text from the editor as well as the generated
    // options.
    displayNameCombo.setEditable(true);
    c = new GridBagConstraints();
    c.gridx = 3;
    c.gridy = 6;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(8, 10, 0, 0);
    namePanel.add(displayNameCombo, c);

    nicknameLabel.setLabelFor(nicknameField);
    nicknameLabel.setText(contactLocale.getString("Nickname:"));
    c = new GridBagConstraints();
    c.gridx = 6;
    c.gridy = 4;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(8, 20, 0, 0);
    namePanel.add(nicknameLabel, c);

    nicknameField.setColumns(1);
    nicknameField.setDocument(new LimitedDocument(100, false));
    c = new GridBagConstraints();
    c.gridx = 9;
    c.gridy = 4;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(8, 10, 0, 0);
    namePanel.add(nicknameField, c);

    profileLabel.setLabelFor(serviceProfileCombo);
    profileLabel.setText(contactLocale.getString("Service_Profile:"));
    c = new GridBagConstraints();
    c.gridx = 6;
    c.gridy = 6;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(8, 20, 0, 0);
    namePanel.add(profileLabel, c);

    serviceProfileCombo.setMaximumRowCount(10);
    c = new GridBagConstraints();
    c.gridx = 9;
    c.gridy = 6;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(8, 10, 0, 0);
    namePanel.add(serviceProfileCombo, c);

    reviewLabel.setLabelFor(reviewDatePicker);
    reviewLabel.setText(contactLocale.getString("Review_Date:"));
    c = new GridBagConstraints();
    c.gridx = 6;
    c.gridy = 8;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(8, 20, 0, 0);
    namePanel.add(reviewLabel, c);

    c = new GridBagConstraints();
    c.gridx = 9;
    c.gridy = 8;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(8, 10, 0, 0);
    namePanel.add(reviewDatePicker, c);

    fileUnderLabel.setLabelFor(fileUnderCombo);
    fileUnderLabel.setText(contactLocale.getString("File_under:"));
    c = new GridBagConstraints();
    c.gridx = 6;
    c.gridy = 0;
    c.gridwidth = 3;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(0, 20, 0, 0);
    namePanel.add(fileUnderLabel, c);

    fileUnderCombo.setMaximumRowCount(10);
    c = new GridBagConstraints();
    c.gridx = 9;
    c.gridy = 0;
    c.gridwidth = 3;
    c.ipadx = 20;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(0, 10, 0, 0);
    namePanel.add(fileUnderCombo, c);

    ownerLabel.setText(LocaleUtils.getString("Resources/LocaleInfo", "Owner:"));
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 20;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(15, 0, 0, 0);
    namePanel.add(ownerLabel, c);

    c = new GridBagConstraints();
    c.gridx = 3;
    c.gridy = 20;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(15, 10, 0, 0);
    namePanel.add(ownerCombo, c);

    birthdayLabel.setText(contactLocale.getString("Birthday:"));
    c = new GridBagConstraints();
    c.gridx = 6;
    c.gridy = 9;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(8, 20, 0, 0);
    namePanel.add(birthdayLabel, c);

    c = new GridBagConstraints();
    c.gridx = 9;
    c.gridy = 9;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(8, 10, 0, 0);
    namePanel.add(birthdayPicker, c);

    autoBirthdayBox.setText(contactLocale.getString("Auto_create_birthday_event_in_calendar"));
    c = new GridBagConstraints();
    c.gridx = 6;
    c.gridy = 10;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(8, 20, 0, 0);
    namePanel.add(autoBirthdayBox, c);

    resetBirthdayButton.setText(contactLocale.getString("Reset_Birthday_Flag"));
    resetBirthdayButton.setHorizontalAlignment(SwingConstants.LEADING);
    c = new GridBagConstraints();
    c.gridx = 9;
    c.gridy = 10;
    c.insets = new Insets(8, 10, 0, 0);
    namePanel.add(resetBirthdayButton, c);

    groupParentBox.setText(contactLocale.getString("Contact_is_a_Link/Group"));
    c = new GridBagConstraints();
    c.gridx = 3;
    c.gridy = 10;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(8, 10, 0, 0);
    namePanel.add(groupParentBox, c);

    viewFilterBox.setText(contactLocale.getString("Add_Group_To_View_Filter"));
    c = new GridBagConstraints();
    c.gridx = 4;
    c.gridy = 10;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(8, 10, 0, 0);
    namePanel.add(viewFilterBox, c);

    createLinkBox.setText(contactLocale.getString("Create_link_under_selected_parent"));
    c = new GridBagConstraints();
    c.gridx = 4;
    c.gridy = 20;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(15, 10, 0, 0);
    namePanel.add(createLinkBox, c);

    privateBox.setText(mainLocale.getString("Private"));
    c = new GridBagConstraints();
    c.gridx = 3;
    c.gridy = 21;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(8, 10, 0, 0);
    namePanel.add(privateBox, c);

    companyField.setColumns(18);
    companyField.setDocument(new LimitedDocument(100, false));
    c = new GridBagConstraints();
    c.gridx = 3;
    c.gridy = 8;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(8, 10, 0, 0);
    namePanel.add(companyField, c);

    companyLabel.setText(contactLocale.getString("Company:"));
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 8;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(10, 0, 0, 0);
    namePanel.add(companyLabel, c);

    occupationLabel.setText(contactLocale.getString("Occupation:"));
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 9;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(5, 0, 0, 0);
    namePanel.add(occupationLabel, c);

    occupationField.setColumns(18);
    occupationField.setDocument(new LimitedDocument(60, false));
    c = new GridBagConstraints();
    c.gridx = 3;
    c.gridy = 9;
    c.gridwidth = 3;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(8, 10, 0, 0);
    namePanel.add(occupationField, c);

    addEmailButton.setText(LocaleUtils.getString("Resources/Contact/LocaleInfo", 
         "AdditionalEmailButton"));
    c = new GridBagConstraints();
    c.gridx = 3;
    c.gridy = 18;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.insets = new Insets(8, 10, 0, 0);
    namePanel.add(addEmailButton, c);

    phonePanel.setLayout(new GridBagLayout());

    mobileLabel.setText(contactLocale.getString("Mobile_Phone:"));
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 2;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(5, 0, 0, 0);
    phonePanel.add(mobileLabel, c);

    directLabel.setText(contactLocale.getString("Direct:"));
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 3;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(5, 0, 0, 0);
    phonePanel.add(directLabel, c);

    phoneTemplateButton.setToolTipText(contactLocale.getString("Phone_Template"));
    c = new GridBagConstraints();
    c.gridx = 4;
    c.gridy = 4;
    c.anchor = GridBagConstraints.LINE_START;
    c.insets = new Insets(2, 10, 0, 0);
    phonePanel.add(phoneTemplateButton, c);

    countryCodeLabel.setText(LocaleUtils.getString("Resources/LocaleInfo", "Country_Code:"));
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 1;
    c.anchor = GridBagConstraints.LINE_START;
    phonePanel.add(countryCodeLabel, c);

    c = new GridBagConstraints();
    c.gridx = 6;
    c.gridy = 18;
    c.gridwidth = 6;
    c.gridheight = 4;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.insets = new Insets(20, 20, 0, 10);
    namePanel.add(phonePanel, c);

    // namePanel spans columns 1 to 7 to the right of the photo column and takes all extra width.
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 0;
    c.gridwidth = 7;
    c.gridheight = 6;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.NORTH;
    c.weightx = 1.0;
    c.insets = new Insets(20, 30, 0, 10);
    mainPanel.add(namePanel, c);

    displayPanel.setLayout(new BorderLayout(0, 5));

    checkboxPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    checkboxPanel.setLayout(new GridLayout(0, 1, 0, 5));

    homeBox.setText(contactLocale.getString("Home_Information"));
    checkboxPanel.add(homeBox);

    businessBox.setText(contactLocale.getString("Business_Information"));
    checkboxPanel.add(businessBox);

    otherBox.setText(contactLocale.getString("Other_Detail"));
    checkboxPanel.add(otherBox);

    displayPanel.add(checkboxPanel, BorderLayout.CENTER);
    
    displayHeader.setTitle(contactLocale.getString("Display"));
    displayPanel.add(displayHeader, BorderLayout.NORTH);

    // The Home, Business and Other boxes sit under the photo in column 0, one per row through
    // GridLayout(0, 1).
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 4;
    c.gridheight = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.PAGE_END;
    c.insets = new Insets(20, 10, 0, 0);
    mainPanel.add(displayPanel, c);

    photoWrap.setOpaque(false);
    photoWrap.setLayout(new BorderLayout(0, 2));

    // A range of 10 to 110 gives zoom 1.0 to 11.0 through the slider listener in the constructor.
    photoSlider.setMaximum(110);
    photoSlider.setMinimum(10);
    photoSlider.setValue(10);

    photoWrap.add(photoSlider, BorderLayout.SOUTH);

    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.gridheight = 4;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.insets = new Insets(20, 20, 0, 0);
    mainPanel.add(photoWrap, c);

    extraPanel.setLayout(new BoxLayout(extraPanel, BoxLayout.Y_AXIS));
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 7;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.NORTH;
    c.weighty = 1.0;
    c.insets = new Insets(0, 0, 5, 0);
    mainPanel.add(extraPanel, c);

    scrollPane.setViewportView(mainPanel);

    splitPane.setLeftComponent(scrollPane);
    splitPane.setRightComponent(attachmentPanel);

    add(splitPane, BorderLayout.CENTER);

  }

  /**
   * Title indexes 6 and 7, or 8 while group parent is ticked, switch to a single-name layout. For
   * example, index 6 with an empty first name and last name "Smith" moves "Smith" into the first
   * name field and clears and hides the middle, last and nickname fields.
   */
  private void updateNameFields() {

    // For these titles move the surname into the Name
    // field and hide the other name fields
    int selectedIndex = titleCombo.getSelectedIndex();

    boolean companySelected =
         (selectedIndex == 6 || selectedIndex == 7 ||
         (selectedIndex == 8 && groupParentBox.isSelected()));

    if (companySelected) {

      String lastName = lastNameField.getText();
      if (firstNameField.getText().length() == 0 &&
           lastName.length() > 0) {
        // Setting text here fires the name-document listeners, which also refresh the title and
        // display names.
        firstNameField.setText(lastName);
      }
      middleNameField.setText("");
      lastNameField.setText("");

    }

    lastNameField.setVisible(!companySelected);
    middleNameField.setVisible(!companySelected);
    nicknameField.setVisible(!companySelected);
    lastNameLabel.setVisible(!companySelected);
    middleLabel.setVisible(!companySelected);
    nicknameLabel.setVisible(!companySelected);

    refreshDisplayNames();

  }

  /**
   * Also runs when loadContact selects the owner, because the combo's listener is attached in the
   * constructor.
   */
  private void onOwnerChanged(ActionEvent event) {

    // Pass the newly selected owner to the parent panel
    UserInfoData selectedUser = (UserInfoData)ownerCombo.getSelectedItem();

    // The link box is offered only in edit mode, under a group, and when the selected user is the
    // parent's owner.
    createLinkBox.setVisible(parent.inEditMode && parent.groupCode != 0 &&
         selectedUser.getUserCode() == parent.ownerCode);

    parent.loadUserData(selectedUser);

  }

  private void onGroupParentChanged(ActionEvent event) {

    viewFilterBox.setVisible(groupParentBox.isSelected());
    updateNameFields();

  }

  private void onOtherChanged(ActionEvent event) {

    // The Home, Business and Other boxes show or hide parent tabs 0, 1 and 3.
    parent.setTabVisible(3, otherBox.isSelected());

  }

  private void onBusinessChanged(ActionEvent event) {

    parent.setTabVisible(1, businessBox.isSelected());

  }

  private void onHomeChanged(ActionEvent event) {

    parent.setTabVisible(0, homeBox.isSelected());

  }

  /**
   * All three document callbacks react only to the first and last name documents, refreshing the
   * parent's title and the display name options.
   */
  @Override
  public void removeUpdate(DocumentEvent e) {
    if (e.getDocument() == firstNameField.getDocument() ||
         e.getDocument() == lastNameField.getDocument()) {
      parent.updateTitle();
      refreshDisplayNames();
    }
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    if (e.getDocument() == firstNameField.getDocument() ||
         e.getDocument() == lastNameField.getDocument()) {
      parent.updateTitle();
      refreshDisplayNames();
    }
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    if (e.getDocument() == firstNameField.getDocument() ||
         e.getDocument() == lastNameField.getDocument()) {
      parent.updateTitle();
      refreshDisplayNames();
    }
  }

  /**
   * True until refreshDisplayNames first runs; that first run keeps the current editor text
   * instead of picking the first generated option.
   */
  private boolean firstRefresh = true;

  /**
   * Joins first and last name with a space. A length of 1 or less means both are empty, so
   * "Untitled" is used; the localized contact label is then appended after " - ".
   */
  public String getDisplayTitle() {

    String displayTitle = this.firstNameField.getText() +
         ' ' + this.lastNameField.getText();

    if (displayTitle.length() <= 1) {
      displayTitle = LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
           "Untitled");
    }

    displayTitle += " - " + contactLocale.getString("Contact");

    return displayTitle;

  }

  /**
   * Rebuilds the display-name choices from the current names. For example, with a title T (index
   * below 6), first "Ann", middle "B" and last "Lee", the options are "T Ann B Lee", "T Lee", "Ann
   * B Lee" and "Lee, Ann B"; without a title, only the last two.
   */
  private void refreshDisplayNames() {

    // Update the dropdown for displayname
    int idx = displayNameCombo.getSelectedIndex();

    String displayName =
         ((JTextField)displayNameCombo.getEditor().getEditorComponent()).getText();

    displayNameCombo.removeAllItems();

    String givenNames = this.firstNameField.getText();

    if (this.middleNameField.getText().length() > 0) {
      givenNames = givenNames + ' ' + this.middleNameField.getText();
    }

    // With a title up to four options are offered,
    // otherwise up to two

    int titleIndex = titleCombo.getSelectedIndex();

    // Only titles 0 to 5 prefix names; the indexes from 6 up, used by updateNameFields for the
    // single-name layout, get no title options.
    if (titleIndex != -1 && titleIndex < 6) {

      String titledName = labels.AddressFormat.getStringArray("TitleText")[
           titleIndex] + ' ' + givenNames;

      if (this.lastNameField.getText().length() > 0) {
        titledName = titledName + ' ' + this.lastNameField.getText();
      }

      displayNameCombo.addItem(titledName);

      if (this.lastNameField.getText().length() > 0) {
        titledName = labels.AddressFormat.getStringArray("TitleText")[titleIndex] +
             ' ' + this.lastNameField.getText();
        displayNameCombo.addItem(titledName);
      }
    }

    String fullName = givenNames;

    if (this.lastNameField.getText().length() > 0) {
      fullName = fullName + ' ' + this.lastNameField.getText();
    }

    displayNameCombo.addItem(fullName);

    if (this.lastNameField.getText().length() > 0) {
      displayNameCombo.addItem(this.lastNameField.getText() + ", " + givenNames);
    }

    // The previous text is kept on the first run, or when it was free text matching no option
    // (index -1) and non-empty; otherwise the first generated option is selected.
    if (firstRefresh || (idx == -1 && displayName.length() > 0)) {
      displayNameCombo.setSelectedItem(displayName);
    } else {
      displayNameCombo.setSelectedIndex(0);
    }

    firstRefresh = false;
  }

  /**
   * Makes the primary boxes act like a radio group. The clicked box's inactive box is disabled and
   * cleared while it is ticked; every other row loses primary and gets its inactive box back.
   * Clicking a ticked primary unticks it and leaves no primary.
   */
  private void onEmailRadioChanged(ActionEvent event) {

    // Used to handle one primary Email selection
    for (int idx = 0; idx <= lastEmailIndex; idx++) {
      if (event.getSource() == primaryBoxes[idx]) {
        inactiveBoxes[idx].setEnabled(
             !primaryBoxes[idx].isSelected());
        if (primaryBoxes[idx].isSelected()) {
          inactiveBoxes[idx].setSelected(false);
        }
      } else {
        primaryBoxes[idx].setSelected(false);
        inactiveBoxes[idx].setEnabled(true);
      }
    }

  }

  /* Implementations for ActionListener interface */
  @Override
  public void actionPerformed(ActionEvent e) {

    String cmd = e.getActionCommand();

    if (cmd == "TitleComboAction") {
      updateNameFields();
    } else if (cmd == "GroupParentCheckBoxAction") {
      onGroupParentChanged(e);
    } else if (cmd == "AddEmailToAddressBookAction") {
      // Adds a plain row and focuses it; the add button is disabled once the sixth row exists.
      createEmailRow(0);
      emailFields[lastEmailIndex].requestFocusInWindow();
    } else if (cmd == "OwnerComboAction") {
      onOwnerChanged(e);
    } else if (cmd.startsWith("EMailAction")) {
      onEmailRadioChanged(e);
    } else if (cmd == "HomeCheckBoxAction") {
      onHomeChanged(e);
    } else if (cmd == "BusinessCheckBoxAction") {
      onBusinessChanged(e);
    } else if (cmd == "OtherCheckBoxAction") {
      onOtherChanged(e);
    }

  }

}
