// Stand-in for the host framework's com.uvc.ui.tree.ColorTreeNode (the host is not available).
// A tree node that carries its own icon, text colour and font (drawn by ContactCellRenderer).
package com.uvc.ui.tree;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class ColorTreeNode extends DefaultMutableTreeNode {
    private Icon icon;
    private Color textColor;
    private Font font;

    public ColorTreeNode(Object userObject) {
        super(userObject);
    }

    public ColorTreeNode(Object userObject, Icon icon, Color textColor, Font font) {
        super(userObject);
        this.icon = icon;
        this.textColor = textColor;
        this.font = font;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }
}
