// Stand-in for the host framework's com.uvc.ui.html.UvcEditorKit (the host is not available).
// The editor kit for the host's HTML notes.
package com.uvc.ui.html;

import javax.swing.text.html.HTMLEditorKit;

public class UvcEditorKit extends HTMLEditorKit {
}
