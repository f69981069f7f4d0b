// Stand-in for the host framework's com.uvc.ui.ActionHandler (the host is not available).
package com.uvc.ui;

public interface ActionHandler {
    void runAsync(int mode, int answer);
}
