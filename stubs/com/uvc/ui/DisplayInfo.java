// Stand-in for the host framework's com.uvc.ui.DisplayInfo (the host is not available).
package com.uvc.ui;

import java.awt.Toolkit;

public class DisplayInfo {
    public static boolean isLargeDisplay() {
        return Toolkit.getDefaultToolkit().getScreenSize().width >= 1600;
    }
}
