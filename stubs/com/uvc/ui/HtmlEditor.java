// Stand-in for the host framework's com.uvc.ui.HtmlEditor (the host is not available).
package com.uvc.ui;

import javax.swing.JEditorPane;

public class HtmlEditor extends JEditorPane {
    public HtmlEditor() {
        setContentType("text/html");
    }

    public void setHtml(String html) {
        setText(html);
    }
}
