// Stand-in for the host framework's com.uvc.ui.HeaderPanel (the host is not available).
package com.uvc.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HeaderPanel extends JPanel {
    public HeaderPanel(Icon icon, String text, Component extra) {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(new JLabel(text, icon, JLabel.LEADING), BorderLayout.CENTER);
        if (extra != null)
            add(extra, BorderLayout.EAST);
    }
}
