// Stand-in for the host framework's com.uvc.ui.ToolbarToggleButton (the host is not available).
package com.uvc.ui;

public class ToolbarToggleButton extends ToolbarToggle {
    public ToolbarToggleButton() {
        setFocusable(false);
    }
}
