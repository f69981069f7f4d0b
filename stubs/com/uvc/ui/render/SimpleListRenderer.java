// Stand-in for the host framework's com.uvc.ui.render.SimpleListRenderer (the host is not available).
// Shows a list or combo item by its text; an empty item shows as a blank line of normal height, the
// module's "SEPARATOR" marker as a separator line.
package com.uvc.ui.render;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JSeparator;

public class SimpleListRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
        if ("SEPARATOR".equals(value))
            return new JSeparator();
        String text = value == null ? "" : value.toString();
        return super.getListCellRendererComponent(list, text.isEmpty() ? " " : text, index, selected, focus);
    }
}
