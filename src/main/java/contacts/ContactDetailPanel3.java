/*
 * Shows a read-only summary of one contact record in a split pane: a grid header with the name,
 * category text, personal lines and one labelled row per contact node, plus an HTML notes pane
 * with a field for adding a note. showContact or refresh choose the record. refreshAttachments
 * loads the record's missing details on a background thread when it is not synced, and render
 * rebuilds every label from the record. Adding a note builds a dated HTML entry, merges it in
 * front of the existing notes and passes the result to the module to store. The divider position
 * is kept in the user's local settings.
 */
package contacts;

import common.ContactSettings;
import common.ContactNode;

import com.uvc.UserContext;
import com.uvc.data.ContactInfoNodeData.ContactInfoNodeType;
import com.uvc.data.UserInfoData;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.ui.BackgroundTask;
import com.uvc.ui.MarkupConverter;
import com.uvc.ui.WizardPanel;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * The read-only preview of the selected contact beside or below the contact
 * list: name, categories, personal details, phone numbers and addresses,
 * notes, and a field to add a dated note.
 */
public class ContactDetailPanel3 extends WizardPanel {

  private final ContactModule module;
  private final UserContext context;
  private ContactSettings settings;
  /**
   * The record shown, or null when the pane is empty; render and the note controls read it.
   */
  private ContactRecord contact;
  /**
   * Passed with the contact code to the loader, so details come from the right address book.
   */
  private int userCode;
  /**
   * Set when refresh is skipped because the pane is hidden; refreshAttachments clears it.
   */
  boolean refreshPending;

  JPanel headerPanel;
  JLabel headerLabel;
  JPanel linkedPanel;
  JPanel personalPanel;
  JPanel contactMethodsPanel;
  private final JLabel linkedLabel = new JLabel();
  private final JEditorPane notesPane = new JEditorPane("text/html", "");
  private final JTextField noteField = new JTextField();
  JButton addNoteButton;
  private final JSplitPane splitPane;

