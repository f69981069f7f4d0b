// Stand-in for the host framework's com.uvc.ui.SimpleTextField (the host is not available).
package com.uvc.ui;

import javax.swing.JTextField;

public class SimpleTextField extends JTextField {
    public SimpleTextField() {
    }

    public SimpleTextField(int columns) {
        super(columns);
    }
}
