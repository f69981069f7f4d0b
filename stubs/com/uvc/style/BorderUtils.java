// Stand-in for the host framework's com.uvc.style.BorderUtils (the host is not available).
package com.uvc.style;

import com.uvc.borders.EdgeBorder;
import java.awt.Color;
import java.awt.Dimension;
import javax.swing.JScrollPane;

public class BorderUtils {
    public static void applyBorder(JScrollPane scrollPane, boolean top, boolean left, boolean bottom, boolean right,
            Color color, int height) {
        scrollPane.setBorder(new EdgeBorder(top, left, bottom, right, color));
        scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width, height));
    }
}
