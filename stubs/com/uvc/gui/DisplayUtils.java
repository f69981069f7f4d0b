// Stand-in for the host framework's com.uvc.gui.DisplayUtils (the host is not available).
package com.uvc.gui;

import java.awt.Toolkit;

public class DisplayUtils {
    public static boolean isHighResolution() {
        return Toolkit.getDefaultToolkit().getScreenResolution() >= 144;
    }
}
