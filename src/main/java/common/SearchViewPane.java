/*
 * Shows the criteria list of a SearchQuery in a JTable whose model reads each row straight from
 * that list. Add and Remove change the list directly and then fire a model change. The match-any
 * box is copied into the query only by applyChanges. The AddressFormatter supplies the cell
 * editors and the displayed values for each criterion and column. setSearchView can swap in
 * another query, and drops any open edit first.
 */
package common;

import com.uvc.UserContext;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Edits the criteria of a search view in a table (field, condition,
 * value), with buttons to add and remove criteria and the choice between
 * matching any or all of them.
 */
public class SearchViewPane extends JPanel {
    private final AddressFormatter formatter;
    private final JCheckBox matchAnyBox = new JCheckBox(LocaleUtils.getString("Resources/LocaleInfo", "Match_any_criteria"));
    private final CriteriaModel model = new CriteriaModel();
    private final JTable table;
    private SearchQuery searchView;

    public SearchViewPane(SearchQuery searchView, AddressFormatter formatter, JPanel savedSearchPanel,
            JPanel buttonPanel, UserContext context) {
        super(new BorderLayout());
        this.formatter = formatter;
        // The editor depends on the row's criterion. The formatter is first told which criterion
        // and column are being edited, and then supplies the editor for them.
        table = new JTable(model) {
            @Override
            public TableCellEditor getCellEditor(int row, int column) {
                SearchCriterion criterion = criterion(row);
                SearchViewPane.this.formatter.startEdit(criterion, column);
                return SearchViewPane.this.formatter.getCellEditor(criterion, column);
            }
        };
        table.setRowHeight(22);
        // This Swing client property ends an edit when the table loses focus, for example when a
        // button outside the table is clicked.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        JButton addButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "Add"));
        addButton.addActionListener(e -> {
            ContactFieldDescriptor[] fields = formatter.getFieldDescriptors();
            // A new criterion takes the formatter's first field, or 0 if it lists no fields, and
            // match mode 0 (contains).
            this.searchView.criteria.add(new SearchCriterion(fields.length > 0 ? fields[0].fieldId : 0, 0));
            model.fireTableDataChanged();
        });
        JButton removeButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "Remove"));
        removeButton.addActionListener(e -> {
            int row = table.getSelectedRow();
            if (row < 0)
                return;
            // The open edit is cancelled before the row goes, so it does not stay bound to a row
            // index that now holds the next criterion.
            if (table.isEditing())
                table.getCellEditor().cancelCellEditing();
            this.searchView.criteria.remove(row);
            model.fireTableDataChanged();
        });
        JPanel topPanel = new JPanel(new BorderLayout());
        JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 0));
        controls.add(matchAnyBox);
        controls.add(addButton);
        controls.add(removeButton);
        if (savedSearchPanel != null)
            topPanel.add(savedSearchPanel, BorderLayout.WEST);
        topPanel.add(controls, BorderLayout.CENTER);
        if (buttonPanel != null)
            topPanel.add(buttonPanel, BorderLayout.EAST);
        add(topPanel, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        setSearchView(searchView);
    }

    public SearchQuery getSearchView() {
        return searchView;
    }

    public void setSearchView(SearchQuery searchView) {
        // An open edit belongs to a row of the old query, so it is cancelled rather than applied
        // to the new one.
        if (table.isEditing())
            table.getCellEditor().cancelCellEditing();
        this.searchView = searchView;
        matchAnyBox.setSelected(searchView.isMatchAny());
        model.fireTableDataChanged();
    }

    /**
     * Puts what is shown into the search view.
     * @param commit keep the value being edited (else it is dropped).
     */
    public void applyChanges(boolean commit) {
        if (table.isEditing()) {
            // stopCellEditing returns false when the editor rejects its value. In that case, or
            // when commit is false, the edit is cancelled and the value is dropped.
            if (!commit || !table.getCellEditor().stopCellEditing())
                table.getCellEditor().cancelCellEditing();
        }
        // The checkbox is not live: matchAny changes only when this method runs.
        searchView.matchAny = matchAnyBox.isSelected();
    }

    private SearchCriterion criterion(int row) {
        return (SearchCriterion) searchView.criteria.get(row);
    }

    private class CriteriaModel extends AbstractTableModel {
        private final String[] names = { "Field", "Condition", "Value" };

        public int getRowCount() {
            // JTable's constructor queries the model while searchView is still null, because
            // setSearchView runs only at the end of the pane's constructor.
            return searchView == null ? 0 : searchView.criteria.size();
        }

        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int column) {
            return LocaleUtils.getString("Resources/LocaleInfo", names[column]);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Every cell is editable; the formatter decides which editor each cell gets.
            return true;
        }

        public Object getValueAt(int row, int column) {
            SearchCriterion criterion = criterion(row);
            if (column == 0) {
                ContactFieldDescriptor descriptor = formatter.findDescriptor(criterion.fieldId);
                return descriptor == null ? "" : descriptor.label;
            }
            if (column == 1)
                return LocaleUtils.getString("Resources/LocaleInfo", AddressFormatter.matchModes[criterion.matchMode]);
            return formatter.getDisplayValue(criterion);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // The passed value is not stored here; the row is only redrawn from its criterion.
            fireTableRowsUpdated(row, row);
        }
    }
}
