// Stand-in for the host framework's com.uvc.gui.tree.ContactCellRenderer (the host is not available).
// Draws ColorTreeNodes with their own icon, text colour and font.
package com.uvc.gui.tree;

import com.uvc.ui.tree.ColorTreeNode;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ContactCellRenderer extends DefaultTreeCellRenderer {
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean focus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focus);
        if (value instanceof ColorTreeNode) {
            ColorTreeNode node = (ColorTreeNode) value;
            if (node.getIcon() != null)
                setIcon(node.getIcon());
            if (node.getTextColor() != null && !selected)
                setForeground(node.getTextColor());
            setFont(node.getFont() != null ? node.getFont() : tree.getFont());
        }
        return this;
    }
}
