// Stand-in for the host framework's com.uvc.ui.RichTextEditor (the host is not available).
package com.uvc.ui;

import com.uvc.core.AbstractApplication;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import javax.swing.JEditorPane;
import javax.swing.text.EditorKit;

public class RichTextEditor extends JEditorPane {
    private String savedText = "";
    private boolean modified;

    public void setFont(Font font, Font htmlFont) {
        setFont(font);
        putClientProperty(HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
    }

    // Spell checking, the application context and the parent windows serve host dialogs
    // that are not available here.
    public void setSpellCheck(Object spellCheck) {
    }

    public void setApplicationContext(AbstractApplication context) {
    }

    public void setParents(Frame frame, Component glassPaneParent) {
    }

    public void load(String text, Object options, EditorKit kit) {
        if (getEditorKit() != kit)
            setEditorKit(kit);
        setText(text == null ? "" : text);
        setModified(false);
    }

    public void setModified(boolean modified) {
        this.modified = modified;
        if (!modified)
            savedText = getText();
    }

    public boolean isModified() {
        return modified || !getText().equals(savedText);
    }

    public String getText(int limit) {
        String text = getText();
        return text.length() > limit ? text.substring(0, limit) : text;
    }

    // The host's editor takes its editing keystrokes only while active and shows itself only while shown.
    public void setActive(boolean active) {
        setFocusable(active);
    }

    public void setShown(boolean shown) {
        setVisible(shown);
    }
}
