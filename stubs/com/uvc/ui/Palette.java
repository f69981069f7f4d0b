// Stand-in for the host framework's com.uvc.ui.Palette (the host is not available).
package com.uvc.ui;

import java.awt.Color;

public class Palette {
    public static Color[] getColors() {
        return new Color[] {new Color(0x4a90d9), new Color(0xd9e6f5)};
    }
}
