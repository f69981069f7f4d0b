// Stand-in for the host framework's com.uvc.ui.SwingTask (the host is not available).
package com.uvc.ui;

public interface SwingTask extends BackgroundTask {
}
