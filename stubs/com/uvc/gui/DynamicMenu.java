// Stand-in for the host framework's com.uvc.gui.DynamicMenu (the host is not available).
package com.uvc.gui;

import javax.swing.JMenu;

public class DynamicMenu extends JMenu {
    public DynamicMenu(String text) {
        super(text);
    }
}
