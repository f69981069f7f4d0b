// Stand-in for the host's print and preference dialogs (UserContext.showPrintDialog/showPreferenceDialog): the
// given panels in tabs; Print Preview shows the shown report's pages, Print prints it, OK applies every opened page
// (the host is not available).
package com.uvc;

import com.uvc.module.PluggablePanelInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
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
        if (printing) {
            JButton preview = new JButton("Print Preview");
            preview.addActionListener(e -> preview());
            buttons.add(preview);
        }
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

    // The shown report's pages, each drawn on a sheet, in a dialog of their own.
    void preview() {
        PluggablePanelInterface panel = selected();
        Pageable pages = panel != null && panel.doOk(false) ? panel.getPrintPages() : null;
        if (pages == null)
            return;
        JPanel sheets = new JPanel();
        sheets.setLayout(new BoxLayout(sheets, BoxLayout.Y_AXIS));
        try {
            for (int i = 0; i < pages.getNumberOfPages(); i++) {
                PageFormat format = pages.getPageFormat(i);
                BufferedImage image = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.white);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                pages.getPrintable(i).print(g, format, i);
                g.dispose();
                JLabel sheet = new JLabel(new ImageIcon(image));
                sheet.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8),
                        BorderFactory.createLineBorder(Color.gray)));
                sheets.add(sheet);
            }
        } catch (PrinterException e) {
            throw new IllegalStateException(e);
        }
        JDialog dialog = new JDialog(this, panel.getTitle(), true);
        JScrollPane scrollPane = new JScrollPane(sheets);
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        dialog.getContentPane().add(scrollPane);
        JButton close = new JButton("Close");
        close.addActionListener(e -> dialog.dispose());
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bar.add(close);
        dialog.getContentPane().add(bar, BorderLayout.SOUTH);
        dialog.setSize(700, 800);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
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
