/*
 * Caches each user's contact records and contact links by user code and hands copies of the lists'
 * contents to callers. collectUserData drives loading: loadUsers starts one background task per
 * uncached user, and each task overlaps three queries (contacts, details and links). The last task
 * to finish signals waitLock. Entries that are still fresh are then stored in cacheEntries as
 * SoftValueRef wrappers. They are held strongly for the signed-in user and the two extra users in
 * settings, and softly for everyone else, so the collector may drop them. The methods other than
 * close and the private helpers are synchronized on the cache object.
 */
package contacts;

import com.uvc.SignalLock;
import com.uvc.core.AbstractApplication;
import com.uvc.data.UserInfoData;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.ui.ErrorDialog;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import app.contacts.ContactQuery;
import labels.AddressFormat;
import common.ContactLink;
import common.ContactSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class ContactDataCache {
    /**
     * Upper bound in milliseconds for each wait: the overall load, the details query and the links
     * query.
     */
    private static final int TIMEOUT_MS = 60000;
    private final GlobalPoolInterface globalPool;
    private final AbstractApplication application;
    private final ContactSettings settings;
    /**
     * Holds SoftValueRef wrappers around UserCacheEntry objects. A wrapper whose get returns null
     * has been cleared and is removed by the next scan that meets it.
     */
    private final ArrayList cacheEntries;
    /**
     * Reset when a batch of loads starts and signaled by the last finishing task; collectUserData
     * waits on it.
     */
    private final SignalLock waitLock;
    /**
     * Number of load tasks finished in the current batch, incremented under the waitLock monitor.
     */
    private int pendingCount;

    public ContactDataCache(final AbstractApplication application, final ContactSettings settings) {
        this.cacheEntries = new ArrayList();
        this.waitLock = new SignalLock();
        this.application = application;
        this.settings = settings;
        this.globalPool = application.getGlobalPool();
    }

    public void close() {
    }

    /**
     * Linear scan that returns the first live entry for the user code, or null. Cleared wrappers
     * met before the match are removed through the iterator.
     */
    private UserCacheEntry findEntry(final int userIDCode) {
        final Iterator itr = this.cacheEntries.iterator();
        while (itr.hasNext()) {
            final SoftValueRef ref = (SoftValueRef)itr.next();
            final UserCacheEntry entry = (UserCacheEntry)ref.get();
            if (entry == null) {
                itr.remove();
            }
            else {
                if (entry.matchesUserCode(userIDCode)) {
                    return entry;
                }
                continue;
            }
        }
        return null;
    }

    /**
     * Returns null when the user is not cached or when updateItem or removeItem has cleared the
     * map.
     */
    synchronized HashMap getAttributes(final int userIDCode) {
        final UserCacheEntry entry = this.findEntry(userIDCode);
        if (entry != null) {
            return entry.getAttributes();
        }
        return null;
    }

    /**
     * Does nothing when the user is not cached.
     */
    synchronized void setAttributes(final HashMap map, final int userIDCode) {
        final UserCacheEntry entry = this.findEntry(userIDCode);
        if (entry != null) {
            entry.setAttributes(map);
        }
    }

    /**
     * Splits users into already cached entries, which are appended to existing, and new empty
     * entries, which are returned. Each new entry is loaded by its own background task, and a task
     * that fails removes its entry so it never reaches the cache. Because the returned list can
     * still shrink after return, callers wait on waitLock and lock the list before reading it.
     */
    private ArrayList loadUsers(final UserInfoData[] users, final ContactModule contactModule, final boolean showProgress, final ArrayList existing) {
        this.waitLock.set(true);
        final ArrayList list = new ArrayList();
        for (final UserInfoData uid : users) {
            final UserCacheEntry entry = this.findEntry(uid.getUserCode());
            if (entry == null) {
                list.add(new UserCacheEntry(uid.getUserCode()));
            }
            else {
                existing.add(entry);
            }
        }
        if (list.size() > 0) {
            // The lock is reset only when there is work to wait for.
            this.waitLock.set(false);
            final UserCacheEntry[] userCodes = new UserCacheEntry[list.size()];
            list.toArray(userCodes);
            // Counted against userCodes.length: with three new users, the lock is signaled when
            // the third task, successful or not, raises the count to 3.
            this.pendingCount = 0;
            for (final UserCacheEntry entry2 : userCodes) {
                final UserCacheEntry[] single = { entry2 };
                // single carries the entry into the lambda, and each task receives the full users
                // array so indexOfUser can find that user's access rights.
                this.application.getThreadPool().invokeInBackground(() -> {
                    if (!this.loadUserItems(contactModule, single[0], users, showProgress)) {
                        synchronized (list) {
                            list.remove(single[0]);
                        }
                    }
                    synchronized (this.waitLock) {
                        ++this.pendingCount;
                        if (this.pendingCount == userCodes.length) {
                            this.waitLock.signal();
                        }
                        return;
                    }
                });
            }
        }
        return list;
    }

    /**
     * Stores only entries still marked fresh and then invalidates them, so an entry enters
     * cacheEntries once even if the same list is refreshed again.
     */
    private void refreshEntries(final ArrayList refs) {
        for (final UserCacheEntry entry : (ArrayList<UserCacheEntry>)refs) {
            if (entry.isFresh()) {
                entry.invalidate();
                // The signed-in user and any non-zero extraUserCode1 or extraUserCode2 are held
                // strongly; all other users are held softly.
                final boolean gce = entry.matchesUserCode(this.globalPool.getUserIDCode()) || (this.settings.extraUserCode1 != 0 && entry.matchesUserCode(this.settings.extraUserCode1)) || (this.settings.extraUserCode2 != 0 && entry.matchesUserCode(this.settings.extraUserCode2));
                this.cacheEntries.add(new SoftValueRef(entry, gce));
            }
        }
    }

    /**
     * Ensures every user in users is loaded, waits up to TIMEOUT_MS for the background loads, and
     * commits the new entries. It then appends each cached user's items and links, in the order of
     * users, to whichever output lists are non-null. A user whose load failed, or whose entry is
     * no longer present, contributes nothing.
     */
    synchronized void collectUserData(final UserInfoData[] users, final ContactModule contactModule, final ArrayList items, final ArrayList links, final boolean showProgress) {
        // The list of already cached entries is not kept; those users are found again by findEntry
        // below.
        final ArrayList tmpRefs = this.loadUsers(users, contactModule, showProgress, new ArrayList());
        this.waitForLoad(true);
        // Locking tmpRefs keeps failing tasks from removing entries while refreshEntries iterates
        // over the list.
        synchronized (tmpRefs) {
            this.refreshEntries(tmpRefs);
        }
        UserCacheEntry entry;
        UserInfoData[] array;
        for (int length = (array = users).length, i = 0; i < length; ++i) {
            final UserInfoData uid = array[i];
            entry = this.findEntry(uid.getUserCode());
            if (entry != null) {
                if (items != null) {
                    items.addAll(entry.getItems());
                }
                if (links != null) {
                    links.addAll(entry.getLinks());
                }
            }
        }
    }

    /**
     * With ok false, nothing is waited for and true is returned. On timeout, a warning dialog is
     * shown and false is returned.
     */
    private boolean waitForLoad(final boolean ok) {
        boolean result = true;
        if (ok) {
            result = this.waitLock.waitFor(TIMEOUT_MS);
        }
        if (!result) {
            new ErrorDialog(null, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Failed_to_receive_response_from_server"), "ContactDataCache waitOnRead failed", LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.WARNING_MESSAGE);
        }
        return result;
    }

    /**
     * Returns false when the user is not cached or a link with the same contactCode and linkedCode
     * already exists; only this exact direction counts as a duplicate.
     */
    synchronized boolean addLink(final ContactLink addLink, final int userCode) {
        final UserCacheEntry entry = this.findEntry(userCode);
        if (entry == null) {
            return false;
        }
        for (final ContactLink link : (ArrayList<ContactLink>)entry.getLinks()) {
            if (link.contactCode == addLink.contactCode && link.linkedCode == addLink.linkedCode) {
                return false;
            }
        }
        entry.getLinks().add(addLink);
        return true;
    }

    /**
     * Removes the first link joining the two contacts in either direction. For example,
     * removeLink(5, 9, u) also removes a stored link with contactCode 9 and linkedCode 5.
     */
    synchronized boolean removeLink(final int contactCode, final int linkedCode, final int userCode) {
        final UserCacheEntry entry = this.findEntry(userCode);
        if (entry == null) {
            return false;
        }
        final Iterator itr = entry.getLinks().iterator();
        while (itr.hasNext()) {
            final ContactLink link = (ContactLink)itr.next();
            if ((link.contactCode == contactCode && link.linkedCode == linkedCode) || (link.contactCode == linkedCode && link.linkedCode == contactCode)) {
                itr.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * With replace true, the new record is simply added and null is returned. Otherwise, any
     * record with the same code is removed first and returned. Either way the list is re-sorted
     * and the attributes map is cleared, so getAttributes returns null until setAttributes stores
     * a new map.
     */
    synchronized ContactRecord updateItem(final ContactRecord newItem, final boolean replace) {
        final UserCacheEntry entry = this.findEntry(newItem.getUserCode());
        if (entry == null) {
            return null;
        }
        final ContactRecord oldItem = replace ? null : this.removeItem(newItem);
        entry.getItems().add(newItem);
        entry.setAttributes(null);
        Collections.sort(entry.getItems());
        return oldItem;
    }

    /**
     * Removes the first record whose code matches and clears the attributes map. Returns that
     * record, or null when the user or the record is not cached.
     */
    synchronized ContactRecord removeItem(final ContactRecord oldItem) {
        final UserCacheEntry entry = this.findEntry(oldItem.getUserCode());
        if (entry == null) {
            return null;
        }
        final Iterator itr = entry.getItems().iterator();
        while (itr.hasNext()) {
            final ContactRecord item = (ContactRecord)itr.next();
            if (item.getCode() == oldItem.getCode()) {
                entry.setAttributes(null);
                itr.remove();
                return item;
            }
        }
        return null;
    }

    /**
     * Drops each live entry whose user code is absent from users and marks that user's tables
     * dirty through ContactQuery; cleared wrappers are pruned too. An empty array drops every live
     * entry.
     */
    synchronized void removeStaleUsers(final UserInfoData[] users) {
        final Iterator itr = this.cacheEntries.iterator();
        while (itr.hasNext()) {
            final SoftValueRef ref = (SoftValueRef)itr.next();
            final UserCacheEntry entry = (UserCacheEntry)ref.get();
            if (entry == null) {
                itr.remove();
            }
            else {
                final int userCode = entry.getUserCode();
                boolean found = false;
                UserInfoData[] array;
                for (int length = (array = users).length, i = 0; i < length; ++i) {
                    final UserInfoData uid = array[i];
                    if (uid.getUserCode() == userCode) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    ContactQuery.markTablesDirty(this.globalPool, userCode);
                    itr.remove();
                }
            }
        }
    }

    /**
     * Marks the user's tables dirty even when nothing is cached, then removes every matching entry
     * and any cleared wrappers. Returns whether a live entry was removed.
     */
    synchronized boolean removeUser(final int userIDCode) {
        ContactQuery.markTablesDirty(this.globalPool, userIDCode);
        boolean removed = false;
        final Iterator itr = this.cacheEntries.iterator();
        while (itr.hasNext()) {
            final SoftValueRef ref = (SoftValueRef)itr.next();
            final UserCacheEntry cacheEntry = (UserCacheEntry)ref.get();
            if (cacheEntry == null) {
                itr.remove();
            }
            else if (cacheEntry.getUserCode() == userIDCode) {
                itr.remove();
                removed = true;
            }
        }
        return removed;
    }

    synchronized boolean hasUser(final int userCode) {
        final UserCacheEntry entry = this.findEntry(userCode);
        return entry != null;
    }

    /**
     * Cleared wrappers are skipped here but not removed.
     */
    synchronized Integer[] getUserCodes() {
        final ArrayList userCodes = new ArrayList(this.cacheEntries.size());
        for (final SoftValueRef ref : (ArrayList<SoftValueRef>)this.cacheEntries) {
            final UserCacheEntry entry = (UserCacheEntry)ref.get();
            if (entry != null) {
                userCodes.add(entry.getUserCode());
            }
        }
        final Integer[] array = new Integer[userCodes.size()];
        return (Integer[])userCodes.toArray(array);
    }

    /**
     * Renames every cached record and then re-sorts each list, so the items stay in compareTo
     * order after the names change.
     */
    synchronized void applyNameFormat(final int nameFormat) {
        final Iterator itr = this.cacheEntries.iterator();
        while (itr.hasNext()) {
            final SoftValueRef ref = (SoftValueRef)itr.next();
            final UserCacheEntry entry = (UserCacheEntry)ref.get();
            if (entry == null) {
                itr.remove();
            }
            else {
                for (final ContactRecord item : (ArrayList<ContactRecord>)entry.getItems()) {
                    item.updateName(nameFormat);
                }
                Collections.sort(entry.getItems());
            }
        }
    }

    /**
     * Returns the user's position in users, or -1 when absent.
     */
    private int indexOfUser(final UserInfoData[] users, final int userIDCode) {
        for (int idx = 0; idx < users.length; ++idx) {
            if (users[idx].getUserCode() == userIDCode) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * The signed-in user always has access; other users need bit 0x80 set in their access type.
     */
    private boolean canAccess(final UserInfoData uid) {
        return uid.getUserCode() == this.globalPool.getUserIDCode() || (uid.getAccessType() & 0x80) > 0;
    }

    /**
     * Runs on a loadUsers task thread. Details and links are queried on two more pool threads
     * while contacts are read here. Returns false when the user is missing from users, the contact
     * query fails, or the details do not arrive within TIMEOUT_MS. The links wait only delays the
     * merge and does not affect the result.
     */
    private boolean loadUserItems(final ContactModule contactModule, final UserCacheEntry entry, final UserInfoData[] users, final boolean showProgress) {
        final SignalLock bdone = new SignalLock();
        final SignalLock cldone = new SignalLock();
        final ArrayList tmpDetails = new ArrayList();
        final int userIndex = this.indexOfUser(users, entry.getUserCode());
        if (userIndex == -1) {
            return false;
        }
        final boolean isAdmin = this.canAccess(users[userIndex]);
        bdone.set(false);
        this.application.getThreadPool().invokeInBackground(() -> {
            this.loadBasicInfo(tmpDetails, entry.getUserCode(), isAdmin ? 1 : 0);
            bdone.signal();
            return;
        });
        cldone.set(false);
        this.application.getThreadPool().invokeInBackground(() -> {
            this.loadContactLinks(entry.getLinks(), entry.getUserCode());
            cldone.signal();
            return;
        });
        ProgressState state = null;
        // cldone also serves as the progress gate: loadItems sends partial batches to the panel
        // only once the links query has finished.
        if (showProgress) {
            state = new ProgressState(cldone);
        }
        if (!this.loadItems(contactModule, entry.getItems(), entry.getUserCode(), isAdmin ? 1 : 0, state)) {
            return false;
        }
        // tmpDetails is filled by the details task, so this wait has to finish before applyDetails
        // reads it.
        if (!bdone.waitFor(TIMEOUT_MS)) {
            return false;
        }
        cldone.waitFor(TIMEOUT_MS);
        // Details are merged only after every contact row has been added; the list is sorted
        // afterwards.
        this.applyDetails(entry.getItems(), tmpDetails);
        Collections.sort(entry.getItems());
        return true;
    }

    /**
     * Reads every detail row into details. A row that throws is logged and skipped, and the result
     * set is closed even on error. Returns false only when the query yields no result set.
     */
    private boolean loadBasicInfo(final ArrayList details, final int userIDCODE, final int isAdmin) {
        final ContactQuery query = new ContactQuery(ContactQuery.MODE_ADDRESSES, 0, userIDCODE, isAdmin, this.application);
        final ResultSetInterface resultSet = query.execute();
        if (resultSet == null) {
            return false;
        }
        try {
            while (resultSet.moveNext()) {
                try {
                    details.add(readDetailRecord(resultSet));
                }
                catch (Throwable ex) {
                    UVCLogger.logException(ex, resultSet.toString() + ": " + ex, false);
                }
            }
        }
        finally {
            resultSet.close();
        }
        return true;
    }

    /**
     * Reads every contact row into items, logging and skipping any row that throws. When state is
     * given, rows are also pushed to the panel in batches as they arrive.
     */
    private boolean loadItems(final ContactModule contactModule, final ArrayList items, final int userIDCODE, final int isAdmin, final ProgressState state) {
        final ContactQuery query = new ContactQuery(ContactQuery.MODE_CONTACT, 0, userIDCODE, isAdmin, this.application);
        final ResultSetInterface resultSet = query.execute();
        if (resultSet == null) {
            return false;
        }
        try {
            while (resultSet.moveNext()) {
                try {
                    items.add(readItem(userIDCODE, contactModule.getContactViewType(), resultSet));
                    if (state != null) {
                        ++state.count;
                        // partial results go out in growing batches, none past 8000 rows
                        int batchSize = 500;
                        if (state.count > 8000) {
                            continue;
                        }
                        if (state.count > 4000) {
                            batchSize = 2000;
                        }
                        else if (state.count > 1000) {
                            batchSize = 1000;
                        }
                        // Example: batches go out at 500, 1000 and 3000 rows (batch sizes 500, 500
                        // and 1000). At 1500 rows nothing is sent because 1500 % 1000 is 500.
                        // Above 4000 rows, only multiples of 2000 qualify. If updater is
                        // unsignaled at a boundary, those rows wait for the next boundary.
                        if (state.count % batchSize != 0 || !state.updater.isSignaled()) {
                            continue;
                        }
                        // The destination is filled with nulls first because Collections.copy
                        // needs a list already that long. The panel thus gets its own list rather
                        // than a view of items. A lastSent of 0 marks the first batch.
                        final ArrayList tmpItems = new ArrayList(state.count - state.lastSent);
                        tmpItems.addAll(Collections.nCopies(state.count - state.lastSent, null));
                        Collections.copy(tmpItems, items.subList(state.lastSent, state.count));
                        contactModule.refreshPanel(false, state.lastSent == 0, tmpItems);
                        state.lastSent = state.count;
                    }
                }
                catch (Throwable ex) {
                    UVCLogger.logException(ex, resultSet.toString() + ": " + ex, false);
                }
            }
        }
        finally {
            resultSet.close();
        }
        return true;
    }

    /**
     * Reads every link row into links, logging and skipping any row that throws.
     */
    private boolean loadContactLinks(final ArrayList links, final int userIDCODE) {
        final ContactQuery query = new ContactQuery(ContactQuery.MODE_LINKS, 0, userIDCODE, 0, this.application);
        final ResultSetInterface resultSet = query.execute();
        if (resultSet == null) {
            return false;
        }
        try {
            while (resultSet.moveNext()) {
                try {
                    final short contactType = resultSet.getShort(0);
                    final int primaryCode = resultSet.getLong(1);
                    final int linkCode = resultSet.getLong(2);
                    final int parentCode = resultSet.getLong(3);
                    // Columns are read as type, primary, link, parent but passed to ContactLink as
                    // type, parent, primary, link.
                    links.add(new ContactLink(contactType, parentCode, primaryCode, linkCode));
                }
                catch (Throwable ex) {
                    UVCLogger.logException(ex, "populateContactLinksInfo: " + ex, false);
                }
            }
        }
        finally {
            resultSet.close();
        }
        return true;
    }

    /**
     * Indexes items by code, then adds the nodes built from each detail row to the record with the
     * same contactCode; details with no matching record are skipped. Afterwards, each record's
     * nodes are sorted, in parallel across records.
     */
    private void applyDetails(final ArrayList items, final ArrayList details) {
        final HashMap cmap = new HashMap(items.size());
        for (final ContactRecord rec : (ArrayList<ContactRecord>)items) {
            cmap.put(rec.getCode(), rec);
        }
        for (final ContactData detail : (ArrayList<ContactData>)details) {
            final ContactRecord item = (ContactRecord)cmap.get(detail.contactCode);
            if (item == null || detail.contactCode != item.getCode()) {
                continue;
            }
            item.addNodesForGroup(detail.groupType, detail.phoneCountryCode, detail.phone, detail.phoneExtension, detail.phone2, detail.phone2Extension, detail.fax, detail.email, detail.email2, detail.emailFlags, detail.email2Flags, detail.url, detail.phoneOrder, this.settings.defaultPhoneTemplate, detail.country, detail.province);
        }
        ((ArrayList<ContactRecord>)items).parallelStream().forEach(item -> item.sortNodes());
    }

    /**
     * Reads one detail row by position, so the read order must match the query's column order.
     * Extensions and country come from getStringNoNull and are trimmed directly; the other
     * nullable texts are trimmed only when non-null.
     */
    static ContactData readDetailRecord(final ResultSetInterface resultSet) {
        int iter = 0;
        final int code = resultSet.getLong(iter++);
        final short recordType = resultSet.getShort(iter++);
        final String phone = resultSet.getString(iter++);
        final String phone2 = resultSet.getString(iter++);
        final String fax = resultSet.getString(iter++);
        final String email = resultSet.getString(iter++);
        final String url = resultSet.getString(iter++);
        final String phoneExt = resultSet.getStringNoNull(iter++);
        final String phoneExt2 = resultSet.getStringNoNull(iter++);
        final short phoneTemplate = resultSet.getShort(iter++);
        String phoneCountryCode = resultSet.getString(iter++);
        final String email2 = resultSet.getString(iter++);
        final short emailType = resultSet.getShort(iter++);
        final short emailType2 = resultSet.getShort(iter++);
        final String country = resultSet.getStringNoNull(iter++).trim();
        String province = resultSet.getString(iter++);
        String provinceText = resultSet.getString(iter++);
        final String trimPhoneExt = phoneExt.trim();
        final String trimPhoneExt2 = phoneExt2.trim();
        if (phoneCountryCode != null) {
            phoneCountryCode = phoneCountryCode.trim();
        }
        if (province != null) {
            province = province.trim();
        }
        if (provinceText != null) {
            provinceText = provinceText.trim();
        }
        // The province argument is the result of AddressFormat.format on country, province and
        // provinceText.
        return new ContactData(code, recordType, phoneCountryCode, phone, trimPhoneExt, phone2, trimPhoneExt2, fax, email, email2, emailType, emailType2, url, phoneTemplate, country, AddressFormat.format(country, province, provinceText));
    }

    /**
     * Reads one contact row in column order. Reads whose values are ignored still advance iter, so
     * later columns line up.
     */
    static ContactRecord readItem(final int userCode, final int viewType, final ResultSetInterface resultSet) {
        int iter = 0;
        final int code = resultSet.getLong(iter++);
        final short recordType = resultSet.getShort(iter++);
        resultSet.getShort(iter++);
        final String firstName = resultSet.getStringNoNull(iter++);
        resultSet.getStringNoNull(iter++);
        final String lastName = resultSet.getStringNoNull(iter++);
        final String nickName = resultSet.getStringNoNull(iter++);
        final String company = resultSet.getStringNoNull(iter++);
        resultSet.getShort(iter++);
        final short bitFlags = resultSet.getShort(iter++);
        resultSet.getBoolean(iter++);
        resultSet.getBoolean(iter++);
        resultSet.getBoolean(iter++);
        resultSet.getBoolean(iter++);
        final String categoryLinks = resultSet.getString(iter++);
        final short followUpFlag = resultSet.getShort(iter++);
        final Date birthDate = resultSet.getDate(iter++);
        final String customFieldValues = resultSet.getString(iter++);
        final String displayName = resultSet.getStringNoNull(iter++);
        final String occupation = resultSet.getStringNoNull(iter++);
        final int serviceProfileCode = resultSet.getLong(iter++);
        final Date reviewDate = resultSet.getDate(iter++);
        return new ContactRecord(code, userCode, recordType, firstName, lastName, nickName, company, occupation, displayName, bitFlags, categoryLinks, followUpFlag, birthDate, serviceProfileCode, reviewDate, customFieldValues, viewType);
    }
}
