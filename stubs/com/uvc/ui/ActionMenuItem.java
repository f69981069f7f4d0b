// Stand-in for the host framework's com.uvc.ui.ActionMenuItem (the host is not available).
package com.uvc.ui;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class ActionMenuItem extends JMenuItem {
    public ActionMenuItem(Action action) {
        super(action);
    }

    public ActionMenuItem(Action action, boolean flag) {
        super(action);
    }

    // The suffix (e.g. "...") follows the action's name.
    public ActionMenuItem(Action action, String suffix) {
        super(action);
        setText(getText() + suffix);
    }

    public ActionMenuItem(String text) {
        super(text);
    }
}
