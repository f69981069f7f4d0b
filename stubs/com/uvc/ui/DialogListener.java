// Stand-in for the host framework's com.uvc.ui.DialogListener (the host is not available).
package com.uvc.ui;

public interface DialogListener {
    void handleAction(int action, int answer);
}
