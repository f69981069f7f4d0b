/*
 * Collects ids of contacts matching a search pattern and lets a background task wait for that
 * search to end. searchContacts queries addresses on the thread pool and notes on the calling
 * thread, merges both id sets, then signals waitLatch. run blocks on that latch for up to 30
 * seconds, and runSwingUpdate asks the panel to refresh only if the wait did not time out. reset
 * must be called before a new search so that the latch and flags start unsignaled.
 */
package contacts;

import app.contacts.ContactQuery;

import com.uvc.WaitEvent;
import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetInterface;
import com.uvc.ui.BackgroundTask;
import com.uvc.utils.UVCLogger;

import java.util.HashSet;

public class ContactIdCollector implements BackgroundTask {

    private final AbstractApplication application;
    HashSet foundIds = new HashSet();
    private final ContactModule panel;
    WaitEvent waitLatch = new WaitEvent();
    private final boolean fullSearch;
    boolean searching = false;
    boolean timedOut = false;

    ContactIdCollector(AbstractApplication application, ContactModule panel, boolean fullSearch) {
        this.application = application;
        this.panel = panel;
        this.fullSearch = fullSearch;
    }

    boolean isFound(Integer id) {
        return this.foundIds.contains(id);
    }

    void reset() {
        this.foundIds.clear();
        this.waitLatch.setSignaled(false);
        this.timedOut = false;
        this.searching = false;
    }

    /**
     * readOnly is passed to the query as 1 or 0, and pattern is used as given, so callers supply
     * any wildcards; a row that fails to read is logged and skipped.
     */
    HashSet searchContacts(int fieldType, int userCode, boolean readOnly, String pattern) {
        HashSet contactIds = new HashSet();
        this.searching = true;
        WaitEvent addressesDone = new WaitEvent();
        HashSet addressIds = new HashSet();
        // address matches are queried in the background while contacts are queried here
        this.application.getThreadPool().invokeInBackground(() -> {
            ResultSetInterface addressRows = (new ContactQuery(ContactQuery.MODE_SEARCH_ADDRESSES, userCode, readOnly ? 1 : 0, fieldType, pattern, this.application))
                    .execute();
            if (addressRows != null) {
                while(addressRows.moveNext()) {
                    try {
                        // addressIds is written here on a pool thread and read below on the
                        // calling thread, hence the lock on it.
                        synchronized (addressIds) { addressIds.add(addressRows.getLong(0)); }
                    } catch (Throwable addressError) {
                        UVCLogger.logException(addressError, "SearchUserContactAddresses: " + addressError, false);
                    }
                }

                addressRows.close();
            }

            addressesDone.signal();
        });
        ResultSetInterface contactRows = (new ContactQuery(ContactQuery.MODE_SEARCH_NOTES, userCode, readOnly ? 1 : 0, fieldType, pattern, this.application))
                .execute();
        if (contactRows != null) {
            while(contactRows.moveNext()) {
                try {
                    contactIds.add(contactRows.getLong(0));
                } catch (Throwable contactError) {
                    UVCLogger.logException(contactError, "SearchUserContacts: " + contactError, false);
                }
            }

            contactRows.close();
        }

        // If the address query takes longer than 60 seconds, the ids gathered by then are merged
        // and any later ones are not returned.
        addressesDone.waitFor(60_000);
        synchronized (addressIds) { contactIds.addAll(addressIds); }
        this.searching = false;
        this.waitLatch.signal();
        return contactIds;
    }

    @Override
    public void run() {
        // A search that has not signalled within 30 seconds marks the collector timed out, which
        // suppresses the refresh below.
        if (!this.waitLatch.waitFor(30000)) {
            this.timedOut = true;
        }

        this.searching = false;
    }

    @Override
    public void runSwingUpdate() {
        if (!this.timedOut) {
            this.panel.refreshUnlessStale();
        }

    }
}
