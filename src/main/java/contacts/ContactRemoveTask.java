/*
 * Moves contacts to a user and group in the store on a background thread, then updates the
 * module's cache, open windows and screen on the Swing thread. When source and target user codes
 * are equal, the move only changes the contact's group; otherwise the contacts leave the source
 * user. run records success per contact in copies, and runSwingUpdate acts only on contacts whose
 * copy is non-null.
 */
package contacts;

import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.services.WindowInterface;

import app.contacts.ContactQuery;

class ContactRemoveTask
implements com.uvc.ui.BackgroundTask {

    /**
     * Set by run when at least one move succeeds; while it stays false, runSwingUpdate only resets
     * the cursor.
     */
    private boolean changed;

    /**
     * Parallel to contacts: a non-null entry marks a contact whose move succeeded.
     */
    private ContactRecord[] copies;

    final ContactRecord[] contacts;

    final int fromCode;

    final int toCode;

    final int groupCode;

    final ContactModule owner;

    ContactRemoveTask(final ContactModule owner, final ContactRecord[] contactsToMove,
            final int fromUcode, final int toUcode, final int group) {
        super();
        this.owner = owner;
        this.contacts = contactsToMove;
        this.fromCode = fromUcode;
        this.toCode = toUcode;
        this.groupCode = group;
        this.changed = false;
        this.copies = new ContactRecord[this.contacts.length];
    }

    @Override
    public void run() {
        for (int i = 0; i < this.contacts.length; i++) {
            // Null contacts and contacts with code 0 are skipped, which leaves their copy null.
            if ((this.contacts[i] == null) || (this.contacts[i].getCode() == 0))
                continue;

            this.copies[i] = new ContactRecord(this.contacts[i],
                    this.contacts[i].getCode(),
                    this.owner.contactViewType);

            // The second argument is 1 for a move within the same user and 0 for a move to another
            // user.
            if (!ContactQuery.moveContact(
                    this.owner.globalPool,
                    this.fromCode == this.toCode ? 1 : 0,
                    this.contacts[i].getCode(),
                    this.contacts[i].getUserCode(),
                    this.toCode, this.groupCode, true))
                this.copies[i] = null;
            else
                this.changed = true;
        }
    }

    @Override
    public void runSwingUpdate() {
        this.owner.setCursor(null);
        if (this.changed) {
            this.owner.pluginContext.getUndoManager().setLastOperationNotUndoableEdit();
            for (int i = 0; i < this.copies.length; i++)
                if (this.copies[i] != null)
                    if (this.fromCode == this.toCode) {
                        // Within one user, the in-memory contact takes the new group type and is
                        // marked preferred before it is stored.
                        this.contacts[i]
                                .setContactType(this.groupCode);
                        this.contacts[i].setPreferred(true);

                        this.owner.storeContact(this.contacts[i], false, null, false, false);
                    }
                    else {
                        // contact moved to another user: close its open window
                        final WindowInterface window = this.owner
                                .findWindow(this.contacts[i].getCode());
                        if (window != null)
                            window.doClose(false);
                    }
            // A same-user move sends one order for that user. A cross-user move drops the contacts
            // from the cache and sends orders for the source user, then for the target user. The
            // target user's cache entry is cleared between those two orders.
            if (this.fromCode == this.toCode)
                this.owner.sendContactOrder(4, this.contacts, this.fromCode, 2);
            else {
                this.owner.removeContactsFromCache(this.contacts);
                this.owner.sendContactOrder(4, this.contacts, this.fromCode, 1);
                this.owner.contactCache.removeUser(this.toCode);
                this.owner.sendContactOrder(4, this.contacts, this.toCode, 0);
            }
            this.owner.refreshScreen(RefreshType.NORMAL, null);
        }
    }
}
