// Stand-in for the host framework's com.uvc.ui.ErrorDialog (the host is not available).
package com.uvc.ui;

import java.awt.Component;
import javax.swing.JOptionPane;

public class ErrorDialog {
    public ErrorDialog(Component parent, String message, String detail, String title, int messageType) {
        System.err.println(title + ": " + message + " (" + detail + ")");
        JOptionPane.showMessageDialog(parent, message, title, messageType);
    }
}
