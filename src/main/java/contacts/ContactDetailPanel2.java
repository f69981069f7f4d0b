/*
 * A wizard page for a contact's remaining details: an embedded address panel, read-only creator
 * and date fields, a pager phone field and a notes area. Its components are built only the first
 * time the page is actually shown, through componentShown and initializeOnShow. Until then the
 * mailing-address flag lives in a field, and saveContact and canClose return neutral values. After
 * building, loadContact fills the controls from the parent ContactDetailPanel's contactData,
 * addressData and userPreferences. saveContact copies edits back into addressData, marks them
 * dirty and counts them, without committing anything.
 */
package contacts;

import com.uvc.display.ScrollPaneUtils;
import com.uvc.ui.HeaderLabel;
import com.uvc.ui.HeaderStyle;
import com.uvc.ui.LimitedDocument;
import com.uvc.ui.PhoneField;
import com.uvc.ui.SimpleScrollPane;
import com.uvc.ui.SimpleSeparator;
import com.uvc.ui.SimpleTextArea;
import com.uvc.ui.SimpleTextField;
import com.uvc.ui.WizardPanel;
import com.uvc.utils.LocaleUtils;

import java.awt.event.ComponentListener;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Panel with the other details of a contact.
 */
class ContactDetailPanel2 extends WizardPanel implements ComponentListener {
  private JLabel modifiedDateLabel, createdDateLabel, createdByLabel, specialNotesLabel, pagerLabel;
  private javax.swing.JLabel otherDetailLabel;
  private javax.swing.JPanel infoPanel, detailsPanel;
  private PhoneField pagerField;
  private JTextField createdByField, createdDateField, modifiedDateField;
  private javax.swing.JSeparator separator;
  private javax.swing.JScrollPane notesScroll;
  private javax.swing.JTextArea notesArea;
  private AddressPanel extraFieldsPanel;
  /**
   * The parent panel that owns the data objects this page reads and writes, the edit-mode flag
   * used when counting changes, and the component orientation copied during the build.
   */
  private final ContactDetailPanel contact;
  private final ResourceBundle bundle = labels.AddressFormat.getBundle("Resources/Contact/LocaleInfo");
  /**
   * Set once by initializeOnShow. While it is false the component fields above are still null, so
   * the methods that touch them check it first. loadContact is the exception; in this class it is
   * called only after building.
   */
  private boolean built = false;
  /**
   * Holds the mailing-address setting before the AddressPanel exists and is handed to that panel
   * when it is created. After the build, isMailingAddress reads the panel instead of this field.
   */
  private boolean mailingAddress = false;

  ContactDetailPanel2(final ContactDetailPanel contact) {
    this.contact = contact;
    // Gives the page a size while it is still empty, since its components are created only on
    // first show.
    setPreferredSize(new java.awt.Dimension(400, 200));
    // The page listens to its own visibility changes, and componentShown is what triggers the lazy
    // build.
    addComponentListener(this);
  }

  /**
   * Before the build the value is only remembered; afterwards it is also passed straight to the
   * AddressPanel.
   */
  void setMailingAddress(final boolean b) {
    mailingAddress = b;
    if (built) {
      extraFieldsPanel.setMailingAddress(b);
    }
  }

  boolean isMailingAddress() {
    if (!built) {
      return mailingAddress;
    }
    return extraFieldsPanel.isMailingAddress();
  }

  /**
   * Requires the built components. Dates use the locale date format, and a null date shows as an
   * empty field.
   */
  void loadContact() {
    extraFieldsPanel.loadAddress(contact.addressData);
    createdByField.setText(contact.contactData.createdByName);
    final java.text.DateFormat dateFormat = LocaleUtils.getDateFormat();
    createdDateField.setText(contact.contactData.createdDate == null ? "" : dateFormat.format(contact.contactData.createdDate));
    modifiedDateField.setText(contact.contactData.modifiedDate == null ? "" : dateFormat.format(contact.contactData.modifiedDate));
    // The pager field is set only when the stored fax value is non-empty, so an empty stored value
    // leaves the field's current content unchanged.
    if (contact.addressData.fax != null && contact.addressData.fax.length() > 0) {
      pagerField.setValue(contact.addressData.fax);
    }
    notesArea.setText(contact.addressData.notes);
    // Country and province defaults are applied after the address has been loaded into the
    // AddressPanel.
    extraFieldsPanel.setDefaults(contact.userPreferences.defaultCountry, contact.userPreferences.defaultProvince);
  }

