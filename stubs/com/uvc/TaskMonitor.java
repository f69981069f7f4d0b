// Stand-in for the host framework's com.uvc.TaskMonitor, the progress of a background task (the host is not available).
package com.uvc;

public class TaskMonitor {

    private boolean finished;

    public synchronized void finish() {
        finished = true;
        notifyAll();
    }
}
