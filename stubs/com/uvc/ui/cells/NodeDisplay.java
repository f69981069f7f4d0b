// Stand-in for the host framework's com.uvc.ui.cells.NodeDisplay (the host is not available).
// How a cell or group row is decorated: the icon drawn before its text.
package com.uvc.ui.cells;

import javax.swing.Icon;

public class NodeDisplay {
    public Icon icon;

    public NodeDisplay(Object key, Icon icon) {
        this.icon = icon;
    }

    // The host's colour, font and style arguments are not used by this stand-in.
    public NodeDisplay(Object foreground, Object background, Icon icon, Object font, boolean opaque, boolean enabled) {
        this.icon = icon;
    }
}
