// Stand-in for the host framework's com.uvc.ui.TreeTableModel (the host is not available).
package com.uvc.ui;

public interface TreeTableModel {
    int getDragMode();
}