  /**
   * Save controls to the contact and return the number of fields changed. The changes are not
   * committed to the database yet.
   *
   * @return Returns the number of changes.
   */
  int saveContact() {
    int numChanges = 0;
    if (!built) {
      return 0;
    }
    // The stored value is replaced in two cases: getValue returns null while addressData.fax held
    // text, or it returns text that differs from the stored value. Example: stored "123" and the
    // field cleared to null gives fax null and Fax marked dirty. In edit mode this adds nothing to
    // the count, because there only non-empty new values count; outside edit mode it counts as one
    // change.
    final String pager = pagerField.getValue(true);
    if (pager == null && contact.addressData.fax != null && contact.addressData.fax.length() > 0
             || pager != null && !pager.equals(contact.addressData.fax)) {
      contact.addressData.fax = pager;
      contact.addressData.setFieldDirty("Fax", true);
      if (!contact.inEditMode || pager != null && pager.length() > 0) {
        ++numChanges;
      }
    }
    // The AddressPanel applies its own edits to the same addressData and returns how many it
    // counted, using the same edit-mode flag.
    numChanges += extraFieldsPanel.saveAddress(contact.addressData, contact.inEditMode);
    final String notes = notesArea.getText();
    // Notes follow the same counting rule as the pager: in edit mode, clearing the notes marks
    // them dirty but adds no change.
    if (!notes.equals(contact.addressData.notes)) {
      contact.addressData.notes = notes;
      contact.addressData.setFieldDirty("Notes", true);
      if (!contact.inEditMode || notes.length() > 0) {
        ++numChanges;
      }
    }
    return numChanges;
  }

  /**
   * Called so that pages can prevent closing if required fields aren't populated.
   *
   * @return true if the dialog can close.
   */
  boolean canClose() {
    // Both branches return true, so this page never blocks the dialog from closing, built or not.
    if (!built) {
      return true;
    }
    return true;  // no mandatory fields on this page
  }

  /**
   * Updates a single field.
   *
   * @param field index of field to update.
   * @param value the updated value for the field.
   */
  void updateField(final int field, final String value) {
    // Only index 43 is handled. Its value goes into addressData.fax, and into the pager field only
    // once the page is built. An unbuilt page picks the value up later through loadContact.
    if (field == 43) {
      contact.addressData.fax = value;
      if (built) {
        pagerField.setValue(value);
      }
    }
  }

