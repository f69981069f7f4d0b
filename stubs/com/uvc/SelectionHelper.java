// Stand-in for the host framework's com.uvc.SelectionHelper: lets one task at a time work on a selection
// (waitFor takes it, signal gives it back; the host is not available).
package com.uvc;

public class SelectionHelper {

    private boolean free = true;

    public synchronized boolean waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!free) {
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                return false;
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        free = false;
        return true;
    }

    public synchronized void signal() {
        free = true;
        notifyAll();
    }
}
