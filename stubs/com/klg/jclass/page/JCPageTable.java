// Stand-in for JClass PageLayout's com.klg.jclass.page.JCPageTable, a table of cell frames with column widths,
// optional header rows and borders (JClass is not available). A table wider than its frame is narrowed to fit it.
package com.klg.jclass.page;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JCPageTable {

    private final JCDocument document;
    private final int columns;
    private final double[] widths;
    private final JCTableStyle style;
    private final List<JCFrame[]> rows = new ArrayList<>();
    private final Map<Integer, Integer> spans = new HashMap<>();
    private JCPageTable headers;
    private JCDrawStyle allBorders, columnBorder, headerBorder, bottomBorder;
    private double topMargin = 1, leftMargin = 2, rightMargin = 2;

    public JCPageTable(JCDocument document, List<JCUnit.Measure> widths) {
        this(document, widths, null);
    }

    public JCPageTable(JCDocument document, List<JCUnit.Measure> widths, JCTableStyle style) {
        this.document = document;
        this.columns = widths.size();
        this.widths = new double[columns];
        for (int i = 0; i < columns; i++)
            this.widths[i] = widths.get(i).points;
        this.style = style;
        if (style != null)
            allBorders = style.border;
    }

    public JCPageTable(JCDocument document, int numColumns) {
        this.document = document;
        this.columns = numColumns;
        this.widths = null;
        this.style = null;
    }

    private JCPageTable(JCPageTable table) {
        document = table.document;
        columns = table.columns;
        widths = table.widths;
        style = null;
        topMargin = table.topMargin;
        leftMargin = table.leftMargin;
        rightMargin = table.rightMargin;
    }

    public JCPageTable createHeaders() {
        headers = new JCPageTable(this);
        return headers;
    }

    public JCFrame getCellFrame(int row, int col) {
        while (rows.size() <= row)
            rows.add(new JCFrame[columns]);
        JCFrame[] cells = rows.get(row);
        if (cells[col] == null)
            cells[col] = new JCFrame(document, (widths != null ? widths[col] : document.bodyWidth() / columns)
                    - leftMargin - rightMargin);
        return cells[col];
    }

    public void setAllBorders(JCDrawStyle drawStyle) {
        allBorders = drawStyle;
    }

    public void setColumnBorder(JCDrawStyle drawStyle) {
        columnBorder = drawStyle;
    }

    public void setHeaderBorder(JCDrawStyle drawStyle) {
        headerBorder = drawStyle;
    }

    public void setBottomBorder(JCDrawStyle drawStyle) {
        bottomBorder = drawStyle;
    }

    public void setDefaultTopMargin(JCUnit.Measure margin) {
        topMargin = margin.points;
    }

    public void setDefaultLeftMargin(JCUnit.Measure margin) {
        leftMargin = margin.points;
    }

    public void setDefaultRightMargin(JCUnit.Measure margin) {
        rightMargin = margin.points;
    }

    // Joins nCols cells of a row into one (cells span one row here).
    public void spanCells(int row, int col, int nRows, int nCols) {
        spans.put(row * columns + col, nCols);
    }

    JCFrame.Box layout(double available) {
        double[] w = new double[columns];
        double total = 0;
        for (int i = 0; i < columns; i++)
            total += w[i] = widths != null ? widths[i] : available / columns;
        double scale = total > available ? available / total : 1;
        double[] x = new double[columns + 1];
        for (int i = 0; i < columns; i++)
            x[i + 1] = x[i] + w[i] * scale;
        JCFrame.Box box = new JCFrame.Box();
        List<Double> lines = new ArrayList<>();
        lines.add(0.0);
        double headerBottom = headers != null ? headers.layoutRows(box, x, 0, lines, style) : -1;
        double bottom = layoutRows(box, x, Math.max(headerBottom, 0), lines, null);
        box.height = bottom;
        box.ops.add(g -> {
            if (allBorders != null) {
                for (double y : lines)
                    allBorders.draw(g, 0, y, x[columns], y);
                for (double xi : x)
                    allBorders.draw(g, xi, 0, xi, bottom);
            }
            if (columnBorder != null)
                for (int i = 1; i < columns; i++)
                    columnBorder.draw(g, x[i], 0, x[i], bottom);
            if (headerBorder != null && headerBottom > 0)
                headerBorder.draw(g, 0, headerBottom, x[columns], headerBottom);
            if (bottomBorder != null)
                bottomBorder.draw(g, 0, bottom, x[columns], bottom);
        });
        return box;
    }

    // Lays the rows out from y on the column edges x; adds each row's bottom to lines; returns the bottom.
    private double layoutRows(JCFrame.Box box, double[] x, double y, List<Double> lines, JCTableStyle shading) {
        for (int r = 0; r < rows.size(); r++) {
            JCFrame[] cells = rows.get(r);
            List<Object[]> laid = new ArrayList<>();
            double height = 0;
            for (int c = 0; c < columns; c += spans.getOrDefault(r * columns + c, 1)) {
                int end = Math.min(columns, c + spans.getOrDefault(r * columns + c, 1));
                JCFrame cell = cells[c];
                JCUnit.Margins m = cell != null && cell.margins != null ? cell.margins
                        : new JCUnit.Margins(JCUnit.POINTS, topMargin, leftMargin, topMargin, rightMargin);
                JCFrame.Box content = cell != null ? cell.layout(x[end] - x[c] - m.left - m.right) : null;
                if (content != null && content.height > 0)
                    height = Math.max(height, m.top + content.height + m.bottom);
                laid.add(new Object[] {c, end, cell, m, content});
            }
            if (height == 0)
                height = JCTextStyle.NORMAL.metrics().getHeight() + 2 * topMargin;
            double top = y, rowHeight = height;
            for (Object[] l : laid) {
                JCFrame cell = (JCFrame) l[2];
                double left = x[(Integer) l[0]], right = x[(Integer) l[1]];
                java.awt.Color fill = cell != null && cell.background != null ? cell.background
                        : shading != null ? shading.headerColor : null;
                if (fill != null)
                    box.ops.add(g -> {
                        g.setColor(fill);
                        g.fill(new Rectangle2D.Double(left, top, right - left, rowHeight));
                    });
                JCUnit.Margins m = (JCUnit.Margins) l[3];
                if (l[4] != null)
                    box.add((JCFrame.Box) l[4], left + m.left, top + m.top);
            }
            y += height;
            lines.add(y);
        }
        return y;
    }
}
