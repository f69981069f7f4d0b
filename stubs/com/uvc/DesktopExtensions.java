// Stand-in for the host's desktop extensions, returned by AbstractApplication.getDesktopExtensions() (the host is not available).
package com.uvc;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class DesktopExtensions {

    private final Frame mainFrame;

    public DesktopExtensions(Frame mainFrame) {
        this.mainFrame = mainFrame;
    }

    public Frame getActiveFrame() {
        for (Frame frame : Frame.getFrames())
            if (frame.isActive())
                return frame;
        return mainFrame;
    }

    // The root pane whose glass pane covers the component's window (the main window's when it has none).
    public JRootPane getGlassPaneParent(Component component) {
        JRootPane rootPane = component == null ? null : SwingUtilities.getRootPane(component);
        if (rootPane == null && mainFrame instanceof JFrame)
            rootPane = ((JFrame) mainFrame).getRootPane();
        return rootPane;
    }
}
