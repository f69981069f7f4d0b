// Stand-in for the host framework's com.uvc.print.TextPrintable, which prints a DocumentPane's text over pages
// (the host is not available). opaque: the pane's background is printed too.
package com.uvc.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Utilities;

public class TextPrintable implements Printable {

    private final DocumentPane pane;
    private final boolean opaque;

    public TextPrintable(DocumentPane pane, boolean opaque) {
        this.pane = pane;
        this.opaque = opaque;
    }

    // The height of the text laid out at the given width.
    double height(double width) {
        pane.setSize((int) width, Short.MAX_VALUE);
        int height = pane.getPreferredSize().height;
        pane.setSize((int) width, height);
        return height;
    }

    // The bottoms of the text's lines at the given width: where a page may end.
    List<Double> lineBottoms(double width) {
        height(width);
        List<Double> bottoms = new ArrayList<>();
        try {
            for (int offset = 0; offset < pane.getDocument().getLength(); offset = Utilities.getRowEnd(pane, offset) + 1) {
                Rectangle2D row = pane.modelToView2D(offset);
                if (row == null)
                    break;
                bottoms.add(row.getMaxY());
            }
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
        return bottoms;
    }

    void paint(Graphics2D g, double width) {
        height(width);
        pane.setOpaque(opaque);
        pane.print(g);
    }

    public int print(Graphics graphics, PageFormat format, int pageIndex) {
        double pageHeight = format.getImageableHeight();
        if (pageIndex * pageHeight >= height(format.getImageableWidth()))
            return NO_SUCH_PAGE;
        Graphics2D g = (Graphics2D) graphics.create();
        g.translate(format.getImageableX(), format.getImageableY());
        g.clip(new Rectangle2D.Double(0, 0, format.getImageableWidth(), pageHeight));
        g.translate(0, -pageIndex * pageHeight);
        paint(g, format.getImageableWidth());
        g.dispose();
        return PAGE_EXISTS;
    }
}
