// Stand-in for the host framework's com.uvc.gui.table.CellValue (the host is not available).
// A table cell: the text shown, an optional decoration (icon) and the value used for editing and sorting.
package com.uvc.gui.table;

import com.uvc.ui.cells.NodeDisplay;

import javax.swing.Icon;

public class CellValue {
    public final String text;
    public NodeDisplay decoration;
    public final Object value;

    public CellValue(String text, NodeDisplay decoration, Object value) {
        this.text = text;
        this.decoration = decoration;
        this.value = value;
    }

    public Icon getDisplayValue() {
        return decoration == null ? null : decoration.icon;
    }

    @Override
    public String toString() {
        return text == null ? "" : text;
    }
}
