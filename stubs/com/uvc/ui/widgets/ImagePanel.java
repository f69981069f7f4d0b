// Stand-in for the host framework's com.uvc.ui.widgets.ImagePanel (the host is not available).
// Shows an image scaled to fit the panel, keeping its proportions.
package com.uvc.ui.widgets;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ImagePanel extends JPanel {
    private Image image;

    // May be called from a background thread.
    public void setImage(Image image) {
        this.image = image == null ? null : new ImageIcon(image).getImage();
        SwingUtilities.invokeLater(this::repaint);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image == null)
            return;
        double scale = Math.min((double) getWidth() / Math.max(1, image.getWidth(null)),
                (double) getHeight() / Math.max(1, image.getHeight(null)));
        int w = (int) (image.getWidth(null) * scale);
        int h = (int) (image.getHeight(null) * scale);
        g.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, this);
    }
}
