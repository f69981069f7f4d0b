// Stand-in for the host framework's com.uvc.ui.WizardPanel (the host is not available).
package com.uvc.ui;

import javax.swing.JPanel;

public class WizardPanel extends JPanel {
    public WizardPanel() {
    }

    public WizardPanel(boolean opaque) {
        setOpaque(opaque);
    }
}
