// Stand-in for the host framework's com.uvc.ui.dnd.DragGlassPane (the host is not available).
// A glass pane that paints the drag image under the mouse where the platform has no drag images.
package com.uvc.ui.dnd;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class DragGlassPane extends JComponent implements DragSourceMotionListener {
    private static DragGlassPane instance;
    private BufferedImage image;
    private Point offset;
    private Point location;

    public static DragGlassPane getInstance() {
        if (instance == null)
            instance = new DragGlassPane();
        return instance;
    }

    // screenPoint: the mouse on screen; offset: the mouse within the image
    public void showDragImage(BufferedImage image, boolean visible, Point screenPoint, Point offset) {
        this.image = image;
        this.offset = offset;
        location = screenPoint;
        DragSource.getDefaultDragSource().addDragSourceMotionListener(this);
        setVisible(visible);
        repaint();
    }

    public void dragMouseMoved(DragSourceDragEvent e) {
        location = e.getLocation();
        repaint();
    }

    public void finishDrag(DragSourceDropEvent e) {
        DragSource.getDefaultDragSource().removeDragSourceMotionListener(this);
        image = null;
        setVisible(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (image == null || location == null || !isShowing())
            return;
        Point p = new Point(location);
        SwingUtilities.convertPointFromScreen(p, this);
        g.drawImage(image, p.x - offset.x, p.y - offset.y, null);
    }
}
