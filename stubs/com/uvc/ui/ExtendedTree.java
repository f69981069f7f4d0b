// Stand-in for the host framework's com.uvc.ui.ExtendedTree (the host is not available).
package com.uvc.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class ExtendedTree extends JTree {
    private TreePath dropPath;
    private int hoverRow = -1;
    private boolean hoverTracking;

    public ExtendedTree() {
        MouseAdapter hover = new MouseAdapter() {
            public void mouseMoved(MouseEvent e) {
                setHoverRow(hoverTracking ? getRowForLocation(e.getX(), e.getY()) : -1);
            }

            public void mouseExited(MouseEvent e) {
                setHoverRow(-1);
            }
        };
        addMouseListener(hover);
        addMouseMotionListener(hover);
    }

    public void setHoverTrackingEnabled(boolean enabled) {
        hoverTracking = enabled;
    }

    public void setDropPath(TreePath path) {
        dropPath = path;
        repaint();
    }

    private void setHoverRow(int row) {
        if (row != hoverRow) {
            hoverRow = row;
            repaint();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(Color.gray);
        Rectangle r = hoverRow < 0 ? null : getRowBounds(hoverRow);
        if (r != null)
            g.drawLine(r.x, r.y + r.height - 1, r.x + r.width, r.y + r.height - 1);
        r = dropPath == null ? null : getPathBounds(dropPath);
        if (r != null)
            g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
    }
}
