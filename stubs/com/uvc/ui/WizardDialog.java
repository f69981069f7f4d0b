// Stand-in for the host framework's com.uvc.ui.WizardDialog (the host is not available).
package com.uvc.ui;

import java.awt.Frame;

public class WizardDialog extends WizardCallback {
    public WizardDialog(Frame owner, boolean modal) {
        super(owner, modal);
    }
}
