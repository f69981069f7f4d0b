// Stand-in for the host framework's com.uvc.ui.StyledLabel (the host is not available).
package com.uvc.ui;

import java.awt.Font;
import javax.swing.JLabel;

public class StyledLabel extends JLabel {
    public StyledLabel(LabelStyle style) {
        if (style != LabelStyle.DEFAULT)
            setFont(getFont().deriveFont(Font.BOLD));
    }
}
