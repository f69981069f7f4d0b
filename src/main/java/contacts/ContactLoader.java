/*
 * Looks up the contacts matching a phone number through the panel's controller and then fills the
 * panel with the result.
 */
package contacts;

import com.uvc.ui.BackgroundTask;
import com.uvc.ui.StringComboModel;

class ContactLoader implements BackgroundTask {
   ContactRecord[] contacts;
   final String phoneNumber;
   final CallLogPanel panel;

   ContactLoader(CallLogPanel panel, String phoneNumber) {
      this.panel = panel;
      this.phoneNumber = phoneNumber;
   }

   @Override
   public void run() {
      // Stores the matches for runSwingUpdate, which reads them and so must run only after this
      // has finished.
      this.contacts = this.panel.callController.findContactsByNumber(this.phoneNumber);
   }

   @Override
   public void runSwingUpdate() {
      this.panel.contactCombo.setModel(new StringComboModel(this.contacts, true));
      // With matches, the note is prefilled with the number, and the first selection starts the
      // picture load. With none, the contact widgets are hidden and the note is disabled.
      if (this.contacts.length > 0) {
         if (this.contacts.length > 1) {
            this.panel.matchLabel.setText("<html><b>Multiple contacts with matching number:");
         }

         this.panel.noteText.setText("Call from " + this.phoneNumber + ": ");
         this.panel.onContactSelected();
         this.panel.updateAddButton();
      } else {
         this.panel.contactCombo.setVisible(false);
         this.panel.openButton.setVisible(false);
         this.panel.matchLabel.setText("<html><b>No matching contact found.");
         this.panel.noteText.setEnabled(false);
         this.panel.iconLabel.setVisible(false);
      }

      this.panel.overlay.setVisible(false);
      this.panel.repaint();
   }
}
