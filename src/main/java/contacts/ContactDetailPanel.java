/*
 * Holds the records of one contact and shows them in tabs inside its window. The panel is built
 * with only a Loading label and starts a background ContactLoadTask the first time it is added to
 * a window. Menu and toolbar commands come back through actionPerformed. Saving goes through
 * validateAndSave, which writes the tabs into the records with applyChanges and passes the action
 * to ContactActionHandler. Closing goes through canClose, which uses dataChanged and inEditMode to
 * decide whether to ask about saving.
 */
package contacts;

import app.contact.print.ContactDetailPrintPanel;
import common.ActionTemplateDialog;
import common.CategoryPicker;
import common.ContactSettings;
import common.ServiceProfile;
import followup.ContactUpdateEvent;
import model.data.AddressRecord;
import model.data.Contact;
import shared.records.ContactQuery;

import com.uvc.UserContext;
import com.uvc.data.CategoryData;
import com.uvc.data.MessageRecipientData;
import com.uvc.data.UserInfoData;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.module.SaveRunnable;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.services.WindowInterface;
import com.uvc.ui.LocalizedLabel;
import com.uvc.ui.MessageDialogs;
import com.uvc.ui.WizardPanel;
import com.uvc.utils.LocaleUtils;

import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * The content of a contact window: one contact, new or existing, with its
 * General, Home, Business, Other and Journal tabs, menus, toolbar and
 * follow-up strip. ContactLoadTask fills it, ContactActionHandler saves it.
 */
public class ContactDetailPanel extends WizardPanel implements ActionListener {

  final Frame parentFrame;
  final GlobalPoolInterface globalPool;
  final UserContext applicationContext;
  final ContactModule contactController;
  final ContactSettings userPreferences;
  final ResourceBundle mainMessages = labels.AddressFormat.getBundle("Resources/MainPackage/LocaleInfo");
  final ResourceBundle contactMessages = labels.AddressFormat.getBundle("Resources/Contact/LocaleInfo");

  // the records of the contact: the contact row, the other (main), home and business addresses
  ContactRecordLoader contactData;
  Contact contactRecord;
  AddressRecord addressData;
  /**
   * As setRecords assigns them, contactMeta is the loader's home address and sourceData is its
   * business address; the tabs, the map and the e-mail list read them under these names.
   */
  AddressRecord contactMeta;
  AddressRecord sourceData;
  final ContactQuery contactQuery = new ContactQuery();
  final AttachmentManager attachmentManager = new AttachmentManager();

  /**
   * True for a new contact (code 0), which is saved even when no change was recorded.
   */
  boolean inEditMode;
  final boolean readOnly;
  /**
   * Set by every path that changes the records (tabs, categories, follow-up, import) and read by
   * validateAndSave and canClose.
   */
  boolean dataChanged;
  final int groupCode;
  final int ownerCode;
  final String displayName;
  final List contactUsers;
  UserInfoData[] userInfos;
  ServiceProfile[] extraPanels;
  /**
   * 0 means no follow-up. setFollowUpDate raises it to at least 1, and applyUpdate takes the value
   * from the main window.
   */
  int followUpState;
  final PluggablePanelInterface[] pluggablePanels = new PluggablePanelInterface[0];
  SaveRunnable saveCallback;
  WindowInterface parentInterface;
  /**
   * Lets addNotify start the load only once.
   */
  private boolean loadStarted;

  JTabbedPane tabbedPane;
  final NotesScroller scrollPane = new NotesScroller();
  ContactEditPanel generalPanel;
  ContactPhonePanel homePanel;
  ContactInfoPanel businessPanel;
  ContactDetailPanel2 otherPanel;
  JournalActivitiesPanel journalPanel;

  JPanel categoryPanel;
  JPanel actionsPanel;
  JPanel followUpPanel;
  JLabel categoryIconLabel;
  JLabel followUpLabel;
  JButton categoryLabel;
  JButton statusCloseButton;
  JMenu toolsMenu;
  JMenuItem saveItem, saveCloseItem, saveAndNewItem, deleteItem, printItem, printPreviewItem,
      exportVCardItem, forwardVCardItem, actionTemplateItem, historyItem, mapItem;
  AbstractButton saveButton, deleteButton, printButton;

