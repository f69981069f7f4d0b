// Stand-in for the host's detail window, opened by UserContext.showWindowDetailPanel (the host is not available).
package com.uvc;

import com.uvc.services.WindowInterface;
import com.uvc.ui.support.FramePositionStore;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class DetailWindow extends JFrame implements WindowInterface {

    private final Component panel;

    public DetailWindow(Frame owner, Component panel, FramePositionStore positions) {
        this.panel = panel;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().add(panel, BorderLayout.CENTER);
        pack();
        if (!positions.register(this, this))
            setLocationRelativeTo(owner);
    }

    public Component getDetailPanel() {
        return panel;
    }

    public void activate() {
        setState(Frame.NORMAL);
        toFront();
        requestFocus();
    }

    public void doClose(boolean prompt) {
        if (prompt)
            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        else
            dispose();
    }

    // Fits the window to its panel (pack), with extraHeight pixels more for a part shown later.
    public void setupWindowLocation(boolean pack, int extraHeight) {
        if (pack)
            pack();
        setSize(getWidth(), getHeight() + extraHeight);
    }
}
