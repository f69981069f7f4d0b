// Stand-in for the host framework's com.uvc.ui.ToolbarActionButton (the host is not available).
package com.uvc.ui;

public class ToolbarActionButton extends IconButton {
    public ToolbarActionButton() {
        putClientProperty("hideActionText", Boolean.TRUE);
        setFocusable(false);
    }
}
