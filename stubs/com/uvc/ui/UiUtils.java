// Stand-in for the host framework's com.uvc.ui.UiUtils (the host is not available).
package com.uvc.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.dnd.DropTargetDropEvent;

public class UiUtils {
    public static void applyRenderingHints(Graphics g, boolean shapes) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        if (shapes)
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    public static void rejectDrop(DropTargetDropEvent event) {
        event.rejectDrop();
    }

    public static void adjustWindow(Window window, boolean pack, boolean center) {
        LayoutUtils.centerWindow(window, pack, center);
    }
}
