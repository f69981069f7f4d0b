// Stand-in for the host framework's com.uvc.ui.LabelStyle (the host is not available).
package com.uvc.ui;

public enum LabelStyle {
    DEFAULT, HEADER, HEADING
}
