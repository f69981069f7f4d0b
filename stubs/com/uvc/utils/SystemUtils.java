// Stand-in for the host framework's com.uvc.utils.SystemUtils (the host is not available).
package com.uvc.utils;

import javax.swing.UIManager;

public class SystemUtils {

    public static boolean usingAquaL_AndF() {
        return "Aqua".equals(UIManager.getLookAndFeel().getID());
    }

    // On macOS dragged files are written when dropped, not when the drag starts.
    public static boolean usesLazyFileDrag() {
        return System.getProperty("os.name", "").startsWith("Mac");
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
