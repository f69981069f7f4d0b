// Stand-in for the host framework's com.uvc.ui.RadioMenuItem (the host is not available).
package com.uvc.ui;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

public class RadioMenuItem extends JRadioButtonMenuItem {
    public RadioMenuItem(Action action) {
        super(action);
    }
}
