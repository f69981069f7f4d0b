// Stand-in for the host framework's com.uvc.ui.OverlayType (the host is not available).
package com.uvc.ui;

public enum OverlayType {
    SPINNER, PROGRESS
}
