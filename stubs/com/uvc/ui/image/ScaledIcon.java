// Stand-in for the host framework's com.uvc.ui.image.ScaledIcon (the host is not available).
// An image drawn to fit a square of the given size, keeping its proportions, on an optional background.
package com.uvc.ui.image;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ScaledIcon implements Icon {
    private final Image image;
    private final int size;
    private final Color background;
    private final boolean enlarge;

    // enlarge: whether an image smaller than the square is scaled up
    public ScaledIcon(Image image, int size, Color background, boolean enlarge) {
        this.image = new ImageIcon(image).getImage();
        this.size = size;
        this.background = background;
        this.enlarge = enlarge;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (background != null) {
            g.setColor(background);
            g.fillRect(x, y, size, size);
        }
        int w = Math.max(1, image.getWidth(null));
        int h = Math.max(1, image.getHeight(null));
        double scale = Math.min((double) size / w, (double) size / h);
        if (!enlarge)
            scale = Math.min(scale, 1);
        int sw = (int) (w * scale);
        int sh = (int) (h * scale);
        g.drawImage(image, x + (size - sw) / 2, y + (size - sh) / 2, sw, sh, c);
    }

    public int getIconWidth() {
        return size;
    }

    public int getIconHeight() {
        return size;
    }
}
