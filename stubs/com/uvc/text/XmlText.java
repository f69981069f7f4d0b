// Stand-in for the host framework's com.uvc.text.XmlText (the host is not available).
package com.uvc.text;

public class XmlText {
    public static class Encoder {
        public static String escape(String text) {
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("'", "&apos;");
        }
    }
}
