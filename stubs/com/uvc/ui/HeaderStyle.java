// Stand-in for the host framework's com.uvc.ui.HeaderStyle (the host is not available).
package com.uvc.ui;

public enum HeaderStyle {
    SECTION
}
