// Stand-in for the host framework's com.uvc.ui.HeaderLabel (the host is not available).
package com.uvc.ui;

import java.awt.Font;
import javax.swing.JLabel;

public class HeaderLabel extends JLabel {
    public HeaderLabel(HeaderStyle style) {
        setFont(getFont().deriveFont(Font.BOLD));
    }
}
