// Stand-in for the host framework's com.uvc.borders.SideBorder (the host is not available).
package com.uvc.borders;

import java.awt.Color;
import javax.swing.border.MatteBorder;

public class SideBorder extends MatteBorder {
    public SideBorder(boolean top, boolean left, boolean bottom, boolean right, Color color) {
        super(top ? 1 : 0, left ? 1 : 0, bottom ? 1 : 0, right ? 1 : 0, color == null ? Color.gray : color);
    }
}
