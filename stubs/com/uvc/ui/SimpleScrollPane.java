// Stand-in for the host framework's com.uvc.ui.SimpleScrollPane (the host is not available).
package com.uvc.ui;

import javax.swing.JScrollPane;

public class SimpleScrollPane extends JScrollPane {
}
