// Stand-in for JClass PageLayout's com.klg.jclass.page.JCTableStyle, a table's look (JClass is not available).
package com.klg.jclass.page;

import java.awt.Color;

public class JCTableStyle {

    // Ruled cells with a grey header.
    public static final JCTableStyle STYLE_1 = new JCTableStyle(JCDrawStyle.LINE, new Color(225, 225, 225));

    final JCDrawStyle border;
    final Color headerColor;

    private JCTableStyle(JCDrawStyle border, Color headerColor) {
        this.border = border;
        this.headerColor = headerColor;
    }
}
