package contacts;

import com.uvc.TaskMonitor;
import com.uvc.ui.BusyIndicator;
import com.uvc.ui.DialogListener;

import invite.InvitationSender;

import javax.swing.JComponent;

class ContactActionHandler
  implements DialogListener
{

  ContactActionHandler(ContactDetailPanel contactdetailpanel)
  {
    owner = contactdetailpanel;
    saved = false;
    progressMonitor = new TaskMonitor();
  }

  public void handleAction(int i, int j)
  {
    if(i == 2)
      if(j == 0)
        owner.validateAndSave(1, true, false);
      else
      if(j == 1)
        owner.parentInterface.doClose(false);
    if(i == 0 || i == 1 || i == 3)
    {
      if(j == 0 || j == 100)
      {
        JComponent glassPane = BusyIndicator.create(owner.userPreferences.rootFrame, false);
        owner.parentInterface.setGlassPane(glassPane);
        glassPane.setVisible(true);
        owner.applicationContext.getThreadPool().invokeInBackground(new ContactSaveTask(this, glassPane, i));
      }
    } else
    if(i == 10 && j == 0)
    {
      InvitationSender sender = new InvitationSender(owner.parentFrame, false, owner.globalPool, owner.applicationContext);
      String s = "";
      if(owner.sourceData.email.length() != 0)
        s = s + owner.sourceData.email + ';';
      if(owner.contactMeta.email.length() != 0)
        s = s + owner.contactMeta.email + ';';
      if(owner.addressData.email.length() != 0)
        s = s + owner.addressData.email + ';';
      sender.setRecipient(owner.contactRecord.firstName + ' ' + owner.contactRecord.lastName, s);
      sender.show(owner.applicationContext.getDesktopExtensions().getGlassPaneParent(owner), false);
    }
  }

  final ContactDetailPanel owner;
  boolean saved;
  final TaskMonitor progressMonitor;
  static final int ACTION_NONE = 0;
  static final int ACTION_ADD = 1;
  static final int ACTION_SAVE_AND_CLOSE = 2;
  static final int ACTION_CLOSE = 3;
  static final int ACTION_INVITE = 10;
  static final int ACTION_SAVE = 100;
}
