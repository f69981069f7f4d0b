// Stand-in for the host framework's com.uvc.gui.check.CheckBoxRenderer (the host is not available).
// Draws list and combo items as check boxes; a FieldItem shows its own checked state.
package com.uvc.gui.check;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class CheckBoxRenderer extends JCheckBox implements ListCellRenderer {
    public CheckBoxRenderer(boolean opaque, boolean borderPainted) {
        setOpaque(opaque);
        setBorderPainted(borderPainted);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
        setText(value == null ? "" : value.toString());
        setSelected(value instanceof FieldItem ? ((FieldItem) value).isSelected() : selected);
        // in a check-box list the selection is the check mark, so only other items are highlighted
        boolean highlight = selected && !(value instanceof FieldItem);
        setBackground(highlight ? list.getSelectionBackground() : list.getBackground());
        setForeground(highlight ? list.getSelectionForeground() : list.getForeground());
        setFont(list.getFont());
        setEnabled(list.isEnabled());
        return this;
    }
}
