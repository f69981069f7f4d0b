// Stand-in for the host framework's com.uvc.ui.controls.SearchBarPanel (the host is not available).
// The search bar's "Find" button: it sends "FindAction" to the module.
package com.uvc.ui.controls;

import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class SearchBarPanel extends JPanel {
    public SearchBarPanel(ActionListener listener) {
        super(new BorderLayout());
        JButton find = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "Find"));
        find.setActionCommand("FindAction");
        find.addActionListener(listener);
        add(find, BorderLayout.CENTER);
    }
}