  public ContactDetailPanel(Frame frame, GlobalPoolInterface pool, int contactCode, int moduleCode,
      int ownerUserCode, int contactType, String initialText, boolean flag, int groupCode,
      boolean readOnly, List contactUsers, UserContext context, ContactModule module) {
    super(false);
    parentFrame = frame;
    globalPool = pool;
    applicationContext = context;
    contactController = module;
    userPreferences = module.userPreferences;
    this.readOnly = readOnly;
    this.groupCode = groupCode;
    ownerCode = ownerUserCode;
    displayName = initialText;
    this.contactUsers = contactUsers;
    // A contact code of 0 means a new contact.
    inEditMode = contactCode == 0;
    setRecords(new ContactRecordLoader(context));
    contactRecord.contactId = contactCode;
    contactRecord.userCode = ownerUserCode;
    contactRecord.tableRef = moduleCode;
    if (contactCode == 0) {
      contactRecord.recordType = contactType;
      // A new contact of type 2 starts with the business tab enabled and the home tab disabled;
      // any other type gets the reverse. The other tab is off in both cases.
      contactRecord.homeEnabled = contactType != 2;
      contactRecord.businessEnabled = contactType == 2;
      contactRecord.otherEnabled = false;
      // flag: a new group; initialText: the category grouped by in the list
      if (flag)
        contactRecord.bitFlags |= 2;
      // shown at the top of the tree unless linked under a group: the link box's start (ContactEditPanel)
      if (groupCode == 0)
        contactRecord.bitFlags |= 1;
      contactRecord.categoryLinks = initialText;
    }
    setLayout(new BorderLayout());
    // A placeholder until initComponents removes it.
    add(new JLabel(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Loading..."),
        JLabel.CENTER), BorderLayout.CENTER);
  }

  /**
   * All five fields point at the loader's objects. Call this again whenever the loader changes, so
   * that edits go into its records.
   */
  private void setRecords(ContactRecordLoader loader) {
    contactData = loader;
    contactRecord = loader.contact;
    addressData = loader.otherAddress;
    contactMeta = loader.homeAddress;
    sourceData = loader.businessAddress;
  }

