// Stand-in for the host framework's com.uvc.ui.LayoutUtils (the host is not available).
package com.uvc.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import javax.swing.JPopupMenu;

public class LayoutUtils {
    public static boolean isLargeScale() {
        return Toolkit.getDefaultToolkit().getScreenResolution() >= 144;
    }

    public static void centerWindow(Window window, boolean pack, boolean center) {
        if (pack)
            window.pack();
        if (center)
            window.setLocationRelativeTo(window.getOwner());
    }

    public static void showPopup(JPopupMenu popup, Component component, Point point) {
        popup.show(component, point.x, point.y);
    }
}
