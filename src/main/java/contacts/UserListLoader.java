/*
 * Runs as a background task that fetches users through the contact module, then refills the
 * owner's combo on the Swing side. It keeps owner.loading true throughout, so events fired by the
 * refill are ignored, and it calls selectCurrentUser explicitly once at the end.
 */
package contacts;

import common.ContactSettings;

import com.uvc.data.UserInfoData;
import com.uvc.ui.BackgroundTask;

import java.util.ArrayList;

class UserListLoader implements BackgroundTask {

    private ArrayList users;
    final UserComboPanel owner;

    UserListLoader(UserComboPanel panel) {
        owner = panel;
    }

    public void run() {
        owner.loading = true;
        this.users = owner.contactPanel.loadCategoriesAndUsers();
    }

    public void runSwingUpdate() {
        // The user to reselect defaults to the default address book code. For example, with code 7
        // selected and a new list with codes 3, 7, 9, index becomes 1; if no code matches, index
        // stays 0.
        int oldUserId = ((ContactSettings) owner.application.getUserPreferenceData()).defaultAddressBookCode;
        if (owner.userCombo.getSelectedItem() != null) {
            oldUserId = ((UserInfoData) owner.userCombo.getSelectedItem()).getUserCode();
        }

        int index = 0;
        owner.userCombo.removeAllItems();
        for (UserInfoData user : (ArrayList<UserInfoData>) users) {
            if (oldUserId == user.getUserCode()) {
                index = owner.userCombo.getItemCount();
            }
            owner.userCombo.addItem(user);
        }
        owner.contactPanel.refreshCategoryCombos();
        owner.userCombo.setSelectedIndex(index);
        owner.loading = false;
        owner.contactPanel.setCursor(null);
        owner.selectCurrentUser(false);
    }
}
