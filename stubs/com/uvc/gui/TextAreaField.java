// Stand-in for the host framework's com.uvc.gui.TextAreaField (the host is not available).
package com.uvc.gui;

import javax.swing.JTextArea;

public class TextAreaField extends JTextArea {
}
