// Stand-in for the host framework's com.uvc.ui.SimpleSeparator (the host is not available).
package com.uvc.ui;

import javax.swing.BorderFactory;
import javax.swing.JSeparator;

public class SimpleSeparator extends JSeparator {
    public SimpleSeparator(int gap) {
        setBorder(BorderFactory.createEmptyBorder(gap, 0, gap, 0));
    }
}
