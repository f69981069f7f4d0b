// Stand-in for the host framework's com.uvc.ui.WizardCallback (the host is not available).
package com.uvc.ui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class WizardCallback extends JDialog {
    private boolean confirmed;
    private Runnable onClose;

    public WizardCallback(Frame owner, boolean modal) {
        super(owner, modal);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeDialog();
            }
        });
    }

    public void finishLayout(boolean pack) {
        if (pack)
            pack();
    }

    public void commitEdits(boolean all) {
        Component c = getFocusOwner();
        if (c instanceof JFormattedTextField) {
            try {
                ((JFormattedTextField) c).commitEdit();
            } catch (ParseException e) {
                // the field keeps its last valid value
            }
        }
        JTable table = (JTable) SwingUtilities.getAncestorOfClass(JTable.class, c);
        if (table != null && table.isEditing())
            table.getCellEditor().stopCellEditing();
    }

    public boolean confirm() {
        setCompleted(true);
        closeDialog();
        return true;
    }

    public void setCompleted(boolean completed) {
        confirmed = completed;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void closeDialog() {
        setVisible(false);
        dispose();
        if (onClose != null)
            onClose.run();
    }

    public void showDialog(JRootPane parent, boolean flag) {
        showDialog(parent, null, flag);
    }

    public void showDialog(JRootPane parent, Runnable onClose, boolean flag) {
        this.onClose = onClose;
        setLocationRelativeTo(parent);
        setVisible(true);
    }
}
