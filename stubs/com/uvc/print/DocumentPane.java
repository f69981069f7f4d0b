// Stand-in for the host framework's com.uvc.print.DocumentPane, a styled text pane that a report section is written
// into before it is printed (the host is not available).
package com.uvc.print;

import javax.swing.JTextPane;

public class DocumentPane extends JTextPane {
}
