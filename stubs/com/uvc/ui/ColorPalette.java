// Stand-in for the host framework's com.uvc.ui.ColorPalette (the host is not available).
package com.uvc.ui;

import java.awt.Color;
import java.awt.event.KeyEvent;

public class ColorPalette {
    private static final Color[] PALETTE = {new Color(0x2b5797), new Color(0x4a90d9), new Color(0xd9e6f5)};

    public static Color deriveColor(Color color, float lightness) {
        return new Color(mix(color.getRed(), lightness), mix(color.getGreen(), lightness), mix(color.getBlue(), lightness));
    }

    private static int mix(int c, float lightness) {
        return Math.round(c + (255 - c) * lightness);
    }

    public static Color[] getPalette() {
        return PALETTE.clone();
    }

    public static boolean isDeleteKey(int keyCode) {
        return keyCode == KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_BACK_SPACE;
    }
}
