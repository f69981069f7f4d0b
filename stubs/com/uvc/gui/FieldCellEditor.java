// Stand-in for the host framework's com.uvc.gui.FieldCellEditor (the host is not available).
package com.uvc.gui;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class FieldCellEditor extends DefaultCellEditor {
    public FieldCellEditor(JTextField field) {
        super(field);
    }
}
