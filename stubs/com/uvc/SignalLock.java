// Stand-in for the host framework's com.uvc.SignalLock, an event that threads wait for (the host is not available).
package com.uvc;

public class SignalLock {

    private boolean signaled;

    public synchronized void set(boolean signaled) {
        this.signaled = signaled;
        notifyAll();
    }

    public synchronized boolean isSignaled() {
        return signaled;
    }

    public void signal() {
        set(true);
    }

    // Waits until the event is signaled; false when the time ran out first.
    public synchronized boolean waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!signaled) {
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
        return true;
    }
}
