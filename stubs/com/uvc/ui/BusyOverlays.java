// Stand-in for the host framework's com.uvc.ui.BusyOverlays (the host is not available).
package com.uvc.ui;

import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class BusyOverlays {
    public static JComponent create(OverlayType type, boolean opaque) {
        JPanel overlay = new JPanel(new GridBagLayout());
        overlay.setOpaque(opaque);
        overlay.addMouseListener(new MouseAdapter() {
        });
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        if (type == OverlayType.SPINNER)
            bar.setPreferredSize(new java.awt.Dimension(32, 12));
        overlay.add(bar);
        overlay.setVisible(false);
        return overlay;
    }
}
