// Stand-in for the host framework's com.uvc.ui.MarkupConverter (the host is not available).
package com.uvc.ui;

import java.io.StringReader;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.EditorKit;
import javax.swing.text.rtf.RTFEditorKit;

public class MarkupConverter {
    public static String rtfToHtml(String rtf, EditorKit kit) {
        DefaultStyledDocument document = new DefaultStyledDocument();
        try {
            new RTFEditorKit().read(new StringReader(rtf), document, 0);
            return convert(document.getText(0, document.getLength()), null, true);
        } catch (Exception e) {
            return convert(rtf, null, true);
        }
    }

    public static String convert(String text, Object options, boolean wrap) {
        String html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
        return wrap ? "<html><body>" + html + "</body></html>" : html;
    }
}
