// Stand-in for the host framework's com.uvc.ui.dialog.WindowDescription (the host is not available).
// The host's description of a managed window; the module only passes it on.
package com.uvc.ui.dialog;

public class WindowDescription {
}
