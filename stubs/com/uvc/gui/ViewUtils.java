// Stand-in for the host framework's com.uvc.gui.ViewUtils (the host is not available).
package com.uvc.gui;

import java.awt.Font;
import java.awt.event.KeyEvent;

public class ViewUtils {
    // The font of a size index: Small, Medium, Large, Extra Large.
    public static Font fontFor(int sizeIndex) {
        return new Font(Font.DIALOG, Font.PLAIN, 11 + 2 * sizeIndex);
    }

    public static boolean isNavigationKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_HOME:
            case KeyEvent.VK_END:
            case KeyEvent.VK_PAGE_UP:
            case KeyEvent.VK_PAGE_DOWN:
                return true;
            default:
                return false;
        }
    }
}
