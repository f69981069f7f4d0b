// Stand-in for the host framework's com.uvc.ui.DialogHelper (the host is not available).
package com.uvc.ui;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class DialogHelper {
    public static void prepare(JDialog dialog) {
        dialog.getRootPane().registerKeyboardAction(
                e -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)),
                KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public static void arrange(Dialog dialog, boolean pack, boolean center) {
        LayoutUtils.centerWindow(dialog, pack, center);
    }
}
