// Stand-in for JClass PageLayout's com.klg.jclass.page.JCFrame, an area that text and tables are printed into: the
// flow's body or a table cell (JClass is not available). Content is kept and laid out line by line when pages are made.
package com.klg.jclass.page;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.ImageIcon;

public class JCFrame {

    private static final int TEXT = 0, LINE = 1, TAB = 2, ICON = 3, TABLE = 4, PARAGRAPH = 5, PAGE = 6;

    final JCDocument document;
    final List<Object[]> items = new ArrayList<>();
    double width;
    Color background;
    JCUnit.Margins margins;

    JCFrame(JCDocument document, double width) {
        this.document = document;
        this.width = width;
    }

    void add(int kind, JCTextStyle style, Object value) {
        items.add(new Object[] {kind, style, value});
        if (this == document.body)
            document.changed();
    }

    public void print(JCTextStyle style, String text) {
        if (text != null)
            add(TEXT, style, text);
    }

    public void print(JCPageTable table) {
        add(TABLE, null, table);
    }

    public void newLine(JCTextStyle style) {
        add(LINE, style, null);
    }

    public void tab(JCTextStyle style) {
        add(TAB, style, null);
    }

    void newParagraph(JCTextStyle style) {
        add(PARAGRAPH, style, null);
    }

    void newPage() {
        add(PAGE, null, null);
    }

    public void embedIcon(JCTextStyle style, ImageIcon icon, JCUnit.Dimension size) {
        add(ICON, style, new Object[] {icon, size});
    }

    public JCUnit.Measure getColumnWidth() {
        return new JCUnit.Measure(JCUnit.POINTS, this == document.body ? document.bodyWidth() : width);
    }

    public void setColor(Color color) {
        background = color;
    }

    public void setMargins(JCUnit.Margins margins) {
        this.margins = margins;
    }

    // Lays the content out at the given width.
    Box layout(double width) {
        this.width = width;
        Layout layout = new Layout(width);
        for (Object[] item : items) {
            JCTextStyle style = (JCTextStyle) item[1];
            switch ((Integer) item[0]) {
                case TEXT:
                    String[] parts = ((String) item[2]).split("\n", -1);
                    for (int i = 0; i < parts.length; i++) {
                        if (i > 0)
                            layout.endLine(style, false);
                        layout.text(style, parts[i]);
                    }
                    break;
                case LINE:
                    layout.endLine(style, false);
                    break;
                case TAB:
                    layout.tab(style);
                    break;
                case ICON:
                    Object[] icon = (Object[]) item[2];
                    JCUnit.Dimension size = (JCUnit.Dimension) icon[1];
                    layout.place(style, icon[0], size.width, size.height, 0);
                    break;
                case TABLE:
                    layout.finishLine();
                    layout.block(((JCPageTable) item[2]).layout(width));
                    break;
                case PARAGRAPH:
                    layout.finishLine();
                    layout.y += style.metrics().getHeight() / 2.0;
                    break;
                default:
                    layout.finishLine();
                    layout.box.breaks.add(layout.y);
            }
        }
        layout.finishLine();
        layout.box.height = layout.y;
        return layout.box;
    }

    // Laid-out content: drawing operations, the spans of text lines that a page break must not cut, forced breaks.
    static final class Box {
        double height;
        final List<Consumer<Graphics2D>> ops = new ArrayList<>();
        final List<double[]> keep = new ArrayList<>();
        final List<Double> breaks = new ArrayList<>();

        void paint(Graphics2D g) {
            for (Consumer<Graphics2D> op : ops)
                op.accept(g);
        }

        void add(Box inner, double x, double y) {
            ops.add(g -> {
                g.translate(x, y);
                inner.paint(g);
                g.translate(-x, -y);
            });
            for (double[] span : inner.keep)
                keep.add(new double[] {span[0] + y, span[1] + y});
            for (double b : inner.breaks)
                breaks.add(b + y);
        }
    }

    private static final class Layout {
        final Box box = new Box();
        final double width;
        final List<Object[]> fragments = new ArrayList<>();
        double x, indent, ascent, descent, rightPos, y;
        int rightStart = -1;
        boolean tabbed;

        Layout(double width) {
            this.width = width;
        }

        void text(JCTextStyle style, String text) {
            FontMetrics fm = style.metrics();
            for (String word : text.split("(?<= )")) {
                if (word.isEmpty())
                    continue;
                if (x + fm.stringWidth(word.trim()) > width && x > indent + 0.01 && rightStart < 0)
                    endLine(null, true);
                place(style, word, fm.stringWidth(word), fm.getAscent(), fm.getDescent() + fm.getLeading());
            }
        }

        void place(JCTextStyle style, Object content, double w, double a, double d) {
            fragments.add(new Object[] {x, style, content, w, a});
            x += w;
            ascent = Math.max(ascent, a);
            descent = Math.max(descent, d);
        }

        void closeRight() {
            if (rightStart < 0)
                return;
            double shift = rightPos - x;
            for (int i = rightStart; i < fragments.size(); i++)
                fragments.get(i)[0] = (Double) fragments.get(i)[0] + shift;
            x = rightPos;
            rightStart = -1;
        }

        void tab(JCTextStyle style) {
            closeRight();
            double[] tab = style.nextTab(x);
            tabbed = true;
            if (tab[0] == 2) {
                rightStart = fragments.size();
                rightPos = tab[1];
            } else {
                x = tab[1];
                indent = x;
            }
        }

        void finishLine() {
            if (!fragments.isEmpty() || x > 0)
                endLine(null, false);
        }

        void block(Box inner) {
            box.add(inner, 0, y);
            y += inner.height;
        }

        void endLine(JCTextStyle style, boolean wrap) {
            closeRight();
            if (style != null && fragments.isEmpty()) {
                FontMetrics fm = style.metrics();
                ascent = Math.max(ascent, fm.getAscent());
                descent = Math.max(descent, fm.getDescent() + fm.getLeading());
            }
            double shift = 0;
            if (!tabbed && !fragments.isEmpty()) {
                int alignment = ((JCTextStyle) fragments.get(0)[1]).alignment();
                shift = alignment == 3 ? width - x : alignment == 4 ? (width - x) / 2 : 0;
            }
            double base = y + ascent;
            for (Object[] fragment : fragments)
                draw(fragment, (Double) fragment[0] + shift, base);
            box.keep.add(new double[] {y, base + descent});
            y = base + descent;
            fragments.clear();
            x = wrap ? indent : 0;
            indent = x;
            ascent = descent = 0;
            tabbed = wrap && tabbed;
        }

        private void draw(Object[] fragment, double fx, double base) {
            JCTextStyle style = (JCTextStyle) fragment[1];
            double w = (Double) fragment[3];
            if (fragment[2] instanceof ImageIcon) {
                ImageIcon icon = (ImageIcon) fragment[2];
                double h = (Double) fragment[4];
                box.ops.add(g -> g.drawImage(icon.getImage(), (int) fx, (int) (base - h), (int) w, (int) h, null));
                return;
            }
            String text = (String) fragment[2];
            box.ops.add(g -> {
                g.setFont(style.font());
                g.setColor(style.color());
                g.drawString(text, (float) fx, (float) base);
                if (style.underlined())
                    g.draw(new Line2D.Double(fx, base + 1, fx + w, base + 1));
            });
        }
    }
}
