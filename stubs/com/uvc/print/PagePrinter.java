// Stand-in for the host framework's com.uvc.print.PagePrinter, which lays a PrintDocumentSource's sections out one
// below the other on pages with a header and a footer line, for the preview and java.awt.print (the host is not
// available). In the header and footer patterns {0} is the page number and {1} the heading in force on the page
// (the text of the last section heading); alignment 3 is right, 4 centred, others left; maxPages -1: no limit.
package com.uvc.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class PagePrinter implements Pageable, Printable {

    private static final double LINE = 14;
    private static final Font FONT = new Font("SansSerif", Font.PLAIN, 8);

    private final PrintDocumentSource source;
    private final MessageFormat header, footer;
    private final int headerAlignment, footerAlignment, maxPages;
    private final PageFormat format;
    private List<Page> pages;

    private static final class Page {
        String heading = "";
        final List<Object[]> parts = new ArrayList<>(); // {section, from, y, height}
    }

    public PagePrinter(PrintDocumentSource source, MessageFormat header, int headerAlignment, MessageFormat footer,
                       int footerAlignment, PageFormat format, int maxPages) {
        this.source = source;
        this.header = header;
        this.headerAlignment = headerAlignment;
        this.footer = footer;
        this.footerAlignment = footerAlignment;
        this.format = format;
        this.maxPages = maxPages;
    }

    private double top() {
        return header != null ? LINE : 0;
    }

    private double bodyHeight() {
        return format.getImageableHeight() - top() - (footer != null ? LINE : 0);
    }

    private List<Page> pages() {
        if (pages != null)
            return pages;
        pages = new ArrayList<>();
        pages.add(new Page());
        double[] y = {0};
        String heading = "";
        for (int index = 0; ; index++) {
            Printable section = source.getPrintable(index);
            if (section == null)
                break;
            if (y[0] > 0 && !source.hasPage(index, (int) (bodyHeight() - y[0])))
                newPage(y, heading);
            DocumentPane pane = source.getPageHeader(index, y[0] == 0);
            if (pane != null) {
                heading = pane.getText().trim();
                if (y[0] == 0)
                    pages.get(pages.size() - 1).heading = heading;
                place(new TextPrintable(pane, false), y, heading);
            }
            place(section, y, heading);
        }
        if (maxPages >= 0 && pages.size() > maxPages)
            pages = new ArrayList<>(pages.subList(0, Math.max(1, maxPages)));
        return pages;
    }

    private void newPage(double[] y, String heading) {
        Page page = new Page();
        page.heading = heading;
        pages.add(page);
        y[0] = 0;
    }

    // Puts a section below the content so far, going on to new pages at line ends where it can.
    private void place(Printable section, double[] y, String heading) {
        double width = format.getImageableWidth();
        double height;
        List<Double> breaks = new ArrayList<>();
        if (section instanceof TextPrintable) {
            height = ((TextPrintable) section).height(width);
            breaks = ((TextPrintable) section).lineBottoms(width);
        } else {
            height = measure(section, width);
        }
        double from = 0;
        while (height - from > 0.5) {
            double room = bodyHeight() - y[0];
            double cut = height - from <= room ? height : from + room;
            if (cut < height)
                for (double b : breaks)
                    if (b > from + 1 && b <= from + room)
                        cut = b;
            if (cut - from < 1 && y[0] > 0) {
                newPage(y, heading);
                continue;
            }
            pages.get(pages.size() - 1).parts.add(new Object[] {section, from, y[0], cut - from});
            y[0] += cut - from;
            from = cut;
            if (from < height - 0.5)
                newPage(y, heading);
        }
    }

    private static PageFormat strip(double width, double height) {
        Paper paper = new Paper();
        paper.setSize(width, height);
        paper.setImageableArea(0, 0, width, height);
        PageFormat strip = new PageFormat();
        strip.setPaper(paper);
        return strip;
    }

    // The height of what another Printable draws on one tall page: the lowest row it paints.
    private double measure(Printable section, double width) {
        int tall = (int) (bodyHeight() * 3);
        BufferedImage image = new BufferedImage((int) width, tall, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            if (section.print(g, strip(width, tall), 0) != PAGE_EXISTS)
                return 0;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            g.dispose();
        }
        for (int row = tall - 1; row >= 0; row--)
            for (int x = 0; x < image.getWidth(); x++)
                if ((image.getRGB(x, row) >>> 24) != 0)
                    return row + 1;
        return 0;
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
        Page page = pages().get(pageIndex);
        Graphics2D g = (Graphics2D) graphics;
        double x = format.getImageableX(), width = format.getImageableWidth();
        for (Object[] part : page.parts) {
            double from = (Double) part[1], y = (Double) part[2], height = (Double) part[3];
            Graphics2D body = (Graphics2D) g.create();
            body.translate(x, format.getImageableY() + top() + y);
            body.clip(new Rectangle2D.Double(0, 0, width, height));
            body.translate(0, -from);
            try {
                if (part[0] instanceof TextPrintable)
                    ((TextPrintable) part[0]).paint(body, width);
                else
                    ((Printable) part[0]).print(body, strip(width, bodyHeight() * 3), 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            } finally {
                body.dispose();
            }
        }
        Object[] arguments = {pageIndex + 1, page.heading};
        g.setFont(FONT);
        g.setColor(Color.darkGray);
        if (header != null)
            line(g, header.format(arguments), headerAlignment, format.getImageableY() + LINE - 4);
        if (footer != null)
            line(g, footer.format(arguments), footerAlignment, format.getImageableY() + format.getImageableHeight() - 2);
        return PAGE_EXISTS;
    }

    private void line(Graphics2D g, String text, int alignment, double baseline) {
        double free = format.getImageableWidth() - g.getFontMetrics().stringWidth(text);
        double x = format.getImageableX() + (alignment == 3 ? free : alignment == 4 ? free / 2 : 0);
        g.drawString(text, (float) x, (float) baseline);
    }
}