  public ContactDetailPanel3(ContactModule module, UserContext context) {
    super(true);
    this.module = module;
    this.context = context;
    setLayout(new BorderLayout());

    headerLabel = new JLabel(" ");
    headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD, 16f));
    linkedPanel = new ConstrainedSizePanel(this);
    linkedPanel.add(linkedLabel);
    personalPanel = new FixedMinimumSizePanel(this, false);
    personalPanel.setLayout(new BoxLayout(personalPanel, BoxLayout.PAGE_AXIS));
    contactMethodsPanel = new ConstrainedSizePanel(this);
    contactMethodsPanel.setLayout(new LabelAwareGridBagLayout(this));
    headerPanel = new JPanel(new java.awt.GridBagLayout());
    headerPanel.setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));
    // The header grid has two rows: the name (weight 1, so it takes the spare width) beside the
    // category panel, then the personal lines beside the contact-method rows.
    place(headerPanel, headerLabel, 0, 0, 1.0);
    place(headerPanel, linkedPanel, 1, 0, 0);
    place(headerPanel, personalPanel, 0, 1, 0);
    place(headerPanel, contactMethodsPanel, 1, 1, 0);
    headerPanel.addMouseListener(new PopupTriggerListener(this));

    notesPane.setEditable(false);
    addNoteButton = new JButton(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Add_Note"));
    addNoteButton.addActionListener(e -> addNote());
    ActivateAction activate = new ActivateAction(this);
    noteField.addActionListener(activate);
    JPanel notePanel = new JPanel(new BorderLayout(5, 0));
    notePanel.add(noteField, BorderLayout.CENTER);
    notePanel.add(addNoteButton, BorderLayout.LINE_END);
    JPanel notesPanel = new JPanel(new BorderLayout(0, 5));
    notesPanel.add(new JScrollPane(notesPane), BorderLayout.CENTER);
    notesPanel.add(notePanel, BorderLayout.SOUTH);

    splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(headerPanel), notesPanel);
    splitPane.setResizeWeight(0.5);
    add(splitPane, BorderLayout.CENTER);
    addComponentListener(new ShownListener(this));
    // Must come after addNoteButton is created, because render ends in updateNoteState, which
    // disables the button and field while no contact is shown.
    clear();
  }

  private static void place(JPanel panel, Component c, int x, int y, double weight) {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.weightx = weight;
    gbc.anchor = GridBagConstraints.FIRST_LINE_START;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(2, 2, 2, 10);
    panel.add(c, gbc);
  }

  void setSettings(ContactSettings settings) {
    this.settings = settings;
    Properties props = settings.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE);
    String location = props.getProperty("ContactDetailPreviewDivider");
    // A stored value that is not an integer makes parseInt throw here.
    if (location != null)
      splitPane.setDividerLocation(Integer.parseInt(location));
  }

  // The address book shown: adding notes needs write access.
  void setUserInfo(UserInfoData userInfo) {
    updateNoteState();
  }

  void saveDividerLocation() {
    if (settings != null)
      settings.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE)
          .setProperty("ContactDetailPreviewDivider", Integer.toString(splitPane.getDividerLocation()));
  }

  // HORIZONTAL_SPLIT: the pane is beside the list (header above notes), else below it (side by side)
  void setOrientation(int orientation) {
    // The split inside the preview is always the opposite of the orientation passed in.
    splitPane.setOrientation(orientation == JSplitPane.HORIZONTAL_SPLIT ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
  }

  void showContact(ContactRecord contact, int userCode) {
    this.contact = contact;
    this.userCode = userCode;
    // Renders at once for a synced record; otherwise shows it after its details have loaded.
    refreshAttachments();
  }

  void clear() {
    contact = null;
    render();
  }

  // Shows the current data of the contact again, now or when the pane is next shown.
  void refresh() {
    if (contact != null) {
      // Swaps in the module's current record with the same code, so edits made elsewhere are
      // shown. If none is found, the old record stays.
      ContactRecord current = module.findContact(contact.getCode(), module.getContactList());
      if (current != null)
        contact = current;
    }
    if (isShowing())
      refreshAttachments();
    else
      refreshPending = true;
  }

  // Loads the details (notes, addresses, attachments flag) of the contact and shows them.
  void refreshAttachments() {
    refreshPending = false;
    // The contact and user code are copied so that a later showContact cannot change what this
    // load works on.
    final ContactRecord shown = contact;
    final int bookUserCode = userCode;
    if (shown == null || shown.isSynced()) {
      render();
      return;
    }
    // the details are loaded on a worker thread and added to the shared record on the Swing thread
    final ContactRecordLoader loader = new ContactRecordLoader(context);
    context.getThreadPool().invokeInBackground(new BackgroundTask() {
      public void run() {
        loader.loadAddress(shown.getCode(), bookUserCode);
      }

      public void runSwingUpdate() {
        // A contactId of 0 means nothing was loaded. isSynced is checked again on the Swing thread
        // because the record may have become synced while the load ran.
        if (loader.contact.contactId != 0 && !shown.isSynced())
          shown.addMetaNodes(loader.contact, loader.homeAddress, loader.businessAddress,
              loader.otherAddress, null, loader.createdByName, loader.followUpMessage,
              loader.followUpDate);
        // The details are still added to the record, but it is rendered only if it is still the
        // one selected. A slow load therefore cannot replace a newer selection.
        if (shown == contact)
          render();
      }
    });
  }

  private void render() {
    // Every label is rebuilt from the record, so old rows must be removed first.
    personalPanel.removeAll();
    contactMethodsPanel.removeAll();
    linkedLabel.setText("");
    if (contact == null) {
      headerLabel.setText(" ");
      notesPane.setText("");
    } else {
      headerLabel.setText(contact.toString());
      String categories = contact.getCategoryLinks();
      linkedLabel.setText(categories == null ? "" : categories);
      addLine(contact.getNickname());
      addLine(contact.getCompany());
      if (contact.getBirthDate() != null)
        addLine(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Birthday:") + ' '
            + LocaleUtils.getDateFormat().format(contact.getBirthDate()));
      if (contact.hasAttachments())
        addLine(LocaleUtils.getString("Resources/Contact/LocaleInfo", "File_Attachments"));
      int row = 0;
      for (ContactNode node : contact.getNodes()) {
        ContactInfoNodeType type = node.getEntryType();
        // Notes have their own pane, and the birth date is already shown as a personal line.
        if (type == ContactInfoNodeType.NOTES || type == ContactInfoNodeType.DATEOFBIRTH)
          continue;
        GridBagConstraints gbc = new GridBagConstraints();
        // gridx is left at RELATIVE, so each label and its value fill one row: for example, a
        // phone node goes to row 0 and an email node to row 1.
        gbc.gridy = row++;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.insets = new Insets(1, 0, 1, 8);
        contactMethodsPanel.add(new JLabel(LocaleUtils.getString("Resources/Contact/LocaleInfo",
            type.toString()) + ':'), gbc);
        // GridBagLayout copies the constraints when a component is added, so only the value label
        // gets weight 1 and the caption keeps weight 0.
        gbc.weightx = 1.0;
        String text = node.getDisplayText(false, false);
        if (node instanceof AddressEntry) // one line of the pane for each line of the address
          text = MarkupConverter.convert(text, null, true);
        contactMethodsPanel.add(new JLabel(text), gbc);
      }
      ContactNode notes = contact.findNode(ContactInfoNodeType.NOTES);
      notesPane.setText(notes == null ? "" : String.valueOf(notes.getValue()));
      // Scrolls back to the start of the notes rather than leaving the caret at the end of the
      // inserted text.
      notesPane.setCaretPosition(0);
    }
    updateNoteState();
    headerPanel.revalidate();
    headerPanel.repaint();
  }

  private void addLine(String text) {
    if (text != null && text.trim().length() > 0)
      personalPanel.add(new JLabel(text));
  }

  private void updateNoteState() {
    // Notes can be added only when a contact is shown and the module does not report a read-only
    // user.
    boolean canEdit = contact != null && !module.isReadOnlyUser();
    noteField.setEnabled(canEdit);
    addNoteButton.setEnabled(canEdit);
  }

  // Adds the typed text as a dated note at the top of the contact's notes.
  void addNote() {
    String text = noteField.getText().trim();
    if (contact == null || text.length() == 0)
      return;
    String entry = "<p style=\"margin-top: 0\"><b>"
        + LocaleUtils.getDateTimeFormat().format(Calendar.getInstance().getTime()) + "</b><br>"
        + text.replace("&", "&amp;").replace("<", "&lt;") + "<br><br></p>";
    ContactNode notes = contact.findNode(ContactInfoNodeType.NOTES);
    String merged = mergeNoteHtml(notes == null ? "" : String.valueOf(notes.getValue()), entry);
    // The merged HTML replaces the whole notes value; the field is cleared only after the update
    // call returns.
    module.updateFieldValues(new ContactRecord[] {contact}, merged, 34);
    noteField.setText("");
  }

  // Puts a new note entry before the existing notes, inside their HTML body.
  static String mergeNoteHtml(String existingHtml, String newEntryHtml) {
    // Null or blank notes yield a new document holding just the entry.
    if (existingHtml == null || existingHtml.trim().length() == 0)
      return "<html><body>" + newEntryHtml + "</body></html>";
    // The search is case-insensitive, so <BODY> and <body bgcolor=...> are both found.
    int body = existingHtml.toLowerCase().indexOf("<body");
    if (body < 0)
      return "<html><body>" + newEntryHtml + existingHtml + "</body></html>";
    // Inserts just after the body tag's closing '>'. For "<html><body>old</body></html>", "<body"
    // is at 6 and '>' at 11, so start is 12 and the entry goes before "old". If no '>' follows,
    // start becomes 0 and the entry is put before everything.
    int start = existingHtml.indexOf('>', body) + 1;
    return existingHtml.substring(0, start) + newEntryHtml + existingHtml.substring(start);
  }

  // The contact menu of the main window, over the preview's header.
  void showPopupMenu(Component component, Point point) {
    // Builds a synthetic single-click release at the given point, marked as a popup trigger, for
    // the module's contact menu.
    if (contact != null)
      module.showPopupMenu(new MouseEvent(component, MouseEvent.MOUSE_RELEASED,
          System.currentTimeMillis(), 0, point.x, point.y, 1, true), contact);
  }
}
