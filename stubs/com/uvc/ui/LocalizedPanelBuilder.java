// Stand-in for the host framework's com.uvc.ui.LocalizedPanelBuilder (the host is not available).
package com.uvc.ui;

import com.uvc.utils.LocaleUtils;
import java.awt.Font;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class LocalizedPanelBuilder {
    private final String text;

    public LocalizedPanelBuilder(boolean flag, String bundle, String key) {
        text = bundle == null ? key : LocaleUtils.getString(bundle, key);
    }

    public void applyTo(JScrollPane scrollPane) {
        JLabel label = new JLabel(text);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        scrollPane.setColumnHeaderView(label);
    }
}
