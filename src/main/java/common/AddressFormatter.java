/*
 * Supplies the editors and display text for a table of search criteria, working on one criterion
 * at a time. A caller names the criterion and column with startEdit, then asks getCellEditor for
 * an editor. That editor builds its component through getCellComponent and, when editing stops,
 * writes the chosen field, match mode or value back into that criterion. The field list comes from
 * getFieldDescriptors, which is empty here, so every descriptor lookup finds nothing unless a
 * subclass supplies fields.
 */
package common;

import com.uvc.core.AbstractApplication;
import com.uvc.data.UserInfoData;
import com.uvc.utils.LocaleUtils;

import java.awt.Component;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Shows and edits the criteria of a search view: column 0 the field,
 * column 1 how it is matched, column 2 the value. Subclasses give the
 * fields and edit the values of their own list fields.
 */
public class AddressFormatter {
    /**
     * A mode's position in this array is the number kept in a criterion's matchMode, and each
     * entry is also the resource key of its label.
     */
    static final String[] matchModes = { "contains", "does_not_contain", "is", "is_not", "starts_with",
            "ends_with" };

    /**
     * One combo box serves the field, match-mode and list-value cells, so only one such cell can
     * be edited at a time. resetComboBox clears it before each use.
     */
    protected final JComboBox comboBox = new JComboBox();
    protected final TableCellEditor comboEditor = new CriterionEditor();
    private final JTextField textField = new JTextField();
    private final TableCellEditor textEditor = new CriterionEditor();
    private final AbstractApplication application;
    private final int module;
    /**
     * Set by startEdit and read by both editors, which ignore the row and column the table passes
     * in.
     */
    private SearchCriterion editing;
    private int editingColumn;
    private UserInfoData[] users = new UserInfoData[0];
    private UserInfoData currentUser;

    public AddressFormatter(int module, AbstractApplication application) {
        this.module = module;
        this.application = application;
    }

    /** The fields criteria can be set on. */
    public ContactFieldDescriptor[] getFieldDescriptors() {
        return new ContactFieldDescriptor[0];
    }

    /** The users whose contacts are searched; the current one's custom fields can be chosen. */
    public void setUsers(UserInfoData[] users) {
        this.users = users;
    }

    public void setCurrentUser(UserInfoData user) {
        currentUser = user;
    }

    ContactFieldDescriptor findDescriptor(int fieldId) {
        for (ContactFieldDescriptor descriptor : getFieldDescriptors())
            if (descriptor.fieldId == fieldId)
                return descriptor;
        return null;
    }

    /** The text shown in the value column. */
    public String getDisplayValue(SearchCriterion criterion) {
        Object value = criterion.getValue();
        if (value instanceof Date)
            return LocaleUtils.getDateFormat(DateFormat.MEDIUM).format((Date) value);
        // Dates are shown in the medium locale date format, null as an empty string, and other
        // values by their toString.
        return value == null ? "" : value.toString();
    }

    /** Stores an entered value in the criterion; false when it is not valid. */
    public boolean setFieldValue(SearchCriterion criterion, Object value) {
        // The entered text is trimmed first. For a date field, empty text clears the value, and
        // other text must parse in the medium date format; if it doesn't, false is returned and
        // the criterion keeps its old value. Any other field, or one not found, stores the trimmed
        // text, so "  abc " becomes "abc".
        String text = value == null ? "" : value.toString().trim();
        ContactFieldDescriptor descriptor = findDescriptor(criterion.fieldId);
        if (descriptor != null && descriptor.kind == FieldKind.DATE) {
            if (text.length() == 0) {
                criterion.setObject(null);
                return true;
            }
            try {
                criterion.setObject(LocaleUtils.getDateFormat(DateFormat.MEDIUM).parse(text));
            } catch (ParseException e) {
                return false;
            }
        } else
            criterion.setText(text);
        return true;
    }

