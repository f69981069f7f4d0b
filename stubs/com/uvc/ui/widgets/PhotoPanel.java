// Stand-in for the host framework's com.uvc.ui.widgets.PhotoPanel (the host is not available).
// A contact's photo: a click picks an image file; the zoom enlarges it around its centre; the photo
// is saved as drawn, at the panel's size. A new image or zoom marks it modified.
package com.uvc.ui.widgets;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class PhotoPanel extends JPanel {
    private final int photoWidth;
    private final int photoHeight;
    private Image image;
    private float zoom = 1;
    private boolean modified;

    public PhotoPanel(int width, int height) {
        photoWidth = width;
        photoHeight = height;
        setPreferredSize(new Dimension(width, height));
        setBorder(BorderFactory.createEtchedBorder());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                JFileChooser chooser = new JFileChooser();
                if (chooser.showOpenDialog(PhotoPanel.this) == JFileChooser.APPROVE_OPTION)
                    setImage(new ImageIcon(chooser.getSelectedFile().getPath()).getImage());
            }
        });
    }

    public void setImage(Image image) {
        this.image = image;
        modified = true;
        repaint();
    }

    public boolean hasImage() {
        return image != null && image.getWidth(null) > 0;
    }

    public void setZoom(float zoom) {
        modified |= hasImage() && Math.max(0.1f, zoom) != this.zoom;
        this.zoom = Math.max(0.1f, zoom);
        repaint();
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    public void saveImage(String format, OutputStream out) {
        BufferedImage photo = new BufferedImage(photoWidth, photoHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = photo.createGraphics();
        g.setColor(getBackground());
        g.fillRect(0, 0, photoWidth, photoHeight);
        draw(g, photoWidth, photoHeight);
        g.dispose();
        try {
            ImageIO.write(photo, format, out);
        } catch (IOException e) {
            throw new IllegalStateException("The photo could not be written", e);
        }
    }

    private void draw(Graphics g, int w, int h) {
        if (!hasImage())
            return;
        double scale = zoom * Math.min((double) w / image.getWidth(null), (double) h / image.getHeight(null));
        int iw = (int) (image.getWidth(null) * scale);
        int ih = (int) (image.getHeight(null) * scale);
        g.drawImage(image, (w - iw) / 2, (h - ih) / 2, iw, ih, null);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        draw(g, getWidth(), getHeight());
    }
}
