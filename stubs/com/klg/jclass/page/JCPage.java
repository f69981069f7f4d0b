// Stand-in for JClass PageLayout's com.klg.jclass.page.JCPage, one laid-out page of a document (JClass is not available).
package com.klg.jclass.page;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.text.MessageFormat;

public class JCPage {

    private final JCDocument document;
    private final JCFrame.Box galley;
    private final int number;
    private final double start, end;

    JCPage(JCDocument document, JCFrame.Box galley, int number, double start, double end) {
        this.document = document;
        this.galley = galley;
        this.number = number;
        this.start = start;
        this.end = end;
    }

    // Draws the page's part of the body, then the header and footer lines.
    void paint(Graphics2D g) {
        PageFormat format = document.format;
        Graphics2D body = (Graphics2D) g.create();
        body.translate(format.getImageableX(), format.getImageableY() + document.bodyTop());
        body.clip(new Rectangle2D.Double(0, 0, format.getImageableWidth(), end - start));
        body.translate(0, -start);
        galley.paint(body);
        body.dispose();
        g.setFont(document.font != null ? document.font : new Font("SansSerif", Font.PLAIN, 8));
        g.setColor(document.color != null ? document.color : Color.darkGray);
        if (document.header != null)
            g.drawString(MessageFormat.format(document.header, number), (float) format.getImageableX(),
                    (float) format.getImageableY() + 10);
        if (document.footer != null) {
            String text = MessageFormat.format(document.footer, number);
            double x = format.getImageableX() + (format.getImageableWidth() - g.getFontMetrics().stringWidth(text)) / 2;
            g.drawString(text, (float) x, (float) (format.getImageableY() + format.getImageableHeight() - 2));
        }
    }
}
