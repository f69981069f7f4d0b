// Stand-in for the host's print and preference dialogs (UserContext.showPrintDialog/showPreferenceDialog): the
// given panels in tabs; Print prints the shown report, OK applies every opened page (the host is not available).
package com.uvc;

import com.uvc.module.PluggablePanelInterface;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PanelDialog extends JDialog {

    private final PluggablePanelInterface[] panels;
    private final boolean[] opened;
    private final JTabbedPane tabs = new JTabbedPane();
    private boolean modified;

    public PanelDialog(Frame owner, PluggablePanelInterface[] panels, boolean printing) {
        super(owner, printing ? "Print" : "Preferences", true);
        this.panels = panels;
        this.opened = new boolean[panels.length];
        for (PluggablePanelInterface panel : panels)
            if (panel != null)
                tabs.addTab(panel.getTitle(), panel.getPanel());
        tabs.addChangeListener(e -> openSelected());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton(printing ? "Print" : "OK");
        ok.addActionListener(e -> {
            if (printing ? print() : apply())
                dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        openSelected();
        pack();
        setLocationRelativeTo(owner);
    }

    public boolean isModified() {
        return modified;
    }

    private PluggablePanelInterface selected() {
        for (PluggablePanelInterface panel : panels)
            if (panel != null && panel.getPanel() == tabs.getSelectedComponent())
                return panel;
        return null;
    }

    private void openSelected() {
        for (int i = 0; i < panels.length; i++)
            if (panels[i] != null && panels[i].getPanel() == tabs.getSelectedComponent()) {
                if (!opened[i]) {
                    opened[i] = true;
                    panels[i].initialize(this, tabs);
                    pack();
                }
                panels[i].componentShown();
            }
    }

    // A report panel takes its settings with doOk(false) and prints with doOk(true).
    private boolean print() {
        PluggablePanelInterface panel = selected();
        return panel == null || (panel.doOk(false) && panel.doOk(true));
    }

    private boolean apply() {
        for (int i = 0; i < panels.length; i++)
            if (opened[i]) {
                if (!panels[i].doOk(true))
                    return false;
                modified |= panels[i].isModified(1);
            }
        return true;
    }
}
