package common;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * Shows the items of a category list: a category with its colour mark and
 * name, other items as text.
 */
public class CategoryRenderer extends DefaultListCellRenderer {
    private final boolean showIcons;

    public CategoryRenderer(boolean showIcons) {
        this.showIcons = showIcons;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setIcon(showIcons && value instanceof Icon ? (Icon) value : null);
        if (value instanceof Icon)
            setText(value.toString());
        return this;
    }
}
