/*
 * Paints a filled square of a colour with a dark grey outline, size pixels wide and high. When
 * built from a category, its toString gives the category's name, which CategoryRenderer shows as
 * the item text.
 */
package common;

import com.uvc.data.CategoryData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A square of a colour, the mark of a category; as a list item it shows
 * the category's name.
 */
public class ColorIcon implements Icon {
    private final Color color;
    private final int size;
    private final String name;

    public ColorIcon(CategoryData category, int size) {
        this.color = category.getColor();
        this.size = size;
        this.name = category.getName();
    }

    public ColorIcon(Color color, int size) {
        this.color = color;
        this.size = size;
        this.name = "";
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        // With no colour, the square is painted grey.
        g.setColor(color == null ? Color.gray : color);
        // With size 14, the fill covers 12 by 12 pixels from (x+1, y+1), and drawRect with 11
        // outlines the same pixels, so a one-pixel margin is left.
        g.fillRect(x + 1, y + 1, size - 2, size - 2);
        g.setColor(Color.darkGray);
        g.drawRect(x + 1, y + 1, size - 3, size - 3);
    }

    public int getIconWidth() {
        return size;
    }

    public int getIconHeight() {
        return size;
    }

    @Override
    public String toString() {
        return name;
    }
}
