// Stand-in for the host framework's com.uvc.ui.NoteTextPane (the host is not available).
package com.uvc.ui;

import javax.swing.JTextPane;

public class NoteTextPane extends JTextPane {
}
