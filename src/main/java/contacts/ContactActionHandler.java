/*
 * Reacts to dialog answers for a contact detail panel. Save requests start a ContactSaveTask
 * behind a busy glass pane, action 2 either saves through validateAndSave or closes, and
 * ACTION_INVITE opens an invitation to the contact's addresses. The save task reports back through
 * saved and progressMonitor.
 */
package contacts;

import com.uvc.TaskMonitor;
import com.uvc.ui.BusyIndicator;
import com.uvc.ui.DialogListener;

import invite.InvitationSender;

import javax.swing.JComponent;

class ContactActionHandler
  implements DialogListener
{

  ContactActionHandler(ContactDetailPanel panel)
  {
    owner = panel;
    saved = false;
    progressMonitor = new TaskMonitor();
  }

  public void handleAction(int action, int answer)
  {
    if(action == 2)
      if(answer == 0)
        owner.validateAndSave(1, true, false);
      else
      if(answer == 1)
        owner.parentInterface.doClose(false);
    if(action == 0 || action == 1 || action == 3)
    {
      // Answer 0 or 100 starts the save; any other answer leaves the panel open and untouched.
      if(answer == 0 || answer == 100)
      {
        JComponent glassPane = BusyIndicator.create(owner.userPreferences.rootFrame, false);
        owner.parentInterface.setGlassPane(glassPane);
        glassPane.setVisible(true);
        owner.applicationContext.getThreadPool().invokeInBackground(new ContactSaveTask(this, glassPane, action));
      }
    } else
    if(action == ACTION_INVITE && answer == 0)
    {
      InvitationSender sender = new InvitationSender(owner.parentFrame, false, owner.globalPool, owner.applicationContext);
      // Each non-empty address gets a trailing semicolon, so two addresses give "e1;e2;" and none
      // gives an empty string.
      String recipients = "";
      if(owner.sourceData.email.length() != 0)
        recipients = recipients + owner.sourceData.email + ';';
      if(owner.contactMeta.email.length() != 0)
        recipients = recipients + owner.contactMeta.email + ';';
      if(owner.addressData.email.length() != 0)
        recipients = recipients + owner.addressData.email + ';';
      sender.setRecipient(owner.contactRecord.firstName + ' ' + owner.contactRecord.lastName, recipients);
      sender.show(owner.applicationContext.getDesktopExtensions().getGlassPaneParent(owner), false);
    }
  }

  final ContactDetailPanel owner;
  /**
   * ContactSaveTask sets this once the contact is stored, and its runSwingUpdate reads it to
   * choose between an error and closing.
   */
  boolean saved;
  final TaskMonitor progressMonitor;
  static final int ACTION_NONE = 0;
  static final int ACTION_ADD = 1;
  static final int ACTION_SAVE_AND_CLOSE = 2;
  static final int ACTION_CLOSE = 3;
  static final int ACTION_INVITE = 10;
  static final int ACTION_SAVE = 100;
}
