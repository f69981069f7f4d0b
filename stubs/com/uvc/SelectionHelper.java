// Stand-in for the host framework's com.uvc.SelectionHelper: lets one task at a time work on a selection
// (waitFor takes it, signal gives it back; the host is not available).
package com.uvc;

public class SelectionHelper extends SignalLock {

    public SelectionHelper() {
        set(true);
    }

    @Override
    public synchronized boolean waitFor(long millis) {
        if (!super.waitFor(millis))
            return false;
        set(false);
        return true;
    }
}
