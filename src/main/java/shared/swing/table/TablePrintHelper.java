/*
 * Builds one print table from a JTable's current state: column widths size the table, an optional
 * header row holds the column names, then every cell is printed row by row.
 */
package shared.swing.table;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Copies a JTable as it is shown (columns in view order and widths, cell text as rendered) into a print table.
 */
public class TablePrintHelper {

    // withHeaders: the column names go into the table's header row.
    public static JCPageTable createTable(JCDocument document, JTable table, boolean withHeaders) {
        int columns = table.getColumnCount();
        List<JCUnit.Measure> widths = new ArrayList<>();
        for (int col = 0; col < columns; col++) {
            // Swing widths are pixels, and times 0.75 gives points at 96 pixels per inch, so a
            // 100-pixel column prints 75 points wide.
            widths.add(new JCUnit.Measure(JCUnit.POINTS, table.getColumnModel().getColumn(col).getWidth() * 0.75));
        }
        JCPageTable pageTable = new JCPageTable(document, widths);
        if (withHeaders) {
            JCPageTable headers = pageTable.createHeaders();
            for (int col = 0; col < columns; col++) {
                headers.getCellFrame(0, col).print(JCTextStyle.HEADING_BOLD, table.getColumnName(col));
            }
        }
        for (int row = 0; row < table.getRowCount(); row++) {
            for (int col = 0; col < columns; col++) {
                Object value = table.getValueAt(row, col);
                // The renderer is asked with selection and focus off, so the screen's selection
                // does not change the text; a JLabel gives its formatted text, and other
                // components fall back to toString, or empty for null.
                Component cell = table.getCellRenderer(row, col).getTableCellRendererComponent(table, value, false, false, row, col);
                String text = cell instanceof JLabel ? ((JLabel) cell).getText() : value == null ? "" : value.toString();
                pageTable.getCellFrame(row, col).print(JCTextStyle.NORMAL, text);
            }
        }
        return pageTable;
    }
}
