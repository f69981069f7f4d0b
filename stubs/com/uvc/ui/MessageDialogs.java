// Stand-in for the host framework's com.uvc.ui.MessageDialogs (the host is not available).
package com.uvc.ui;

import com.uvc.ui.window.Refreshable;
import java.awt.Component;
import java.awt.Frame;
import javax.swing.JOptionPane;

public class MessageDialogs {
    public static Frame getFrameForComponent(Component component) {
        return JOptionPane.getFrameForComponent(component);
    }

    public static void showMessage(Component parent, String message, String title, int messageType, boolean flag) {
        JOptionPane.showMessageDialog(parent, message, title, messageType);
    }

    public static void showConfirm(Component parent, String message, String title, int optionType, int messageType,
            int action, DialogListener listener, boolean flag) {
        listener.handleAction(action, JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType));
    }

    public static void showConfirm(Component parent, String message, String title, int optionType, int messageType,
            int mode, ActionHandler handler, boolean flag) {
        handler.runAsync(mode, JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType));
    }

    public static Component findHost(Component component) {
        for (Component c = component; c != null; c = c.getParent())
            if (c instanceof Refreshable)
                return c;
        return null;
    }
}
