// Stand-in for JClass PageLayout's com.klg.jclass.page.JCDrawStyle, how a border line is drawn (JClass is not available).
package com.klg.jclass.page;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

public class JCDrawStyle implements Cloneable {

    public static final JCDrawStyle LINE = new JCDrawStyle();
    public static final JCDrawStyle LINE_1POINT = new JCDrawStyle(1, false);
    public static final JCDrawStyle LINE_2POINT = new JCDrawStyle(2, false);
    public static final JCDrawStyle LINE_DOUBLE = new JCDrawStyle(0.5f, true);
    public static final JCDrawStyle BLANK = new JCDrawStyle(0, false);

    private float width = 0.5f;
    private boolean doubled;
    private Color color = Color.black;

    public JCDrawStyle() {
    }

    private JCDrawStyle(float width, boolean doubled) {
        this.width = width;
        this.doubled = doubled;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setForegroundColor(Color color) {
        this.color = color;
    }

    // Draws a horizontal or vertical line; a double line is drawn as two lines 1.5 points apart.
    void draw(Graphics2D g, double x1, double y1, double x2, double y2) {
        if (width <= 0)
            return;
        g.setColor(color);
        g.setStroke(new BasicStroke(width));
        if (!doubled) {
            g.draw(new Line2D.Double(x1, y1, x2, y2));
            return;
        }
        double dx = y1 == y2 ? 0 : 0.75, dy = y1 == y2 ? 0.75 : 0;
        g.draw(new Line2D.Double(x1 - dx, y1 - dy, x2 - dx, y2 - dy));
        g.draw(new Line2D.Double(x1 + dx, y1 + dy, x2 + dx, y2 + dy));
    }
}
