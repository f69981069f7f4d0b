// Stand-in for the host framework's com.uvc.ui.controls.LinkStyle (the host is not available).
// Look of a LinkButton: DEFAULT uses the look-and-feel's text colour, LINK is blue like a web link.
package com.uvc.ui.controls;

public enum LinkStyle {
    DEFAULT, LINK
}