  // The panel is put in its window: take the window's callbacks and load the contact.
  @Override
  public void addNotify() {
    super.addNotify();
    // addNotify runs every time the panel is added to a component tree; this flag keeps it to one
    // load and one window listener.
    if (loadStarted)
      return;
    loadStarted = true;
    Window window = SwingUtilities.getWindowAncestor(this);
    // The window must implement WindowInterface, since close() relies on it.
    parentInterface = (WindowInterface) window;
    // Without DO_NOTHING_ON_CLOSE the frame would close before canClose could ask about unsaved
    // changes.
    if (window instanceof JFrame)
      ((JFrame) window).setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    window.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        if (canClose())
          close();
      }
    });
    // Loading runs off the event thread. Until the tabs are built, generalPanel is null, and
    // close, canClose and updateField check for that.
    applicationContext.getThreadPool().invokeInBackground(new ContactLoadTask(this));
  }

  private void close() {
    // generalPanel is still null if the window closes before loading finishes.
    if (generalPanel != null)
      generalPanel.saveLayout();
    parentInterface.doClose(false);
  }

  int getContactCode() {
    return contactRecord.contactId;
  }

  // Builds the window's layout; the tabs are added by ContactLoadTask.
  void initComponents() {
    // Removes the Loading label.
    removeAll();
    tabbedPane = new JTabbedPane();
    categoryIconLabel = new LocalizedLabel();
    categoryLabel = new JButton();
    categoryLabel.setBorderPainted(false);
    categoryLabel.setContentAreaFilled(false);
    categoryPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 2));
    categoryPanel.add(categoryIconLabel);
    categoryPanel.add(categoryLabel);
    actionsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 2));
    followUpLabel = new JLabel();
    statusCloseButton = new JButton();
    followUpPanel = new JPanel(new BorderLayout(5, 0));
    followUpPanel.add(followUpLabel, BorderLayout.CENTER);
    followUpPanel.add(statusCloseButton, BorderLayout.LINE_END);
    JPanel south = new JPanel();
    south.setLayout(new BoxLayout(south, BoxLayout.PAGE_AXIS));
    south.add(categoryPanel);
    south.add(actionsPanel);
    south.add(followUpPanel);
    add(tabbedPane, BorderLayout.CENTER);
    add(south, BorderLayout.SOUTH);
  }

  // Builds the menus and toolbars of the window.
  void buildActions() {
    JMenuBar menuBar = new JMenuBar();
    JMenu fileMenu = new JMenu(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "File"));
    saveItem = addItem(fileMenu, "Save", "SaveAction");
    saveCloseItem = addItem(fileMenu, "Save_and_Close", "SaveCloseAction");
    saveAndNewItem = addItem(fileMenu, "Save_and_New", "SaveNewAction");
    fileMenu.addSeparator();
    printItem = addItem(fileMenu, "Print...", "PrintAction");
    printPreviewItem = addItem(fileMenu, "Print_Preview...", "PrintPreviewAction");
    exportVCardItem = addItem(fileMenu, "Save_as_vCard...", "ExportVCardAction");
    forwardVCardItem = addItem(fileMenu, "Forward_as_vCard...", "ForwardVCardAction");
    fileMenu.addSeparator();
    deleteItem = addItem(fileMenu, "Delete", "DeleteAction");
    addItem(fileMenu, "Close", "CloseAction");
    toolsMenu = new JMenu(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Tools"));
    actionTemplateItem = addItem(toolsMenu, "Action_Templates...", "ActionTemplateAction");
    historyItem = addItem(toolsMenu, "View_Message_History...", "HistoryAction");
    mapItem = addItem(toolsMenu, "Map...", "MapAction");
    menuBar.add(fileMenu);
    menuBar.add(toolsMenu);

    JToolBar buttons = new JToolBar();
    buttons.setFloatable(false);
    saveButton = addButton(buttons, "Save_and_Close", "SaveCloseAction");
    printButton = addButton(buttons, "Print...", "PrintAction");
    deleteButton = addButton(buttons, "Delete", "DeleteAction");
    JPanel north = new JPanel();
    north.setLayout(new BoxLayout(north, BoxLayout.PAGE_AXIS));
    north.add(menuBar);
    Box bar = Box.createHorizontalBox();
    bar.add(buttons);
    // The toolbar gets the contact's e-mail addresses and allows editing only when the panel is
    // not read-only.
    bar.add(new ContactToolBar(this, contactRecord.contactId, contactRecord.recordType, null,
        getEmails(), !readOnly, applicationContext));
    north.add(bar);
    // BoxLayout lines children up by alignmentX; giving them equal values keeps the menu bar and
    // the toolbars flush left.
    for (Component c : north.getComponents())
      ((javax.swing.JComponent) c).setAlignmentX(LEFT_ALIGNMENT);
    add(north, BorderLayout.NORTH);
  }

  private JMenuItem addItem(JMenu menu, String key, String command) {
    JMenuItem item = new JMenuItem(LocaleUtils.getString("Resources/Contact/LocaleInfo", key));
    item.setActionCommand(command);
    // Every item sends its command string to actionPerformed.
    item.addActionListener(this);
    menu.add(item);
    return item;
  }

  private AbstractButton addButton(JToolBar bar, String key, String command) {
    JButton button = new JButton(LocaleUtils.getString("Resources/Contact/LocaleInfo", key));
    button.setActionCommand(command);
    button.addActionListener(this);
    bar.add(button);
    return button;
  }

  // saved: whether the contact exists in the address book; readOnly: no saving
  void updateEditState(boolean saved, boolean readOnly) {
    // Forwarding as vCard needs a contact that is already saved.
    forwardVCardItem.setEnabled(saved);
    // The map item is disabled only for an unsaved read-only contact.
    mapItem.setEnabled(saved || !readOnly);
    saveItem.setEnabled(!readOnly);
    saveCloseItem.setEnabled(!readOnly);
    // Save and New is disabled for a read-only contact and also when tableRef is 1.
    saveAndNewItem.setEnabled(!readOnly && contactRecord.tableRef != 1);
    saveButton.setEnabled(!readOnly);
  }

  // Shows the records in the window (the other tabs load theirs when first shown).
  void refreshFields() {
    contactQuery.photoData = contactData.photo.imageData;
    // Without a photo the size is 0.
    contactQuery.photoSize = contactQuery.photoData == null ? 0 : contactQuery.photoData.length;
    followUpState = contactData.followUpStatus;
    generalPanel.loadContact();
    // mailingAddressType 1 is home, 2 is business and 3 is other; the matching tab gets its box
    // ticked.
    homePanel.setMailingAddress(contactRecord.mailingAddressType == 1);
    businessPanel.setMailingAddress(contactRecord.mailingAddressType == 2);
    otherPanel.setMailingAddress(contactRecord.mailingAddressType == 3);
    String categories = contactRecord.categoryLinks;
    categoryLabel.setText(categories == null ? "" : categories);
    // A null or empty category text hides the category strip.
    categoryPanel.setVisible(categories != null && categories.length() > 0);
    updateTitle();
    generalPanel.focusFirstField();
  }

  void updateTitle() {
    Window window = SwingUtilities.getWindowAncestor(this);
    if (window instanceof Frame && generalPanel != null)
      ((Frame) window).setTitle(generalPanel.getDisplayTitle());
  }

  void updateFollowUpLabel() {
    Date date = contactData.followUpDate;
    // The strip shows when there is a follow-up state or a date. The text is the localized "Follow
    // up:" label, then the formatted date and then the message, each added only when it is set.
    followUpPanel.setVisible(followUpState != 0 || date != null);
    String text = LocaleUtils.getString("Resources/Contact/LocaleInfo", "Follow_Up:");
    if (date != null)
      text += ' ' + LocaleUtils.getDateFormat().format(date);
    if (contactData.followUpMessage != null)
      text += ' ' + contactData.followUpMessage;
    followUpLabel.setText(text);
  }

  // The follow-up date chosen in the window's toolbar.
  void setFollowUpDate(boolean clear, Date date) {
    contactData.followUpDate = clear ? null : date;
    // Example: state 0 becomes 1 and state 2 stays 2, while clearing always gives state 0 with no
    // date.
    followUpState = clear ? 0 : Math.max(followUpState, 1);
    dataChanged = true;
    updateFollowUpLabel();
  }

  // A follow-up change made in the main window.
  void applyUpdate(ContactUpdateEvent event) {
    followUpState = event.getFollowUpFlag();
    // Before initComponents there is no strip, so only the state is kept, to be shown later.
    if (followUpPanel != null)
      updateFollowUpLabel();
  }

  // Shows or hides the optional tabs: 0 home, 1 business, 3 other.
  void setTabVisible(int tab, boolean visible) {
    // Any value other than 0 or 1 selects the other tab.
    Component panel = tab == 0 ? homePanel : tab == 1 ? businessPanel : otherPanel;
    int index = tabbedPane.indexOfComponent(panel);
    // If the tab is already in the requested state nothing happens, so a tab is never inserted
    // twice or removed at index -1.
    if (visible == (index >= 0))
      return;
    if (!visible) {
      tabbedPane.remove(index);
      return;
    }
    // The tab is inserted after General (index 0) and after whichever earlier optional tabs are
    // shown. For the other tab with home shown and business hidden, at starts at 1 and home adds
    // 1, giving 2.
    int at = 1;
    if (tab > 0 && tabbedPane.indexOfComponent(homePanel) >= 0)
      at++;
    if (tab > 1 && tabbedPane.indexOfComponent(businessPanel) >= 0)
      at++;
    String key = tab == 0 ? "Home_Tab" : tab == 1 ? "Business_Tab" : "Other";
    tabbedPane.insertTab(LocaleUtils.getString("Resources/Contact/LocaleInfo", key), null, panel,
        null, at);
    tabbedPane.setSelectedIndex(at);
  }

  // The owner chosen for a new contact.
  void loadUserData(UserInfoData user) {
    contactRecord.userCode = user.getUserCode();
  }

  // Shows the records of an imported contact.
  void loadFrom(ContactRecordLoader loader) {
    setRecords(loader);
    // An imported contact counts as changed, so it is saved, or asked about on close.
    dataChanged = true;
    // If the tabs do not exist yet, the records are only kept, and refreshFields shows them later.
    if (generalPanel != null)
      refreshFields();
  }

  // An in-place edit made in the main window.
  void updateField(int fieldId, String value) {
    // An edit from the main window is dropped while the tabs are not built.
    if (generalPanel == null)
      return;
    generalPanel.setFieldValue(fieldId, value);
    homePanel.setPhoneValue(fieldId, value);
    businessPanel.setFieldValue(fieldId, value);
    otherPanel.updateField(fieldId, value);
  }

  ContactRecord buildContactWrapper(int nameFormat) {
    // The record is built fresh from the current records on each call, so tab edits appear in it
    // only after applyChanges.
    ContactRecord record = new ContactRecord(contactRecord, contactMeta, sourceData, addressData,
        contactData.profileId, contactData.reviewDate, followUpState, 0, nameFormat);
    record.addMetaNodes(contactRecord, contactMeta, sourceData, addressData, null,
        contactData.createdByName, contactData.followUpMessage, contactData.followUpDate);
    return record;
  }

  private String[] getEmails() {
    ArrayList list = new ArrayList();
    // The order is other, home, then business, each giving email and then email2. Null or empty
    // addresses are skipped and duplicates are kept, so there are at most six.
    for (AddressRecord address : new AddressRecord[] {addressData, contactMeta, sourceData}) {
      if (address.email != null && address.email.length() > 0)
        list.add(address.email);
      if (address.email2 != null && address.email2.length() > 0)
        list.add(address.email2);
    }
    return (String[]) list.toArray(new String[list.size()]);
  }

  // Writes the tabs into the records and returns the number of changes;
  // dataChanged keeps that the records hold changes not yet saved.
  int applyChanges() {
    // Each tab writes its fields into the records and returns how many it changed. All four are
    // always called, because + evaluates every operand.
    int changes = generalPanel.applyChanges() + homePanel.saveFields() + businessPanel.saveContact()
        + otherPanel.saveContact();
    // the ticked "mailing address" box of the address tabs (one at most)
    int mailing = homePanel.isMailingAddress() ? 1 : businessPanel.isMailingAddress() ? 2
        : otherPanel.isMailingAddress() ? 3 : contactRecord.mailingAddressType;
    // Example: with the business box ticked and type 1 stored, the type becomes 2, the field is
    // marked dirty and one change is added. With no box ticked the stored type is kept.
    if (mailing != contactRecord.mailingAddressType) {
      contactRecord.mailingAddressType = mailing;
      contactRecord.setFieldDirty("MailingAddressType", true);
      changes++;
    }
    return changes;
  }

  /**
   * Checks and saves the contact.
   * @param action 0 save, 1 save and close
   * @param close close the window when there is nothing to save
   * @param openNew open a new contact window after saving
   */
  void validateAndSave(int action, boolean close, boolean openNew) {
    // A read-only panel never saves. The tab checks run in tab order and stop at the first one
    // that fails.
    if (readOnly || !generalPanel.validateInput() || !homePanel.isInputValid()
        || !businessPanel.isComplete() || !otherPanel.canClose())
      return;
    if (applyChanges() > 0)
      dataChanged = true;
    // At least one of first name, last name, company or display name must contain more than
    // spaces.
    if (isBlank(contactRecord.firstName) && isBlank(contactRecord.lastName)
        && isBlank(contactRecord.company) && isBlank(contactRecord.displayName)) {
      tabbedPane.setSelectedIndex(0);
      MessageDialogs.showMessage(this, contactMessages.getString("Please_enter_a_name_for_this_contact"),
          mainMessages.getString("Error"), JOptionPane.ERROR_MESSAGE, false);
      generalPanel.focusFirstField();
      return;
    }
    // An existing contact with no changes is not written, and the window closes only if that was
    // asked for.
    if (!dataChanged && !inEditMode) {
      if (close)
        close();
    } else {
      generalPanel.saveLayout();
      // action is passed through unchanged: 0 saves, 1 saves and closes.
      new ContactActionHandler(this).handleAction(action, 0);
    }
    // This runs after either branch, even when nothing was saved, and opens an empty contact of
    // the same record type.
    if (openNew)
      contactController.openContactDetail(null, contactRecord.recordType, null, false, true);
  }

  private static boolean isBlank(String s) {
    return s == null || s.trim().length() == 0;
  }

  // Asks about unsaved changes; false keeps the window open (the answer closes it).
  boolean canClose() {
    // A read-only panel, or one whose tabs are not built yet, closes without asking.
    if (generalPanel == null || readOnly)
      return true;
    // Pending tab edits are written first, so unsaved typing counts as a change.
    if (applyChanges() > 0)
      dataChanged = true;
    if (!dataChanged)
      return true;
    MessageDialogs.showConfirm(parentFrame, contactMessages.getString("Save_changes_to_this_contact?"),
        mainMessages.getString("Info"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, 2,
        new ContactActionHandler(this), true);
    return false;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    // Save keeps the window open, while Save and Close and Save and New both use action 1 and
    // close. Commands not listed in this chain do nothing.
    if ("SaveAction".equals(command))
      validateAndSave(0, false, false);
    else if ("SaveCloseAction".equals(command))
      validateAndSave(1, true, false);
    else if ("SaveNewAction".equals(command))
      validateAndSave(1, true, true);
    else if ("CloseAction".equals(command)) {
      if (canClose())
        close();
    } else if ("DeleteAction".equals(command))
      contactController.deleteContacts(new ContactRecord[] {wrapper()}, new common.ContactLink[0], 0);
    else if ("PrintAction".equals(command) || "PrintPreviewAction".equals(command))
      print("PrintPreviewAction".equals(command));
    else if ("ExportVCardAction".equals(command))
      contactController.exportVCard(wrapper(), parentFrame);
    else if ("ForwardVCardAction".equals(command))
      contactController.forwardContactVCard(wrapper(), parentFrame, getRootPane());
    else if ("ActionTemplateAction".equals(command))
      new ActionTemplateDialog(parentFrame, false, 0, contactRecord.contactId, contactRecord.userCode,
          new ContactRecord[] {wrapper()}, applicationContext).show(getRootPane(), null, false);
    else if ("HistoryAction".equals(command))
      applicationContext.showMessageHistory(getEmails());
    else if ("SendEmailAction".equals(command)) {
      ArrayList list = new ArrayList();
      for (String email : getEmails())
        list.add(new MessageRecipientData(5, contactRecord.contactId, contactRecord.recordType, email));
      applicationContext.getBrowserHandler().sendMail(null, list, "", "", null, true, false);
    } else if ("CategoryAction".equals(command))
      editCategories();
    else if ("FollowUpAction".equals(command))
      contactController.followUpContact(wrapper(), parentFrame, getRootPane());
    else if ("MapAction".equals(command))
      showMap();
  }

  private ContactRecord wrapper() {
    // The name format is the module's current contact view type.
    return buildContactWrapper(contactController.getContactViewType());
  }

  private void print(boolean preview) {
    int userCode = contactRecord.userCode;
    UserInfoData user = contactController.findUserByCode(userCode);
    // The owner's name is "" when the owner code matches no user. The panel is given 0 when
    // read-only and 1 otherwise.
    applicationContext.showPrintDialog(parentFrame, new PluggablePanelInterface[] {
        new ContactDetailPrintPanel(applicationContext,
            userPreferences.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE),
            userCode, user == null ? "" : user.toString(),
            userPreferences.getModuleCustomFieldsTemplates(0, userCode), readOnly ? 0 : 1,
            contactRecord.contactId, Integer.toString(contactRecord.contactId),
            userPreferences.defaultPhoneTemplate, -1, false, true)}, preview, null);
  }

  private void editCategories() {
    final CategoryPicker picker = new CategoryPicker(parentFrame, false, CategoryData.ViewType.CONTACT,
        new String[] {contactRecord.categoryLinks}, applicationContext);
    // The callback runs when the picker closes, and Cancel leaves the record untouched. The picker
    // was given one text, so the first returned element belongs to this contact.
    picker.showDialog(getRootPane(), () -> {
      if (!picker.isConfirmed())
        return;
      contactRecord.categoryLinks = picker.getCategories()[0];
      contactRecord.setFieldDirty("CategoryLinks", true);
      dataChanged = true;
      categoryLabel.setText(contactRecord.categoryLinks);
      categoryPanel.setVisible(contactRecord.categoryLinks.length() > 0);
    }, false);
  }

  // Shows the map of the address of the selected tab, or the mailing address.
  private void showMap() {
    // The tabs' edits are written into the records first, so the map uses the address as typed.
    if (applyChanges() > 0)
      dataChanged = true;
    Component tab = tabbedPane.getSelectedComponent();
    // An address tab uses its own address. From any other tab the mailing address is used: home if
    // ticked, then business, and otherwise the other address.
    AddressRecord address = tab == homePanel ? contactMeta : tab == businessPanel ? sourceData
        : tab == otherPanel ? addressData : homePanel.isMailingAddress() ? contactMeta
        : businessPanel.isMailingAddress() ? sourceData : addressData;
    String street = address.street == null ? "" : address.street.trim();
    int space = street.indexOf(' ');
    // A first word that starts with a digit is taken as the house number. "12 Main St" gives "12"
    // and "Main St", while "Main St", or the single word "12", gives no number.
    String number = space > 0 && Character.isDigit(street.charAt(0)) ? street.substring(0, space) : "";
    MapDialog map = new MapDialog(applicationContext, number, street.substring(number.length()).trim(),
        address.city == null ? "" : address.city);
    // JDialog(Window, String) creates a modeless dialog, so the contact window stays usable while
    // the map is shown.
    javax.swing.JDialog dialog = new javax.swing.JDialog(SwingUtilities.getWindowAncestor(this),
        LocaleUtils.getString("Resources/Contact/LocaleInfo", "Map"));
    dialog.getContentPane().add(map);
    dialog.pack();
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
  }

  /**
   * The contact's file attachments, counted in the local
   * ContactFileAttachments table.
   */
  class AttachmentManager {
    private int contactId;
    private int count;

    void load(int contactId, int userCode, int tableRef, boolean deleted) {
      this.contactId = contactId;
      GlobalPoolInterface.LocalDatabaseManager db = globalPool.getLocalDatabaseManager();
      Connection connection = db.getPooledConnection(this, "ContactFileAttachments");
      // ok tells releaseConnection whether the query completed; it stays false when the query
      // throws.
      boolean ok = false;
      // With deleted set, rows with Status 128 or above are counted; otherwise rows below 128.
      try (PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM"
          + " ContactFileAttachments WHERE TableRef = ? AND TableRefCode = ? AND Status "
          + (deleted ? ">= 128" : "< 128"))) {
        statement.setInt(1, tableRef);
        statement.setInt(2, contactId);
        ResultSet result = statement.executeQuery();
        // No result row gives 0. On an SQLException the error is logged and count keeps its
        // previous value.
        count = result.next() ? result.getInt(1) : 0;
        ok = true;
      } catch (SQLException e) {
        UVCLogger.logException(e, null, true);
      } finally {
        db.releaseConnection(connection, ok);
      }
    }

    // The attachments are stored as they are added; nothing is pending.
    boolean save(boolean commit) {
      return true;
    }

    int getCount() {
      return count;
    }

    void setContactId(int contactId) {
      this.contactId = contactId;
    }
  }

  /**
   * Keeps the scroll position of the notes editor and cleans the notes text
   * before it is stored.
   */
  static class NotesScroller extends JScrollPane {
    private Component tracked;

    void attach(Component component, boolean scrolled) {
      // The component is tracked only when scrolled is true; otherwise the previous one is kept.
      if (scrolled)
        tracked = component;
    }

    Point getScrollState() {
      Component parent = tracked == null ? null : tracked.getParent();
      // Returns null when nothing is tracked or the tracked component's parent is not a viewport.
      return parent instanceof JViewport ? ((JViewport) parent).getViewPosition() : null;
    }

    void setScrollBorder(Border border) {
      // Uses the nearest JScrollPane enclosing the tracked component, not this pane.
      Component parent = tracked == null ? null : SwingUtilities.getAncestorOfClass(JScrollPane.class, tracked);
      if (parent != null)
        ((JScrollPane) parent).setBorder(border);
    }

    String sanitize(String html) {
      if (html == null)
        return "";
      // Script blocks are removed, matching case-insensitively and across lines.
      String text = html.replaceAll("(?is)<script.*?</script>", "").trim();
      // If nothing but tags and &nbsp; remains, the result is "". For example "<p>&nbsp;</p>"
      // gives "", while "<b>Hi</b>" is returned with its tags.
      return text.replaceAll("(?is)<[^>]*>|&nbsp;", "").trim().length() == 0 ? "" : text;
    }
  }
}
