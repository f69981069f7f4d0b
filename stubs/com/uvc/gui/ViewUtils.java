// Stand-in for the host framework's com.uvc.gui.ViewUtils (the host is not available).
package com.uvc.gui;

import java.awt.Font;
import java.awt.event.KeyEvent;

public class ViewUtils {
    // The font of a size index: Small, Medium, Large, Extra Large.
    public static Font fontFor(int sizeIndex) {
        return new Font(Font.DIALOG, Font.PLAIN, 11 + 2 * sizeIndex);
    }

    // The keys that delete a list's selection, as its one caller uses it.
    public static boolean isNavigationKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.VK_DELETE:
            case KeyEvent.VK_BACK_SPACE:
                return true;
            default:
                return false;
        }
    }
}
