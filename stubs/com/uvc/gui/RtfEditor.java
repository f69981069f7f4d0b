// Stand-in for the host framework's com.uvc.gui.RtfEditor (the host is not available).
package com.uvc.gui;

import javax.swing.JEditorPane;

public class RtfEditor extends JEditorPane {
    public void setRtfText(String text) {
        setContentType(text.contains("\\rtf") ? "text/rtf" : "text/plain");
        setText(text);
    }
}
