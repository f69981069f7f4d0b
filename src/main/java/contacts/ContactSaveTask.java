/*
 * Saves a contact's edits and applies the results. run stores attachments, checks space and saves
 * the contact, then writes links, attachment flags, pluggable panel data, the photo, follow-up
 * events and profile changes; each exit path calls progressMonitor.finish. runSwingUpdate hides
 * the busy glass pane, then either reports failure or closes and reopens by action type. It also
 * pushes the saved record to the callback, controller and calendar, and clears the edit and
 * changed flags. valid, warningMessage and link carry results from run to runSwingUpdate.
 */
package contacts;

import app.contacts.ContactQuery;
import common.ContactLink;
import core.calendar.RecurrencePattern;
import core.calendar.RecurrenceRange;
import forms.query.BlobAttachmentQuery;
import common.actions.ContactActions;
import core.event.CalendarEvent;

import com.uvc.data.ModuleItemData;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.ui.BackgroundTask;
import com.uvc.ui.MessageDialogs;

import followup.ContactUpdateEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

class ContactSaveTask
  implements BackgroundTask
{

  ContactSaveTask(ContactActionHandler contactactionhandler, JComponent jcomponent, int i)
  {
    owner = contactactionhandler;
    glassPane = jcomponent;
    actionType = i;
    valid = true;
    warningMessage = null;
    link = null;
  }

  @Override
  public void run()
  {
    // A failed first attachment save stops everything and sets valid to false, which makes
    // runSwingUpdate return without any message.
    if(!owner.owner.attachmentManager.save(false))
    {
      valid = false;
      owner.progressMonitor.finish();
      return;
    }
    // Only edit-mode saves check space. The warning is skipped while disconnected, so the generic
    // failure text shows instead.
    if(owner.owner.inEditMode && !owner.owner.applicationContext.getUserPreferenceData().checkAvailableSpace(4, owner.owner.contactRecord.userCode, true, false))
    {
      if(!owner.owner.globalPool.isDisconnected())
        warningMessage = owner.owner.mainMessages.getString("AccountMaintenaceAvailableResourceWarning");
      owner.progressMonitor.finish();
      return;
    }
    if(ContactQuery.saveContact(owner.owner.globalPool, owner.owner.contactData, owner.owner.inEditMode))
    {
      owner.saved = true;
      // A link is made only when the box is checked and the record has an ID; it is kept in link
      // and later passed to storeContact.
      if(owner.owner.generalPanel.isCreateLinkChecked() && owner.owner.contactRecord.contactId != 0)
      {
        link = new ContactLink(2, 0, owner.owner.contactRecord.contactId, owner.owner.groupCode);
        ContactActions.updateLink(owner.owner.globalPool, 0, 0, link, owner.owner.contactRecord.userCode);
      }
      // bit 0x1000 is set while the contact has attachments
      owner.owner.contactRecord.bitFlags &= 0xffffefff;
      if(owner.owner.attachmentManager.getCount() > 0)
        owner.owner.contactRecord.bitFlags |= 0x1000;
      for(PluggablePanelInterface pluggablepanelinterface : owner.owner.pluggablePanels)
      {
        if(pluggablepanelinterface != null)
          pluggablepanelinterface.doOk(true);
      }

      // Attachments are saved a second time, now with the record's contact ID as it stands after
      // saveContact.
      owner.owner.attachmentManager.setContactId(owner.owner.contactRecord.contactId);
      owner.owner.attachmentManager.save(true);
      owner.owner.contactQuery.contactId = owner.owner.contactRecord.contactId;
      owner.owner.contactQuery.userCode = owner.owner.contactRecord.userCode;
      if(owner.owner.generalPanel.fillPhoto(owner.owner.contactQuery))
        BlobAttachmentQuery.execute(owner.owner.globalPool, owner.owner.contactQuery);
      // Follow-up events are stored and broadcast only for edit-mode saves with a non-zero
      // follow-up status.
      if(owner.owner.inEditMode && owner.owner.contactData.followUpStatus != 0)
      {
        ContactUpdateEvent updateevent = new ContactUpdateEvent(0, owner.owner.contactRecord.userCode, 0, owner.owner.contactRecord.contactId, owner.owner.contactData.followUpStatus, owner.owner.contactData.followUpDate, owner.owner.contactData.followUpMessage, owner.owner.contactRecord.firstName + ' ' + owner.owner.contactRecord.lastName);
        events.db.ContactUpdateStore.save(owner.owner.globalPool, 1, updateevent, owner.owner.followUpState);
        owner.owner.applicationContext.fireContactUpdated(updateevent);
      }
      // A profile change is written when a profile is selected and either its id differs, no
      // review date is stored, or the review date has changed.
      if(owner.owner.generalPanel.selectedProfile != null && (owner.owner.contactData.profileId != owner.owner.generalPanel.selectedProfile.id || owner.owner.contactData.reviewDate == null || !owner.owner.generalPanel.reviewDate.getTime().equals(owner.owner.contactData.reviewDate)))
      {
        String contactCodes = Integer.toString(owner.owner.contactRecord.contactId);
        // The description is the contact ID, the user code and the full name, each ended by a
        // carriage return.
        String description = contactCodes + '\r' + Integer.toString(owner.owner.contactRecord.userCode) + '\r' + owner.owner.contactRecord.firstName + ' ' + owner.owner.contactRecord.lastName + '\r';
        ArrayList changedCodes = new ArrayList();
        core.db.ProfileChangeQuery.execute(owner.owner.globalPool, false, owner.owner.userPreferences.userId, 0, owner.owner.contactRecord.contactId, owner.owner.contactRecord.userCode, owner.owner.generalPanel.selectedProfile.id, owner.owner.generalPanel.reviewDate.getTime(), 0, owner.owner.contactData.profileId, description, contactCodes, changedCodes, true);
        owner.owner.applicationContext.refreshModule(6, owner.owner.contactRecord.userCode, null);
        owner.owner.applicationContext.refreshModule(8, owner.owner.contactRecord.userCode, null);
        StringBuilder stringbuilder = new StringBuilder();
        Integer integer;
        // A comma goes before every code except the first, and the code itself is appended in the
        // loop's update step; codes 4 and 9 give "4,9".
        for(Iterator iterator1 = changedCodes.iterator(); iterator1.hasNext(); stringbuilder.append(integer.intValue()))
        {
          integer = (Integer)iterator1.next();
          if(stringbuilder.length() > 0)
            stringbuilder.append(',');
        }

        owner.owner.userPreferences.notifyChange(6, 0, owner.owner.contactRecord.userCode, 0, stringbuilder.toString());
        // Storing the new id means the next comparison uses the newly chosen profile.
        owner.owner.contactData.profileId = owner.owner.generalPanel.selectedProfile.id;
      }
    }
    owner.progressMonitor.finish();
  }

  @Override
  public void runSwingUpdate()
  {
    // The glass pane is hidden first, whether the save succeeded or failed.
    glassPane.setVisible(false);
    if(!owner.saved)
    {
      if(valid)
      {
        // A space warning from run takes precedence; otherwise the generic failure text is used.
        if(warningMessage == null)
          warningMessage = owner.owner.mainMessages.getString("Add/Update_Failed");
        MessageDialogs.showMessage(owner.owner, warningMessage, owner.owner.mainMessages.getString("Error"), JOptionPane.ERROR_MESSAGE, true);
      }
      return;
    }
    // Action 1 only closes. Action 3 closes and asks the controller to open another detail panel
    // for the same record type. Other actions leave the panel open.
    if(actionType == 1)
      owner.owner.parentInterface.doClose(false);
    else
    if(actionType == 3)
    {
      owner.owner.parentInterface.doClose(false);
      if(owner.owner.contactController != null)
        owner.owner.contactController.openContactDetail(null, owner.owner.contactRecord.recordType, null, false, true);
    }
    if(owner.owner.saveCallback != null)
    {
      // The callback receives item data holding the user code and contact ID, together with a
      // fresh record wrapper, and then runs.
      ContactRecord contactrecord = owner.owner.buildContactWrapper(owner.owner.contactController.getContactViewType());
      owner.owner.saveCallback.setSavedModuleItemData(new ModuleItemData(contactrecord.getUserCode(), contactrecord.getUserCode(), 0, owner.owner.contactRecord.contactId, 0), contactrecord);
      owner.owner.saveCallback.run();
    }
    // Records with tableRef 1 update the user name; others go to the controller along with the
    // link made in run.
    if(owner.owner.contactRecord.tableRef == 1)
      owner.owner.applicationContext.updateUserName(owner.owner.userPreferences.userId, owner.owner.contactRecord.firstName, owner.owner.contactRecord.lastName, true);
    else
    if(owner.owner.contactController != null)
      owner.owner.contactController.storeContact(owner.owner.buildContactWrapper(owner.owner.contactController.getContactViewType()), owner.owner.inEditMode, link, true, true);
    java.util.Calendar calendar = owner.owner.generalPanel.getBirthday();
    if(calendar != null)
    {
      // recurring reminder on the contact's birthday
      RecurrenceRange range = new RecurrenceRange(true);
      RecurrencePattern pattern = new RecurrencePattern();
      // The pattern repeats with interval 1 from the birthday, with no end date.
      pattern.frequency = 4;
      pattern.interval = 1;
      range.rangeType = 1;
      range.startDate = calendar.getTime();
      range.unbounded = true;
      owner.owner.applicationContext.addCalendarItem(1, new ContactRecord[] {
        owner.owner.buildContactWrapper(owner.owner.contactController.getContactViewType())
      }, new CalendarEvent(0, owner.owner.globalPool.getUserIDCode(), 0, owner.owner.contactMessages.getString("Birthday_for:") + ' ' + owner.owner.contactRecord.firstName + ' ' + owner.owner.contactRecord.lastName, "", 16, 0, 1, 3, 4, 1, calendar.getTime(), calendar.getTime(), 0, 0, 0, null, null, null), range, pattern, true);
    }
    // The invitation prompt needs edit mode, a controller, at least one non-empty address and no
    // GOLD1 subscription. Its answer goes to a new ContactActionHandler as ACTION_INVITE.
    if(owner.owner.inEditMode && owner.owner.contactController != null && (owner.owner.sourceData.email.length() != 0 || owner.owner.contactMeta.email.length() != 0 || owner.owner.addressData.email.length() != 0) && !owner.owner.applicationContext.getUserPreferenceData().isSubscribedUser("GOLD1", false, null, null))
      MessageDialogs.showConfirm(owner.owner.parentFrame, owner.owner.contactMessages.getString("Would_you_like_to_send_this_contact_an_email_invitation_to_use_UVC?"), owner.owner.mainMessages.getString("Info"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, ContactActionHandler.ACTION_INVITE, new ContactActionHandler(owner.owner), true);
    // Clearing these flags makes later saves of this panel run as non-edit saves with no pending
    // changes.
    owner.owner.inEditMode = false;
    owner.owner.dataChanged = false;
  }

  private boolean valid;
  private String warningMessage;
  private ContactLink link;
  final JComponent glassPane;
  final int actionType;
  final ContactActionHandler owner;
}