    /** Readies the shared combo box for a new list. */
    protected void resetComboBox() {
        comboBox.setModel(new DefaultComboBoxModel());
        comboBox.setEditable(false);
    }

    public void clearEditor() {
        textField.setText("");
        comboBox.setEditable(false);
    }

    /** The criterion and column the next cell editor edits. */
    void startEdit(SearchCriterion criterion, int column) {
        editing = criterion;
        editingColumn = column;
    }

    public TableCellEditor getCellEditor(SearchCriterion criterion, int column) {
        // Only the value column of a field that is not a list edits as text. The field and
        // match-mode columns and list values all use the combo box editor.
        if (column == 2) {
            ContactFieldDescriptor descriptor = findDescriptor(criterion.fieldId);
            if (descriptor == null || descriptor.kind != FieldKind.LIST)
                return textEditor;
        }
        return comboEditor;
    }

    public Component getCellComponent(SearchCriterion criterion, int column) {
        if (column == 0) {
            resetComboBox();
            comboBox.setModel(new DefaultComboBoxModel(getFieldDescriptors()));
            comboBox.setSelectedItem(findDescriptor(criterion.fieldId));
            return comboBox;
        }
        if (column == 1) {
            resetComboBox();
            String[] names = new String[matchModes.length];
            for (int i = 0; i < names.length; i++)
                names[i] = LocaleUtils.getString("Resources/LocaleInfo", matchModes[i]);
            comboBox.setModel(new DefaultComboBoxModel(names));
            comboBox.setSelectedIndex(criterion.matchMode);
            return comboBox;
        }
        ContactFieldDescriptor descriptor = findDescriptor(criterion.fieldId);
        if (descriptor != null && descriptor.kind == FieldKind.LIST) {
            resetComboBox();
            // The custom-field list comes from the current user, else from the first of the users
            // set, else from user code 0. The box is editable so a value not in the list can be
            // typed.
            int userCode = currentUser != null ? currentUser.getUserCode() : (users.length > 0 ? users[0].getUserCode() : 0);
            comboBox.setModel(new DefaultComboBoxModel(
                    application.getUserPreferenceData().getModuleCustomFieldsTemplates(module, userCode)));
            comboBox.setEditable(true);
            comboBox.setSelectedItem(criterion.getValue());
            return comboBox;
        }
        textField.setText(getDisplayValue(criterion));
        return textField;
    }

    /** Edits the cell of the criterion given to getCellEditor, and stores the result in it. */
    private class CriterionEditor extends AbstractCellEditor implements TableCellEditor {
        private Component component;

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                int column) {
            // The table's value, row and column are ignored; the component is built for the
            // criterion and column given to startEdit.
            component = getCellComponent(editing, editingColumn);
            return component;
        }

        public Object getCellEditorValue() {
            // Reads the text field only when it is the component in use, otherwise the combo box's
            // selection, which may be null.
            return component == textField ? textField.getText() : comboBox.getSelectedItem();
        }

        @Override
        public boolean isCellEditable(EventObject event) {
            return true;
        }

        @Override
        public boolean stopCellEditing() {
            // With no criterion set, nothing is written. A value that setFieldValue rejects
            // returns false, which keeps the editor open, so super.stopCellEditing runs only after
            // an accepted edit.
            if (editing != null) {
                if (editingColumn == 0) {
                    ContactFieldDescriptor descriptor = (ContactFieldDescriptor) comboBox.getSelectedItem();
                    // Choosing a different field clears the value, since the old value may not fit
                    // the new field's kind; choosing the same field keeps it.
                    if (descriptor != null && descriptor.fieldId != editing.fieldId) {
                        editing.fieldId = descriptor.fieldId;
                        editing.setObject(null);
                    }
                } else if (editingColumn == 1) {
                    if (comboBox.getSelectedIndex() >= 0)
                        editing.matchMode = comboBox.getSelectedIndex();
                } else if (!setFieldValue(editing, getCellEditorValue()))
                    return false;
            }
            return super.stopCellEditing();
        }
    }
}
