// Stand-in for the host framework's com.uvc.ui.DropHelper (the host is not available).
package com.uvc.ui;

import java.awt.dnd.DropTargetDropEvent;

public class DropHelper {
    public static void rejectDrop(DropTargetDropEvent event) {
        event.rejectDrop();
    }
}
