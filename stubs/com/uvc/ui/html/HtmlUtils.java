// Stand-in for the host framework's com.uvc.ui.html.HtmlUtils (the host is not available).
package com.uvc.ui.html;

import java.io.StringReader;

import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class HtmlUtils {
    // Index of the first start tag (or, with closing, end tag) of one of the tags at or after start; -1 if none.
    // The fourth argument of the host is not used by this stand-in.
    public static int findTag(String html, int start, boolean closing, boolean unused, HTML.Tag[] tags) {
        String lower = html.toLowerCase();
        int found = -1;
        for (HTML.Tag tag : tags) {
            String open = (closing ? "</" : "<") + tag.toString();
            for (int i = lower.indexOf(open, start); i >= 0; i = lower.indexOf(open, i + 1)) {
                int end = i + open.length();
                if (end == lower.length() || !Character.isLetterOrDigit(lower.charAt(end))) {
                    if (found < 0 || i < found)
                        found = i;
                    break;
                }
            }
        }
        return found;
    }

    // The text of an HTML document, without its markup.
    public static String toText(String html, boolean trim) {
        try {
            HTMLDocument doc = new HTMLDocument();
            new HTMLEditorKit().read(new StringReader(html), doc, 0);
            String text = doc.getText(0, doc.getLength());
            return trim ? text.trim() : text;
        } catch (Exception e) {
            return html;
        }
    }
}
