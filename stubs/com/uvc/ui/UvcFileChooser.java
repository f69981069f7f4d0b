// Stand-in for the host framework's com.uvc.ui.UvcFileChooser (the host is not available).
package com.uvc.ui;

import java.awt.Component;
import javax.swing.JFileChooser;
import javax.swing.JRootPane;

public class UvcFileChooser extends JFileChooser {
    public static UvcFileChooser getInstance(Component parent, boolean flag) {
        return new UvcFileChooser();
    }

    public void showUVCOpenDialog(JRootPane parent) {
        showOpenDialog(parent);
    }
}