  /**
   * Creates and lays out the components of the panel.
   */
  private void initComponents() {

    otherDetailLabel = new HeaderLabel(HeaderStyle.SECTION);
    separator = new SimpleSeparator(5);
    detailsPanel = new WizardPanel();
    infoPanel = new WizardPanel();
    createdByLabel = new javax.swing.JLabel();
    createdByField = new SimpleTextField();
    createdDateLabel = new javax.swing.JLabel();
    createdDateField = new SimpleTextField();
    modifiedDateLabel = new javax.swing.JLabel();
    modifiedDateField = new SimpleTextField();
    pagerLabel = new javax.swing.JLabel();
    notesScroll = new SimpleScrollPane();
    notesArea = new SimpleTextArea();
    specialNotesLabel = new javax.swing.JLabel();

    // Layout of the page grid: the header is in row 0 and the separator in row 1. The address
    // holder spans columns 0–3 in rows 2–3, and the info panel sits in column 5 of row 2. The
    // notes label is in row 4 and the notes area in rows 5–6. Empty grid rows and columns take no
    // space, so only the relative order matters.
    setLayout(new java.awt.GridBagLayout());

    otherDetailLabel.setText(bundle.getString("Other_Detail")); // NOI18N
    otherDetailLabel.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
    add(otherDetailLabel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
    add(separator, gridBagConstraints);

    // detailsPanel is a horizontal box that stays empty here; the AddressPanel is added to it in
    // initializeOnShow.
    detailsPanel.setLayout(new javax.swing.BoxLayout(detailsPanel, javax.swing.BoxLayout.LINE_AXIS));

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.gridheight = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(15, 10, 0, 0);
    add(detailsPanel, gridBagConstraints);

    // Inside infoPanel, labels go in column 0 and fields in column 2, on rows 4, 5, 6 and 9. The
    // pager row has no field yet, because the PhoneField is created and added to row 9 in
    // initializeOnShow.
    infoPanel.setLayout(new java.awt.GridBagLayout());

    createdByLabel.setLabelFor(createdByField);
    createdByLabel.setText(bundle.getString("Created_By:")); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    infoPanel.add(createdByLabel, gridBagConstraints);

    // The creator and date fields are display-only: loadContact fills them and saveContact never
    // reads them back.
    createdByField.setEditable(false);
    createdByField.setColumns(18);
    createdByField.setDocument(new LimitedDocument(60, false));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
    infoPanel.add(createdByField, gridBagConstraints);

    createdDateLabel.setLabelFor(createdDateField);
    createdDateLabel.setText(bundle.getString("Created_Date:")); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
    infoPanel.add(createdDateLabel, gridBagConstraints);

    createdDateField.setEditable(false);
    createdDateField.setColumns(18);
    createdDateField.setDocument(new LimitedDocument(60, false));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new java.awt.Insets(5, 20, 0, 0);
    infoPanel.add(createdDateField, gridBagConstraints);

    modifiedDateLabel.setLabelFor(modifiedDateField);
    modifiedDateLabel.setText(bundle.getString("Modified_Date:")); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
    infoPanel.add(modifiedDateLabel, gridBagConstraints);

    modifiedDateField.setEditable(false);
    modifiedDateField.setColumns(18);
    modifiedDateField.setDocument(new LimitedDocument(60, false));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new java.awt.Insets(5, 20, 0, 0);
    infoPanel.add(modifiedDateField, gridBagConstraints);

    // The label's setLabelFor for the pager is deferred to initializeOnShow, once the PhoneField
    // exists.
    pagerLabel.setText(bundle.getString("Pager:")); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(20, 0, 0, 0);
    infoPanel.add(pagerLabel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 20;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(15, 30, 0, 10);
    add(infoPanel, gridBagConstraints);

    notesScroll.setPreferredSize(new java.awt.Dimension(50, 36));

    // A single column and the small preferred scroll size keep the notes area from setting the
    // page's width. The grid stretches it through fill BOTH instead.
    notesArea.setColumns(1);
    notesArea.setDocument(new LimitedDocument(255, false));
    notesScroll.setViewportView(notesArea);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints.gridheight = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    // The notes scroll pane is the only component with vertical weight, so any extra height of the
    // page goes to the notes.
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
    add(notesScroll, gridBagConstraints);

    specialNotesLabel.setLabelFor(notesArea);
    specialNotesLabel.setText(bundle.getString("Special_Notes:")); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new java.awt.Insets(10, 6, 0, 0);
    add(specialNotesLabel, gridBagConstraints);

  }

  /**
   * Builds the panel the first time it is shown.
   */
  private void initializeOnShow() {
    // Runs only once and only while the page is showing. built is set before building, so a nested
    // show event during construction returns here instead of building twice.
    if (built || !isShowing()) {
      return;
    }
    built = true;
    initComponents();
    ScrollPaneUtils.configure(notesScroll, true, true, true, true, null, 480);
    extraFieldsPanel = new AddressPanel(this);
    // Carries over any value given to setMailingAddress before the build.
    extraFieldsPanel.setMailingAddress(mailingAddress);
    detailsPanel.add(extraFieldsPanel);
    pagerField = new PhoneField();
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.CENTER;
    gridBagConstraints.insets = new java.awt.Insets(20, 20, 0, 0);
    infoPanel.add(pagerField, gridBagConstraints);
    pagerField.setColumns(10);
    pagerLabel.setLabelFor(pagerField);
    // Orientation is applied after every component has been added, including the AddressPanel and
    // PhoneField, so they all follow the parent's direction. validate then lays them out before
    // loadContact fills them.
    applyComponentOrientation(contact.getComponentOrientation());
    validate();
    loadContact();
    extraFieldsPanel.requestFocusInWindow();
  }

  /**
   * The other listener callbacks do nothing; only the page being shown matters.
   */
  @Override
  public void componentHidden(final java.awt.event.ComponentEvent evt) {
  }

  @Override
  public void componentMoved(final java.awt.event.ComponentEvent evt) {
  }

  @Override
  public void componentResized(final java.awt.event.ComponentEvent evt) {
  }

  @Override
  public void componentShown(final java.awt.event.ComponentEvent evt) {
    initializeOnShow();
  }
}
