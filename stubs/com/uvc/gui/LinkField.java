// Stand-in for the host framework's com.uvc.gui.LinkField (the host is not available).
package com.uvc.gui;

import javax.swing.JTable;
import javax.swing.JTextField;

public class LinkField extends JTextField {
    public LinkField(JTable table) {
    }
}
