// Stand-in for the host framework's com.uvc.ui.OverlayFactory (the host is not available).
package com.uvc.ui;

import javax.swing.JComponent;

public class OverlayFactory {
    public static JComponent createOverlay(Spinner position, boolean opaque) {
        return BusyOverlays.create(OverlayType.SPINNER, opaque);
    }
}
