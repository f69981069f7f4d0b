// Stand-in for the host framework's com.uvc.ui.BusyIndicator (the host is not available).
package com.uvc.ui;

import java.awt.Cursor;
import java.awt.Frame;
import javax.swing.JComponent;

public class BusyIndicator {
    public static JComponent create(Frame frame, boolean opaque) {
        JComponent overlay = BusyOverlays.create(OverlayType.SPINNER, opaque);
        overlay.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        return overlay;
    }
}
