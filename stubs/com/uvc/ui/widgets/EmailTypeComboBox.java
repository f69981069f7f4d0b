// Stand-in for the host framework's com.uvc.ui.widgets.EmailTypeComboBox (the host is not available).
// A combo box of the kinds of an e-mail address.
package com.uvc.ui.widgets;

import javax.swing.JComboBox;

public class EmailTypeComboBox extends JComboBox<String> {
    public EmailTypeComboBox(String[] typeNames) {
        super(typeNames);
    }
}
