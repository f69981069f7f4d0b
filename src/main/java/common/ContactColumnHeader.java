/*
 * Keeps the contact table's sort state and its set of hidden columns, and builds the Headers and
 * Sort by menus from them. Column info is indexed by model column number throughout. Hidden
 * columns are removed from the shared column model but kept in a map so they can be put back.
 * Sorting only records the column and direction, repaints, and asks the nearest enclosing
 * RefreshScreenInterface to refresh. loadColumns must run before the Headers menu is used, or the
 * choices are not stored.
 */
package common;

import com.uvc.UserContext;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.UserInfoData;
import com.uvc.gui.table.ColumnInfo;
import com.uvc.ui.ActionMenu;
import com.uvc.utils.PreferenceProperties;
import com.uvc.utils.StringUtils;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * The header of the contact table: a click on a column sorts by it (a
 * second click reverses the order); the Headers menu shows and hides
 * columns, which is kept in the preferences; the Sort by menu chooses the
 * sort column.
 */
public class ContactColumnHeader extends JTableHeader {
    private final ColumnInfo[] columns;
    /**
     * Maps a model column number to its removed TableColumn, which keeps its width and editor for
     * when it is shown again.
     */
    private final HashMap<Integer, TableColumn> hiddenColumns = new HashMap<>();
    private int sortColumn;
    private boolean ascending = true;
    private PreferenceProperties properties;
    private String key;
    private UserInfoData[] users = new UserInfoData[0];

    public ContactColumnHeader(ColumnInfo[] columns, UserContext context, int sortColumn) {
        this.columns = columns;
        // Zero or less means no sort column, so column 0 cannot be the starting sort column.
        this.sortColumn = sortColumn > 0 ? sortColumn : -1;
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int view = columnAtPoint(e.getPoint());
                // Only a single click sorts, so a double click does not flip the order twice;
                // clicks outside any column are ignored.
                if (view >= 0 && e.getClickCount() == 1)
                    sort(getColumnModel().getColumn(view).getModelIndex(), true);
            }
        });
    }

    @Override
    public void setTable(JTable table) {
        super.setTable(table);
        // The header takes the table's column model, and each column then gets the editor and
        // preferred width of its model column.
        if (table != null)
            setColumnModel(table.getColumnModel());
        for (int i = 0; table != null && i < table.getColumnCount(); i++) {
            TableColumn column = getColumnModel().getColumn(i);
            column.setCellEditor(columns[column.getModelIndex()].editor);
            column.setPreferredWidth(columns[column.getModelIndex()].width);
        }
    }

    public void attachTo(JScrollPane scrollPane) {
        scrollPane.setColumnHeaderView(this);
    }

    /** Hides the columns stored under the key (a list of column numbers); with none stored, those not shown by default. */
    public void loadColumns(PreferenceProperties properties, String key) {
        this.properties = properties;
        this.key = key;
        String stored = properties.property(null, key, null);
        // Defaults apply only when nothing is stored, so a stored empty string hides no columns. A
        // stored "2,5" hides model columns 2 and 5, and a piece that is not a number throws
        // NumberFormatException.
        for (int i = 0; stored == null && i < columns.length; i++)
            if (!columns[i].visible)
                setColumnShown(i, false);
        for (String index : StringUtils.split(stored == null ? "" : stored, ','))
            if (index.trim().length() > 0)
                setColumnShown(Integer.parseInt(index.trim()), false);
    }

    /** The address book shown: its name (as listed in setItems) is the tool tip. */
    public void setUserInfo(UserInfoData user) {
        String name = user == null ? null : user.getFullName();
        // With a user, the tooltip is the user's full name, unless a listed user has the same
        // code, in which case that user's toString is used. With no user, the tooltip is cleared.
        for (UserInfoData item : users)
            if (user != null && item.getUserCode() == user.getUserCode())
                name = item.toString();
        setToolTipText(name);
    }

    public void setItems(UserInfoData[] users) {
        this.users = users;
    }

    /** The rows are gone: the sort starts again from the name order. */
    public void clearRows() {
        sortColumn = -1;
        ascending = true;
        repaint();
    }

    public void refreshContact(Object contact) {
        repaint();
    }

    public boolean isAscending() {
        return ascending;
    }

    /** The model column sorted by, or -1. */
    public int getSortColumn() {
        return sortColumn;
    }

    /** Fills the Headers menu: a check item for each column but the name. */
    public void populateHeaders(ActionMenu menu) {
        menu.removeAll();
        for (int i = 0; i < columns.length; i++) {
            // Column 1 and columns with an empty label get no menu item, so they cannot be hidden
            // from this menu.
            if (i == 1 || columns[i].toString().length() == 0)
                continue;
            final int index = i;
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(columns[i].toString(), !hiddenColumns.containsKey(i));
            item.addActionListener(e -> {
                setColumnShown(index, item.isSelected());
                storeColumns();
            });
            menu.add(item);
        }
    }

    /** Fills the Sort by menu: a radio item for each shown column. */
    public void populateSortBy(ActionMenu menu) {
        menu.removeAll();
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < columns.length; i++) {
            // Hidden and unlabeled columns cannot be chosen as the sort column.
            if (hiddenColumns.containsKey(i) || columns[i].toString().length() == 0)
                continue;
            final int index = i;
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(columns[i].toString(), i == sortColumn);
            item.addActionListener(e -> sort(index, false));
            group.add(item);
            menu.add(item);
        }
    }

    private void sort(int column, boolean toggle) {
        // Only a header click on the current sort column flips the order; any other choice starts
        // ascending.
        if (column == sortColumn && toggle)
            ascending = !ascending;
        else {
            sortColumn = column;
            ascending = true;
        }
        repaint();
        // Walks up from the table to the first enclosing component that can refresh; if none is
        // found, only the header repaints.
        for (Component c = getTable(); c != null; c = c.getParent())
            if (c instanceof RefreshScreenInterface) {
                ((RefreshScreenInterface) c).refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
                break;
            }
    }

    /**
     * Showing a column that is not hidden, or hiding one that already is, does nothing.
     */
    private void setColumnShown(int modelIndex, boolean shown) {
        if (shown) {
            TableColumn column = hiddenColumns.remove(modelIndex);
            if (column == null)
                return;
            getColumnModel().addColumn(column);
            // The column was added last and moves to the first place whose model number is not
            // lower, which keeps model order. With shown columns 0, 1, 3 and column 2 put back,
            // the order becomes 0, 1, 3, 2; the target stops at 2, giving 0, 1, 2, 3.
            int target = 0;
            while (target < getColumnModel().getColumnCount() - 1
                    && getColumnModel().getColumn(target).getModelIndex() < modelIndex)
                target++;
            getColumnModel().moveColumn(getColumnModel().getColumnCount() - 1, target);
        } else if (!hiddenColumns.containsKey(modelIndex))
            for (int i = 0; i < getColumnModel().getColumnCount(); i++)
                if (getColumnModel().getColumn(i).getModelIndex() == modelIndex) {
                    TableColumn column = getColumnModel().getColumn(i);
                    getColumnModel().removeColumn(column);
                    hiddenColumns.put(modelIndex, column);
                    break;
                }
    }

    private void storeColumns() {
        if (properties == null)
            return;
        StringBuilder hidden = new StringBuilder();
        // The numbers come in the map's iteration order, so the stored list may be unsorted. With
        // nothing hidden, an empty string is stored.
        for (Integer index : hiddenColumns.keySet())
            hidden.append(hidden.length() > 0 ? "," : "").append(index);
        properties.setProperty(null, key, hidden.toString());
    }
}
