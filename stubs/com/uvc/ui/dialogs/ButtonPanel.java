// Stand-in for the host framework's com.uvc.ui.dialogs.ButtonPanel (the host is not available).
// The OK / Cancel buttons of a dialog: OK asks the dialog to confirm, Cancel closes it.
package com.uvc.ui.dialogs;

import com.uvc.ui.WizardCallback;
import com.uvc.utils.LocaleUtils;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ButtonPanel extends JPanel {
    // okOnly: show only the OK button
    public ButtonPanel(WizardCallback dialog, boolean okOnly) {
        super(new FlowLayout(FlowLayout.TRAILING));
        JButton ok = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "OK"));
        ok.addActionListener(e -> dialog.confirm());
        add(ok);
        if (!okOnly) {
            JButton cancel = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Cancel"));
            cancel.addActionListener(e -> dialog.closeDialog());
            add(cancel);
        }
        dialog.getRootPane().setDefaultButton(ok);
    }
}
