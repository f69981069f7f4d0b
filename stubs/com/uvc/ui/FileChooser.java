// Stand-in for the host framework's com.uvc.ui.FileChooser (the host is not available).
package com.uvc.ui;

import java.awt.Component;
import java.awt.event.ActionListener;
import javax.swing.JFileChooser;
import javax.swing.JRootPane;
import javax.swing.JTextField;

public class FileChooser extends JFileChooser {
    public static FileChooser getInstance(Component parent, boolean flag) {
        return new FileChooser();
    }

    public static ActionListener getTextFieldBrowseListener(JTextField field) {
        return e -> {
            if (APPROVE_SELECTION.equals(e.getActionCommand()))
                field.setText(((JFileChooser) e.getSource()).getSelectedFile().getPath());
        };
    }

    public void showUVCSaveDialog(JRootPane parent, boolean flag) {
        showSaveDialog(parent);
    }
}
