// Stand-in for the host framework's com.uvc.ui.SectionHeader (the host is not available).
package com.uvc.ui;

import java.awt.Color;
import java.awt.Font;
import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class SectionHeader extends JLabel {
    public SectionHeader() {
        setFont(getFont().deriveFont(Font.BOLD));
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray));
    }

    public void setTitle(String title) {
        setText(title);
    }
}
