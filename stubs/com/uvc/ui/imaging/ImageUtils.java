// Stand-in for the host framework's com.uvc.ui.imaging.ImageUtils (the host is not available).
package com.uvc.ui.imaging;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

public class ImageUtils {
    // The label painted on a background of the given colour, translucent by alpha, for dragging.
    public static BufferedImage createDragImage(JLabel label, Color background, float alpha) {
        BufferedImage image = new BufferedImage(Math.max(1, label.getWidth()), Math.max(1, label.getHeight()),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
        }
        label.paint(g);
        g.dispose();
        return image;
    }
}
