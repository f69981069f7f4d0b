// Stand-in for the host framework's com.uvc.ui.dialog.ManagedDialog (the host is not available).
// A named dialog around a panel; onShown runs when it is shown, close closes it.
package com.uvc.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class ManagedDialog extends JDialog {
    public ManagedDialog(Frame owner, boolean modal, JPanel panel, String title, String name,
            WindowDescription description) {
        super(owner, title, modal);
        setName(name);
        getContentPane().add(panel, BorderLayout.CENTER);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                onShown();
            }
        });
    }

    public void onShown() {
    }

    public void close() {
        dispose();
    }
}
