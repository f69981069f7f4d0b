// Stand-in for the host framework's com.uvc.ui.SimpleTextArea (the host is not available).
package com.uvc.ui;

import javax.swing.JTextArea;

public class SimpleTextArea extends JTextArea {
}
