// Stand-in for the host framework's com.uvc.ui.ThemedScrollPane (the host is not available).
package com.uvc.ui;

import javax.swing.JScrollPane;

public class ThemedScrollPane extends JScrollPane {
    public ThemedScrollPane(boolean opaque) {
        setOpaque(opaque);
        getViewport().setOpaque(opaque);
    }
}
