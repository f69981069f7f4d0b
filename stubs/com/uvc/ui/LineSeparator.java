// Stand-in for the host framework's com.uvc.ui.LineSeparator (the host is not available).
package com.uvc.ui;

import javax.swing.BorderFactory;
import javax.swing.JSeparator;

public class LineSeparator extends JSeparator {
    public LineSeparator() {
    }

    public LineSeparator(int gap) {
        setBorder(BorderFactory.createEmptyBorder(gap, 0, gap, 0));
    }
}
