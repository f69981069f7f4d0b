// Stand-in for the host framework's com.uvc.ui.window.Refreshable (the host is not available).
// A window or panel that can redisplay its content.
package com.uvc.ui.window;

public interface Refreshable {
    void refresh();
}
