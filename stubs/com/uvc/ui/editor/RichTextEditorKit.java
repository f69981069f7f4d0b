// Stand-in for the host framework's com.uvc.ui.editor.RichTextEditorKit (the host is not available).
// The HTML editor kit of the notes editor, with its own style sheet for the font size.
package com.uvc.ui.editor;

import java.awt.Component;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class RichTextEditorKit extends HTMLEditorKit {
    private final StyleSheet styles = new StyleSheet();
    public Object scrollState;

    public RichTextEditorKit() {
        styles.addStyleSheet(super.getStyleSheet());
    }

    // The host loads linked content in the background with these; this stand-in shows the notes as they are.
    public void init(Object spellCheck, Component owner, Object threadPool, boolean readOnly, boolean sandboxed) {
    }

    public void setFontSize(float size) {
        styles.addRule("body { font-size: " + Math.round(size) + "pt }");
    }

    @Override
    public StyleSheet getStyleSheet() {
        return styles;
    }
}
