// Stand-in for the host framework's com.uvc.gui.ViewUtils (the host is not available).
package com.uvc.gui;

import java.awt.Font;

public class ViewUtils {
    // The font of a size index: Small, Medium, Large, Extra Large.
    public static Font fontFor(int sizeIndex) {
        return new Font(Font.DIALOG, Font.PLAIN, 11 + 2 * sizeIndex);
    }
}
