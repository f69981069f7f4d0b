// Stand-in for the host framework's com.uvc.ui.Spinner (the host is not available).
package com.uvc.ui;

public enum Spinner {
    CENTER
}
