// Stand-in for the host framework's com.uvc.gui.StatusImages (the host is not available).
package com.uvc.gui;

import java.awt.Image;
import java.awt.image.BufferedImage;

public class StatusImages {
    public static Image getImage(boolean small) {
        int size = small ? 16 : 24;
        return new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
    }
}
