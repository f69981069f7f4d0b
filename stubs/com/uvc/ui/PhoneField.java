// Stand-in for the host framework's com.uvc.ui.PhoneField (the host is not available).
package com.uvc.ui;

import java.text.ParseException;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.text.DefaultFormatter;

public class PhoneField extends JFormattedTextField {
    public PhoneField() {
        super(new DefaultFormatter());
        ((DefaultFormatter) getFormatter()).setOverwriteMode(false);
    }

    public PhoneField(JTable table) {
        this();
    }

    public String getValue(boolean trimmed) {
        return trimmed ? getText().trim() : getText();
    }

    @Override
    public void commitEdit() {
        try {
            super.commitEdit();
        } catch (ParseException e) {
            // a DefaultFormatter takes any text
        }
    }
}
