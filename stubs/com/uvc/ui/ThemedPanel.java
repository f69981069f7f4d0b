// Stand-in for the host framework's com.uvc.ui.ThemedPanel (the host is not available).
package com.uvc.ui;

import javax.swing.JPanel;

public class ThemedPanel extends JPanel {
    public ThemedPanel(boolean opaque) {
        setOpaque(opaque);
    }
}
