// Stand-in for the host framework's com.uvc.WaitEvent, an event that threads wait for (the host is not available).
package com.uvc;

public class WaitEvent {

    private boolean signaled;

    public synchronized void setSignaled(boolean signaled) {
        this.signaled = signaled;
        notifyAll();
    }

    public void signal() {
        setSignaled(true);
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
