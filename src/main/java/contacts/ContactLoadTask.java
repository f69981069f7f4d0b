/*
 * Loads a contact detail panel's data and then builds its tabs, menus and listeners on the owner.
 * run fills addresses, attachments, the profile list and a filtered copy of the contact users.
 * runSwingUpdate relies on those owner fields when it creates the general, home, business and
 * other panels, the journal tab and any pluggable panels. Most enabling rules depend on tableRef
 * == 1, readOnly and a zero contactId, for which no address or attachments are loaded.
 */
package contacts;

import common.ContactDetail;

import com.uvc.data.EmailInfoData;
import com.uvc.data.ModuleItemData;
import com.uvc.data.UserInfoData;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.ui.BackgroundTask;
import com.uvc.utils.LocaleUtils;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

class ContactLoadTask
  implements BackgroundTask
{

  ContactLoadTask(ContactDetailPanel contactdetailpanel)
  {
    owner = contactdetailpanel;
  }

  @Override
  public void run()
  {
    // Profiles are fetched only when tableRef is not 1; when it is 1, extraPanels keeps its prior
    // value.
    if(owner.contactRecord.tableRef != 1)
      owner.extraPanels = owner.userPreferences.getProfiles(false, false);
    // Loading of addresses and attachments is skipped for a zero contactId.
    if(owner.contactRecord.contactId != 0)
    {
      owner.contactData.loadAddress(owner.contactRecord.contactId, owner.contactRecord.userCode);
      if(owner.contactRecord.tableRef != 1)
        owner.attachmentManager.load(owner.contactRecord.contactId, owner.contactRecord.userCode, 0, false);
    }
    if(owner.contactUsers != null)
    {
      ArrayList arraylist = new ArrayList();
      for(UserInfoData userinfodata : (List<UserInfoData>)owner.contactUsers)
      {
        // In edit mode only users whose low four access bits equal 2 are kept: access 0x12 passes,
        // while 0x13 is skipped.
        if(owner.inEditMode && (userinfodata.getAccessType() & 0xf) != 2)
          continue;
        // The name change is made on a clone, leaving the entries of contactUsers as they were.
        UserInfoData copy = (UserInfoData)userinfodata.clone();
        copy.setName(copy.getFullName());
        arraylist.add(copy);
      }

      // userInfos is replaced only when contactUsers is non-null; if the filter keeps no users,
      // the result is an empty array.
      owner.userInfos = new UserInfoData[arraylist.size()];
      arraylist.toArray(owner.userInfos);
    }
  }

  @Override
  public void runSwingUpdate()
  {
    // A contact without an ID always opens in edit mode, which later steps use to skip item data
    // and disable history.
    if(owner.contactRecord.contactId == 0)
      owner.inEditMode = true;
    owner.initComponents();
    // On each tab switch, delete is usable only while the menu item allows it and the journal tab
    // is hidden. The notes editor is active and shown only on tab 0, and only for records whose
    // tableRef is not 1.
    owner.tabbedPane.addChangeListener(event -> {
      if(owner.journalPanel != null)
        owner.deleteButton.setEnabled(owner.deleteItem.isEnabled() && !owner.journalPanel.isShowing());
      if(owner.generalPanel != null)
      {
        int i = owner.tabbedPane.getSelectedIndex();
        if(i == 0)
          owner.generalPanel.refreshView();
        owner.generalPanel.getNotesEditor().setActive(i == 0 && owner.contactRecord.tableRef != 1);
        owner.generalPanel.getNotesEditor().setShown(i == 0 && owner.contactRecord.tableRef != 1);
      }
    });
    owner.categoryPanel.setVisible(false);
    owner.actionsPanel.setVisible(false);
    ((com.uvc.ui.LocalizedLabel)owner.categoryIconLabel).setTextKey("Resources/MainPackage/LocaleInfo", "Linked_Categories:");
    owner.categoryLabel.setActionCommand("CategoryAction");
    owner.categoryLabel.addActionListener(owner);
    owner.statusCloseButton.setAction(com.uvc.ui.ActionFactory.create("Resources/MainPackage/LocaleInfo", "Edit", "FollowUpAction", owner));
    owner.generalPanel = new ContactEditPanel(owner, owner.parentFrame);
    owner.homePanel = new ContactPhonePanel(owner);
    owner.businessPanel = new ContactInfoPanel(owner);
    owner.otherPanel = new ContactDetailPanel2(owner);
    // only one address tab keeps the mailing address flag
    PropertyChangeListener propertychangelistener = event -> {
      // When one panel raises the flag, the other two are cleared, and the source panel keeps its
      // value.
      if(event.getPropertyName().equals("MailingAddressFlag"))
      {
        if(event.getSource() != owner.otherPanel)
          owner.otherPanel.setMailingAddress(false);
        if(event.getSource() != owner.homePanel)
          owner.homePanel.setMailingAddress(false);
        if(event.getSource() != owner.businessPanel)
          owner.businessPanel.setMailingAddress(false);
      }
    };
    owner.otherPanel.addPropertyChangeListener(propertychangelistener);
    owner.homePanel.addPropertyChangeListener(propertychangelistener);
    owner.businessPanel.addPropertyChangeListener(propertychangelistener);
    owner.buildActions();
    if(owner.contactRecord.tableRef == 1 || owner.readOnly || owner.contactRecord.contactId == 0)
    {
      owner.deleteItem.setEnabled(false);
      owner.deleteButton.setEnabled(false);
    }
    // For tableRef 1 or a zero ID, printing and vCard export are turned off and updateEditState
    // runs. A stored read-only contact gets only the updateEditState call.
    if(owner.contactRecord.tableRef == 1 || owner.contactRecord.contactId == 0)
    {
      owner.printItem.setEnabled(false);
      owner.printPreviewItem.setEnabled(false);
      owner.printButton.setEnabled(false);
      owner.updateEditState(false, owner.readOnly);
      owner.exportVCardItem.setEnabled(false);
      if(owner.contactRecord.tableRef == 1)
        owner.saveAndNewItem.setEnabled(false);
    } else
    if(owner.readOnly)
      owner.updateEditState(false, owner.readOnly);
    if(owner.applicationContext.isSandboxRestricted())
    {
      owner.forwardVCardItem.setEnabled(false);
      owner.exportVCardItem.setEnabled(false);
    }
    if(!owner.userPreferences.isSubscribedUser("CRM01", false, "", null))
      owner.actionTemplateItem.setEnabled(false);
    // History starts disabled in edit mode or without GOLD1; the journal block below may enable it
    // again based on the email count.
    if(owner.inEditMode || !owner.userPreferences.isSubscribedUser("GOLD1", false, "", null))
      owner.historyItem.setEnabled(false);
    owner.tabbedPane.addTab(LocaleUtils.getString("Resources/Contact/LocaleInfo", "General"), owner.generalPanel);
    if(owner.contactRecord.homeEnabled)
      owner.tabbedPane.addTab(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Home_Tab"), owner.homePanel);
    if(owner.contactRecord.businessEnabled)
      owner.tabbedPane.addTab(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Business_Tab"), owner.businessPanel);
    if(owner.contactRecord.otherEnabled)
      owner.tabbedPane.addTab(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Other"), owner.otherPanel);
    if(owner.contactRecord.tableRef != 1 && owner.contactRecord.contactId != 0)
    {
      // The display texts of the contact's email nodes are handed to the journal panel.
      ContactDetail emailNodes[] = owner.buildContactWrapper(owner.contactController.getContactViewType()).getEmailNodes(true);
      String emailAddresses[] = new String[emailNodes.length];
      for(int i = 0; i < emailAddresses.length; i++)
        emailAddresses[i] = emailNodes[i].getDisplayText(false, false);

      String contactName = owner.contactRecord.firstName + ' ' + owner.contactRecord.lastName;
      // A nickname counts only if it is non-blank after trimming, giving for example "First Last
      // (Nick)".
      if(owner.contactRecord.nickName != null && owner.contactRecord.nickName.trim().length() > 0)
        contactName = contactName + " (" + owner.contactRecord.nickName + ")";
      owner.journalPanel = new JournalActivitiesPanel(owner, owner.contactRecord.contactId, owner.contactRecord.userCode, contactName, emailAddresses, owner.readOnly, owner.applicationContext);
      // The journal panel is built even without GOLD1. Only subscribers get its tab, the tools
      // menu link, and a history item that is enabled when at least one email address exists.
      if(owner.applicationContext.getUserPreferenceData().isSubscribedUser("GOLD1", false, null, null))
      {
        owner.historyItem.setEnabled(emailAddresses.length > 0);
        owner.tabbedPane.addTab(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Journal_Activities"), owner.journalPanel);
        owner.journalPanel.setToolsMenu(owner.toolsMenu);
      }
    }
    for(PluggablePanelInterface pluggablepanelinterface : owner.pluggablePanels)
    {
      // Null entries are skipped, and every other panel gets a tab whether or not it also gets
      // item data.
      if(pluggablepanelinterface != null)
      {
        pluggablepanelinterface.initialize(owner.parentFrame, owner);
        owner.tabbedPane.addTab(pluggablepanelinterface.getTitle(), null, pluggablepanelinterface.getPanel());
        if(!owner.inEditMode)
        {
          // Outside edit mode, each pluggable panel receives the contact's IDs and email info
          // built from a fresh wrapper of the current view type.
          ContactRecord record = owner.buildContactWrapper(owner.contactController.getContactViewType());
          ContactDetail emailNodes[] = record.getEmailNodes(true);
          EmailInfoData emailInfos[] = new EmailInfoData[emailNodes.length];
          for(int k = 0; k < emailInfos.length; k++)
            emailInfos[k] = record.toEmailInfoData(emailNodes[k], owner.contactController.getContactViewType(), false);

          pluggablepanelinterface.setItemData(new ModuleItemData(owner.contactRecord.userCode, owner.contactRecord.userCode, 0, owner.contactRecord.contactId, 0), emailInfos);
        }
      }
    }

    owner.refreshFields();
    // The stored display name is applied only to contacts that have an ID.
    if(owner.contactRecord.contactId != 0 && owner.displayName != null)
      owner.generalPanel.setDisplayName(owner.displayName);
    owner.updateFollowUpLabel();
    owner.parentInterface.setupWindowLocation(true, owner.followUpPanel.getHeight());
    // The general panel starts collapsed only for records with tableRef 1.
    owner.generalPanel.setExpanded(owner.contactRecord.tableRef != 1);
  }

  final ContactDetailPanel owner;
}
