// Stand-in for the host framework's com.uvc.ui.widgets.IconType (the host is not available).
// The icon of an IconButton, loaded by its name.
package com.uvc.ui.widgets;

public enum IconType {
    RESET
}
