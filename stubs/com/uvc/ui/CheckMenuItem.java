// Stand-in for the host framework's com.uvc.ui.CheckMenuItem (the host is not available).
package com.uvc.ui;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

public class CheckMenuItem extends JCheckBoxMenuItem {
    public CheckMenuItem(Action action) {
        super(action);
    }
}
