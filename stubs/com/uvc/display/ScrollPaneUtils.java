// Stand-in for the host framework's com.uvc.display.ScrollPaneUtils (the host is not available).
package com.uvc.display;

import com.uvc.style.BorderUtils;
import java.awt.Color;
import javax.swing.JScrollPane;

public class ScrollPaneUtils {
    public static void configure(JScrollPane scrollPane, boolean top, boolean left, boolean bottom, boolean right,
            Color color, int height) {
        BorderUtils.applyBorder(scrollPane, top, left, bottom, right, color, height);
    }
}
