// Stand-in for the host framework's com.uvc.ui.dialogs.DialogWindow (the host is not available).
// A dialog that shows a panel; shown on its own or over a window's root pane.
package com.uvc.ui.dialogs;

import com.uvc.ui.window.Refreshable;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.WindowConstants;

public class DialogWindow extends JDialog implements Refreshable {
    // icon: the host's window icon, not used by this stand-in
    public DialogWindow(Frame owner, boolean modal, JPanel panel, String title, Object icon, DialogType type) {
        super(owner, title, modal);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().add(panel, BorderLayout.CENTER);
        setResizable(type == DialogType.EDITOR);
    }

    public void prepare() {
        pack();
        setLocationRelativeTo(getOwner());
    }

    // Shows the dialog centred over the given root pane's window.
    public void showIn(JRootPane rootPane, boolean modal) {
        setModal(modal);
        setLocationRelativeTo(rootPane);
        setVisible(true);
    }

    public void refresh() {
        getContentPane().revalidate();
        repaint();
    }
}
