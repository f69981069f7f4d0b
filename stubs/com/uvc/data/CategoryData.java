// Stand-in for the host framework's com.uvc.data.CategoryData (the host is not available).
package com.uvc.data;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class CategoryData {

    public enum ViewType { CONTACT }

    private final int code;
    private final String name;
    private final Color color;

    public CategoryData(int code, String name, Color color) {
        this.code = code;
        this.name = name;
        this.color = color;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public String toString() {
        return name;
    }

    // The categories named in a comma-separated list (or the one name given when singleName is set).
    public static CategoryData[] getCategoriesFromString(CategoryData[] all, String names, boolean singleName) {
        List<CategoryData> found = new ArrayList<>();
        if (all == null || names == null)
            return new CategoryData[0];
        String[] parts = singleName ? new String[] { names } : names.split(",");
        for (String part : parts)
            for (CategoryData category : all)
                if (category.name.equalsIgnoreCase(part.trim())) {
                    found.add(category);
                    break;
                }
        return found.toArray(new CategoryData[0]);
    }

    // A row of colour squares, one for each category, at most maxWidth pixels wide; null when there is none.
    public static ImageIcon getIcon(CategoryData[] categories, int maxWidth) {
        if (categories == null || categories.length == 0)
            return null;
        int count = Math.max(1, Math.min(categories.length, maxWidth / 12));
        BufferedImage image = new BufferedImage(count * 12, 12, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        for (int i = 0; i < count; i++) {
            g.setColor(categories[i].color == null ? Color.GRAY : categories[i].color);
            g.fillRect(i * 12 + 1, 1, 10, 10);
        }
        g.dispose();
        return new ImageIcon(image);
    }
}
