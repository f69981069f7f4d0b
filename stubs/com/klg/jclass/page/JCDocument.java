// Stand-in for JClass PageLayout's com.klg.jclass.page.JCDocument, the document that flows are poured into; it
// breaks the laid-out body into pages and prints them through java.awt.print (JClass is not available).
package com.klg.jclass.page;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

public class JCDocument implements Pageable, Printable {

    private static final double LINE = 14;

    final JCFrame body = new JCFrame(this, 0);
    PageFormat format = new PageFormat();
    String header, footer;
    Font font;
    Color color;
    private int firstPage = 1;
    private List<JCPage> pages;

    // header (left) and footer (centred) lines: patterns with {0} for the page number, or null for none; null font
    // and colour: the defaults.
    public void setup(PageFormat format, String header, String footer, Font font, Color color, int firstPage) {
        this.format = format;
        this.header = header;
        this.footer = footer;
        this.font = font;
        this.color = color;
        this.firstPage = firstPage;
        pages = null;
    }

    void changed() {
        pages = null;
    }

    double bodyTop() {
        return header != null ? LINE : 0;
    }

    double bodyWidth() {
        return format.getImageableWidth();
    }

    private List<JCPage> pages() {
        if (pages != null)
            return pages;
        pages = new ArrayList<>();
        JCFrame.Box galley = body.layout(bodyWidth());
        double pageHeight = format.getImageableHeight() - bodyTop() - (footer != null ? LINE : 0);
        double start = 0;
        do {
            double end = Math.min(start + pageHeight, galley.height);
            boolean forced = false;
            for (double b : galley.breaks)
                if (b > start + 0.5 && b <= end) {
                    end = b;
                    forced = true;
                    break;
                }
            if (!forced && end < galley.height)
                end = cleanBreak(galley, start, end);
            pages.add(new JCPage(this, galley, firstPage + pages.size(), start, end));
            start = end;
        } while (start < galley.height - 0.5);
        return pages;
    }

    // The last y in (start, end] that cuts no text line; end itself if there is none.
    private static double cleanBreak(JCFrame.Box galley, double start, double end) {
        List<Double> candidates = new ArrayList<>();
        candidates.add(end);
        for (double[] span : galley.keep)
            if (span[0] > start + 1 && span[0] < end)
                candidates.add(span[0]);
        candidates.sort(null);
        for (int i = candidates.size() - 1; i >= 0; i--) {
            double y = candidates.get(i);
            boolean clean = true;
            for (double[] span : galley.keep)
                if (span[0] < y - 0.01 && span[1] > y + 0.01) {
                    clean = false;
                    break;
                }
            if (clean)
                return y;
        }
        return end;
    }

    public int getNumberOfPages() {
        return pages().size();
    }

    public PageFormat getPageFormat(int pageIndex) {
        return format;
    }

    public Printable getPrintable(int pageIndex) {
        return this;
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        if (pageIndex >= pages().size())
            return NO_SUCH_PAGE;
        pages().get(pageIndex).paint((Graphics2D) graphics);
        return PAGE_EXISTS;
    }
}
