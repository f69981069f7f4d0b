// Stand-in for the host framework's com.uvc.WaitEvent, an event that threads wait for (the host is not available).
package com.uvc;

public class WaitEvent extends SignalLock {

    public void setSignaled(boolean signaled) {
        set(signaled);
    }
}
