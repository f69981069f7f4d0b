/*
 * Loads the user's service profiles in the background, then clears the model's pending flag and
 * fires a root structure change so the profile column is read again.
 */
package contacts;

import com.uvc.ui.BackgroundTask;

class RefreshTask implements BackgroundTask {
    final ContactTreeModel owner;

    RefreshTask(ContactTreeModel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.controller.userRecord.getProfiles(false, false);
    }

    @Override
    public void runSwingUpdate() {
        owner.profileLoadPending = false;
        Object[] path = new Object[] { owner.getRoot() };
        owner.fireTreeStructureChanged(owner, path, null, null);
    }
}
