// Stand-in for the host framework's com.uvc.ui.render.ContactNodeRenderer (the host is not available).
// Draws a table cell's text with the icon of its decoration (CellValue).
package com.uvc.ui.render;

import com.uvc.gui.table.CellValue;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ContactNodeRenderer extends DefaultTableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus,
            int row, int column) {
        super.getTableCellRendererComponent(table, value, selected, focus, row, column);
        setIcon(value instanceof CellValue ? ((CellValue) value).getDisplayValue() : null);
        return this;
    }
}
