// Stand-in for the host framework's com.uvc.ui.button.ButtonStyle (the host is not available).
// The look of an IconButton: LINK draws it like a link.
package com.uvc.ui.button;

public enum ButtonStyle {
    LINK
}
