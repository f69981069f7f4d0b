// Stand-in for the host framework's com.uvc.swingext.SwingPluggableExtensions (the host is not available).
package com.uvc.swingext;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;

public class SwingPluggableExtensions {
    public static void install(JComponent component) {
        ToolTipManager.sharedInstance().registerComponent(component);
    }

    public static JScrollPane createScrollPane() {
        return new JScrollPane();
    }
}
