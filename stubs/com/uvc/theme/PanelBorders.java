// Stand-in for the host framework's com.uvc.theme.PanelBorders (the host is not available).
package com.uvc.theme;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class PanelBorders {
    public static Border defaultBorder() {
        return BorderFactory.createEmptyBorder(5, 5, 5, 5);
    }
}
