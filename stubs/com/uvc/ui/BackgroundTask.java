// Stand-in for the host framework's com.uvc.ui.BackgroundTask (the host is not available).
package com.uvc.ui;

public interface BackgroundTask {
    void run();

    void runSwingUpdate();
}
