// Stand-in for the host framework's com.uvc.ui.combo.ComboBoxPanel (the host is not available).
// A panel that holds a combo box.
package com.uvc.ui.combo;

import com.uvc.ui.StringComboBox;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class ComboBoxPanel extends JPanel {
    private final StringComboBox comboBox = new StringComboBox();

    public ComboBoxPanel() {
        super(new BorderLayout());
    }

    public StringComboBox getComboBox() {
        return comboBox;
    }
}
