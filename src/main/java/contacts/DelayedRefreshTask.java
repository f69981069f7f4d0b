/*
 * Reloads the module's caches in the background under loadLock, then refreshes the panel on the
 * Swing thread, which releases the lock.
 */
package contacts;

class DelayedRefreshTask
implements com.uvc.ui.BackgroundTask {

    private boolean loaded;

    final ContactModule owner;

    DelayedRefreshTask(final ContactModule owner) {
        super();
        this.owner = owner;
        this.loaded = false;
    }

    @Override
    public void run() {
        // wait up to 30 seconds for the lock
        if (!this.owner.loadLock.tryLock(30000))
            return;
        this.owner.loadCaches(true);
        this.loaded = true;
    }

    @Override
    public void runSwingUpdate() {
        // loaded is false when the lock was not obtained, so there is nothing to refresh or
        // unlock.
        if (!this.loaded)
            return;

        this.owner.refreshPanel(true, true, null);
        this.owner.loadLock.unlock();

        if (this.owner.cacheDirty)
            this.owner.reloadViewCombo();

        this.owner.cacheDirty = false;
    }
}
