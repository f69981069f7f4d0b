/*
 * Copies contacts to a target user and group. run builds a ContactRecord copy of each non-null
 * contact and asks ContactQuery to store it, keeping null in results where that fails.
 * runSwingUpdate marks the edit as not undoable, sends a contact order for the target user with
 * the results array and resets the cursor. It then stores each result whose code is non-zero and
 * refreshes the screen.
 */
package contacts;

import com.uvc.core.RefreshScreenInterface.RefreshType;

import app.contacts.ContactQuery;

class ContactUpdateTask
implements com.uvc.ui.BackgroundTask {

    /**
     * Parallel to contacts; stays null for skipped contacts and failed copies.
     */
    private ContactRecord[] results;

    final ContactRecord[] contacts;

    final int targetUserCode;

    final int groupCode;

    final ContactModule owner;

    ContactUpdateTask(final ContactModule owner, final ContactRecord[] csource,
            final int targetUserCode, final int groupCode) {
        super();
        this.owner = owner;
        this.contacts = csource;
        this.targetUserCode = targetUserCode;
        this.groupCode = groupCode;
        this.results = new ContactRecord[this.contacts.length];
    }

    @Override
    public void run() {
        for (int i = 0; i < this.contacts.length; i++) {
            if (this.contacts[i] == null)
                continue;
            this.results[i] = new ContactRecord(this.contacts[i],
                    this.contacts[i].getCode(), this.owner.contactViewType);
            if (!ContactQuery.copyContact(this.owner.globalPool,
                    this.results[i], this.targetUserCode, this.groupCode))
                this.results[i] = null;
        }
    }

    @Override
    public void runSwingUpdate() {
        this.owner.pluginContext.getUndoManager().setLastOperationNotUndoableEdit();
        this.owner.sendContactOrder(4, this.results, this.targetUserCode, 0);
        this.owner.setCursor(null);
        for (int i = 0; i < this.contacts.length; i++)
            if ((this.results[i] != null) && (this.results[i].getCode() != 0))
                this.owner.storeContact(this.results[i], true, null, false, false);
        this.owner.refreshScreen(RefreshType.NORMAL, null);
    }
}
