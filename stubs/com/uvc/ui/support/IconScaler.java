// Stand-in for the host framework's com.uvc.ui.support.IconScaler (the host is not available).
package com.uvc.ui.support;

import java.awt.Image;

import javax.swing.ImageIcon;

public class IconScaler {
    public static ImageIcon scale(ImageIcon icon, int width, int height, boolean smooth) {
        return new ImageIcon(icon.getImage().getScaledInstance(width, height,
                smooth ? Image.SCALE_SMOOTH : Image.SCALE_FAST));
    }
}
