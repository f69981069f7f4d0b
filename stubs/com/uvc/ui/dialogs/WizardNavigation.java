// Stand-in for the host framework's com.uvc.ui.dialogs.WizardNavigation (the host is not available).
// The Back / Next (Finish on the last page) / Cancel buttons of a wizard.
package com.uvc.ui.dialogs;

import com.uvc.ui.wizard.WizardStepListener;
import com.uvc.utils.LocaleUtils;

import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPanel;

public class WizardNavigation extends JPanel {
    private final WizardStepListener steps;
    private final JButton back = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Back"));
    private final JButton next = new JButton();
    private int page;

    // The dialog is closed by the steps (onCancel, the last page); the boolean is not used by this stand-in.
    public WizardNavigation(Window dialog, WizardStepListener steps, boolean compact) {
        super(new FlowLayout(FlowLayout.TRAILING));
        this.steps = steps;
        JButton cancel = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Cancel"));
        back.addActionListener(e -> showPage(steps.previousPage(page)));
        next.addActionListener(e -> showPage(steps.nextPage(page)));
        cancel.addActionListener(e -> {
            steps.onHide();
            steps.onCancel();
        });
        add(back);
        add(next);
        add(cancel);
        showPage(0);
    }

    private void showPage(int newPage) {
        page = newPage;
        back.setEnabled(page > 0);
        next.setText(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", steps.isLastPage(page) ? "Finish" : "Next"));
    }
}
