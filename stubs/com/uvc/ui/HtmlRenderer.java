// Stand-in for the host framework's com.uvc.ui.HtmlRenderer (the host is not available).
package com.uvc.ui;

import java.awt.Graphics2D;
import java.awt.print.Printable;
import javax.swing.JEditorPane;
import javax.swing.text.EditorKit;

public class HtmlRenderer extends JEditorPane {
    public HtmlRenderer() {
        setContentType("text/html");
    }

    public String getHtml(boolean flag) {
        return getText();
    }

    public Printable render(EditorKit kit, String html, boolean flag) {
        if (kit != null)
            setEditorKit(kit);
        setText(html);
        return (g, format, page) -> {
            int width = (int) format.getImageableWidth();
            int pageHeight = (int) format.getImageableHeight();
            setSize(width, 1);
            setSize(width, getPreferredSize().height);
            if (page * pageHeight >= getHeight())
                return Printable.NO_SUCH_PAGE;
            Graphics2D g2 = (Graphics2D) g.create();
            g2.translate(format.getImageableX(), format.getImageableY());
            g2.clipRect(0, 0, width, pageHeight);
            g2.translate(0, -page * pageHeight);
            print(g2);
            g2.dispose();
            return Printable.PAGE_EXISTS;
        };
    }
}
