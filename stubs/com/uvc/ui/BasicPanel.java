// Stand-in for the host framework's com.uvc.ui.BasicPanel (the host is not available).
package com.uvc.ui;

import javax.swing.JPanel;

public class BasicPanel extends JPanel {
    public BasicPanel(boolean opaque) {
        setOpaque(opaque);
    }
}
