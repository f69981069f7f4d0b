/*
 * Builds and serves the contact tree-table: it turns a list of contact records into tree rows,
 * answers column types and cell values, and writes in-place edits back through the panel's
 * controller. buildRows keeps only the records that pass the controller's filter. It then either
 * groups them under named group nodes (by category, contact type or company) or, for group-by type
 * 4, nests group contacts under each other through link keys in addChildren. getCellValue maps
 * each column index to a record field, a shared icon cell or a computed value. initEditors must
 * run before editing, because applyEdit reads the combos and the panel's text editor that it
 * creates.
 */
package contacts;

import common.AddressKind;
import common.ColorIcon;
import common.ServiceProfile;

import com.uvc.data.CategoryData;
import com.uvc.data.ContactInfoNodeData.ContactInfoNodeType;
import com.uvc.gui.AppDesktop;
import com.uvc.gui.FieldCellEditor;
import com.uvc.gui.LinkField;
import com.uvc.ui.PhoneField;
import com.uvc.gui.check.CheckBoxRenderer;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;
import com.uvc.utils.TimeSpan;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;

/**
 * Column positions are fixed by index throughout: the constructor, getColumnClass, isCellEditable,
 * applyEdit and getCellValue all address columns by number.
 */
class ContactTreeModel extends com.uvc.gui.tree.TreeTableModelBase {

    private com.uvc.ui.StringComboBox categoryCombo;
    private com.uvc.ui.StringComboBox statusCombo;


    /**
     * Inserting or reordering entries shifts every index-based branch in this class. Entries 0, 8
     * and 15 use the longer constructor and get header icons in the constructor.
     */
    final com.uvc.gui.table.ColumnInfo[] columns
            = {
                    new com.uvc.gui.table.ColumnInfo("Resources/LocaleInfo", "", 50, false, 0, true, null, "Follow_Up", "Follow_Up", "FollowUp", -1),
                    new com.uvc.gui.table.ColumnInfo("Resources/Contact/LocaleInfo", "Name", 100, 10, true),
                    new com.uvc.gui.table.ColumnInfo("Resources/Contact/LocaleInfo", "Home_Phone", 20, 10, true),
                    new com.uvc.gui.table.ColumnInfo("Resources/Contact/LocaleInfo", "Work_Phone", 20, 10, true),
                    new com.uvc.gui.table.ColumnInfo("Resources/Contact/LocaleInfo", "Cell_Phone", 20, 10, true),
                    new com.uvc.gui.table.ColumnInfo("Resources/Contact/LocaleInfo", "Email", 20, 10, true),
                    new com.uvc.gui.table.ColumnInfo("Resources/Contact/LocaleInfo", "Work_Email", 20, 10, false),
                    new com.uvc.gui.table.ColumnInfo("Resources/Contact/LocaleInfo", "Company", 20, 10, false),
                    new com.uvc.gui.table.ColumnInfo("Resources/MainPackage/LocaleInfo", "", 50, true, 10, true, null, "Categories", "Categories", "Categories", -1),
                    new com.uvc.gui.table.ColumnInfo("Resources/Contact/LocaleInfo", "URL", 20, 10, false),
                    new com.uvc.gui.table.ColumnInfo("Resources/Contact/LocaleInfo", "URL2", 20, 10, false),
                    new com.uvc.gui.table.ColumnInfo("Resources/Contact/LocaleInfo", "Home_Fax", 20, 10, false),
                    new com.uvc.gui.table.ColumnInfo("Resources/Contact/LocaleInfo", "Work_Fax", 20, 10, false),
                    new com.uvc.gui.table.ColumnInfo("Resources/Contact/LocaleInfo", "Pager", 20, 10, false),
                    new com.uvc.gui.table.ColumnInfo("Resources/Contact/LocaleInfo", "Personal/Business", 20, 10, false),

                    new com.uvc.gui.table.ColumnInfo("Resources/MainPackage/LocaleInfo", "", 25, false, 0, true, null, "File_Attachments", "File_Attachments", "Attachments", 1),
                    new com.uvc.gui.table.ColumnInfo("Resources/Contact/LocaleInfo", "Home_Email", 20, 10, false),
                    new com.uvc.gui.table.ColumnInfo("Resources/Contact/LocaleInfo", "Occupation", 20, 10, false),
                    new com.uvc.gui.table.ColumnInfo("Resources/Contact/LocaleInfo", "Birthday_Date", 20, 10, false),
                    new com.uvc.gui.table.ColumnInfo("Resources/Contact/LocaleInfo", "Age", 20, 10, false),
                    new com.uvc.gui.table.ColumnInfo("Resources/Contact/LocaleInfo", "Service_Profile", 20, 10, false)
            };
    /**
     * Records that passed the filter in the last buildRows call. The list is replaced whole under
     * the model's lock, and it is copied as the starting list when buildRows is called without
     * clear.
     */
    private ArrayList visibleItems;
    /**
     * These cell values are built once and returned for every row in columns 0 and 15 instead of
     * allocating a new one on each call.
     */
    private final com.uvc.gui.table.CellValue emptyCell;
    private final com.uvc.gui.table.CellValue flagCell;
    private final com.uvc.gui.table.CellValue iconCell;
    private final com.uvc.gui.table.CellValue warnCell;
    private final com.uvc.gui.table.CellValue attachedCell;
    /**
     * Set by getCellValue when it queues a profile load, and cleared by RefreshTask on the Swing
     * side. While true, column 20 returns an empty string and no second load is queued.
     */
    boolean profileLoadPending = false;
    /**
     * Reset to 0 at the start of buildRows and set to the number of visible records at its end.
     */
    int itemCount = 0;

    final ContactPanel controller;

    ContactTreeModel(ContactPanel cm) {
        super(new com.uvc.ui.treetable.TreeTableNode(LocaleUtils.getString("Resources/Contact/LocaleInfo", "ContactModuleTitle"), null, new com.uvc.ui.cells.NodeDisplay(null, null, null, null, true, true), null));
        controller = cm;
        // Column 1 carries the tree handles; getCellValue returns group and plain nodes themselves
        // for that column.
        treeColumnIndex = 1;
        visibleItems = new ArrayList();
        // The header icons must be assigned before the cells below, since flagCell and
        // attachedCell read columns[0].icon and columns[15].icon.
        columns[0].icon = com.uvc.ui.support.IconLoader.load("Contact/Flagged1");
        columns[8].icon = new ColorIcon(new Color(204, 204, 0), 14);
        columns[15].icon = com.uvc.ui.support.IconLoader.load("Attached");
        emptyCell = new com.uvc.gui.table.CellValue("", null, 0);
        flagCell = new com.uvc.gui.table.CellValue("", new com.uvc.ui.cells.NodeDisplay(null, columns[0].icon), 1);
        // This cell is shown for flag level 2; flagCell is shown for level 1.
        ImageIcon icon = new ImageIcon(com.uvc.gui.StatusImages.getImage(true));
        iconCell = new com.uvc.gui.table.CellValue("", new com.uvc.ui.cells.NodeDisplay(null, icon), 2);
        final ImageIcon warnIcon = new ImageIcon(this.getClass().getResource("/Icons/Warn16.gif"));
        warnCell = new com.uvc.gui.table.CellValue("", new com.uvc.ui.cells.NodeDisplay(null, warnIcon), 1);
        attachedCell = new com.uvc.gui.table.CellValue("", new com.uvc.ui.cells.NodeDisplay(null, columns[15].icon), 1);
    }

    /**
     * A single FieldCellEditor over the link field serves columns 5, 6, 7, 9 and 10, and another
     * over the phone field serves 2, 3, 4, 11, 12 and 13. Because the phone editor is shared,
     * applyEdit reads the edited value back from controller.textEditor rather than from its value
     * argument.
     */
    void initEditors(final AppDesktop desktop) {
        categoryCombo = new com.uvc.ui.StringComboBox();
        statusCombo = new com.uvc.ui.StringComboBox();
        categoryCombo.setRenderer(new CheckBoxRenderer(true, false));
        statusCombo.setPopupWidth(200);
        categoryCombo.setPopupWidth(350);
        // applyEdit stores the selected index as the flag level, so the order of these localized
        // entries is the order of flag levels.
        final com.uvc.ui.StringComboModel statusModel = new com.uvc.ui.StringComboModel(labels.AddressFormat.getStringArray("FollowUpStatusText"), true);
        statusCombo.setModel(statusModel);
        DefaultCellEditor ce = new DefaultCellEditor(statusCombo);
        columns[0].editor = ce;
        // Kept on the panel so applyEdit can commit and read the editor after an edit ends.
        controller.linkEditor = new LinkField(controller.contactTable);
        FieldCellEditor tc = new FieldCellEditor(controller.linkEditor);
        columns[5].editor = tc;
        columns[6].editor = tc;
        columns[7].editor = tc;
        columns[9].editor = tc;
        columns[10].editor = tc;
        ce = new DefaultCellEditor(categoryCombo);
        columns[8].editor = ce;
        controller.textEditor = new PhoneField(controller.contactTable);
        tc = new FieldCellEditor(controller.textEditor);
        columns[2].editor = tc;
        columns[3].editor = tc;
        columns[4].editor = tc;
        columns[11].editor = tc;
        columns[12].editor = tc;
        columns[13].editor = tc;
    }


    /**
     * Columns 2–6 and 11–13 report ContactNode. Every other index, including custom-field indexes
     * beyond the array, reports String.
     */
    public Class getColumnClass(int col) {
        if (col == 0) {
            return com.uvc.gui.table.CellValue.class;
        } else if (col == 1) {
            return common.ContactCell.class;
        } else if ((col >= 2 && col <= 6) || (col >= 11 && col <= 13)) {
            return common.ContactNode.class;
        } else {
            return String.class;
        }
    }




    /**
     * Builds the root-to-node path by recursing upward. Each frame increments depth, and the frame
     * that reaches a null parent allocates an array of that depth. Each frame then fills slot
     * length minus its own depth. Example: a contact under a group under the root gives depths 1,
     * 2, 3 and an array of 3, with the root at slot 0, the group at 1 and the contact at 2. A
     * ContactTreeNode finds its parent through getInfo, and any other node through getParentNode.
     */
    @Override
    public Object[] getPathTo(Object node, int depth) {
        Object[] path;
        if (node == null) {
            if (depth == 0) {
                return null;
            } else {
                path = new Object[depth];
            }
        } else {
            depth++;
            com.uvc.ui.treetable.TreeTableNode p;

            if (node instanceof ContactTreeNode) {
                p = ((ContactTreeNode) node).getInfo();
            } else {
                p = ((com.uvc.ui.treetable.TreeTableNode) node).getParentNode();
            }

            path = getPathTo(p, depth);
            path[path.length - depth] = node;
        }
        return path;
    }

    public com.uvc.ui.treetable.TreeTableNode getRootNode() {
        return (com.uvc.ui.treetable.TreeTableNode) getRoot();
    }


    /**
     * Searches depth-first in child order and returns the first match. TreeTableNode children
     * (group nodes) are only searched into, not matched by their own contact. This locks the same
     * monitor that buildRows uses when swapping its data.
     */
    synchronized ContactTreeNode findNode(ContactRecord c, final com.uvc.ui.treetable.TreeTableNode root) {
        for (Object o : root.getChildren()) {
            if (o instanceof com.uvc.ui.treetable.TreeTableNode) {
                ContactTreeNode n = findNode(c, (com.uvc.ui.treetable.TreeTableNode) o);
                if (n != null) {
                    return n;
                }
            } else {
                // A null contact matches the entry with code 0
                if (c == null ? ((ContactTreeNode) o).contact.getCode() == 0 : ((ContactTreeNode) o).contact.getCode() == c.getCode()) {
                    return (ContactTreeNode) o;
                }
            }
        }
        return null;
    }

    /**
     * Matches an existing group by its toString text using a linear scan. A new group is attached
     * to the root node with the given sort key and appended to l. Its display is left null so
     * buildRows can set it on first use.
     */
    private com.uvc.ui.treetable.TreeTableNode findOrAddGroup(ArrayList l, String name, Comparable sortKey) {
        for (Object o : l) {
            if (o instanceof com.uvc.ui.treetable.TreeTableNode && (o.toString().equals(name))) {
                return (com.uvc.ui.treetable.TreeTableNode) o;
            }
        }
        final com.uvc.ui.treetable.TreeTableNode q = new com.uvc.ui.treetable.TreeTableNode(name, getRootNode(), null, sortKey);
        l.add(q);
        return q;
    }

    public int getColumnCount() {
        return columns.length;
    }


    public String getColumnName(int col) {
        return columns[col].toString();
    }

    /**
     * Only contact and group rows are editable. Columns 5, 6 and 16 are refused first. Otherwise
     * columns 0, 2–4 and 7–13 are editable unless the user is read-only. For example, column 1 and
     * column 14 always return false.
     */
    public boolean isCellEditable(Object node, int columnIndex) {
        if ((node instanceof ContactTreeNode) || (node instanceof GroupNode)) {
            if (columnIndex == 5 || columnIndex == 6 || columnIndex == 16) {
                return false;
            }
            return ((columnIndex == 0) || (columnIndex == 16) || (columnIndex >= 2 && columnIndex <= 7) || (columnIndex >= 8 && columnIndex <= 13)) && !controller.controller.isReadOnlyUser();
        }
        return false;
    }

    // Returns false when the trimmed value equals the stored one
    private boolean updateField(ContactRecord c, String value, int fieldID) {
        // A null value is treated as empty and then trimmed. An edit that only adds surrounding
        // spaces therefore compares equal and is dropped.
        if (value == null) {
            value = "";
        }

        value = value.trim();
        String oldValue = "";
        // The field ID is mapped to a node type through ContactModule.nodeTypeMap. A missing node
        // counts as an empty old value, so clearing a field that has no node is a no-op.
        common.ContactNode n = c.findNode((ContactInfoNodeType) ContactModule.nodeTypeMap.get(fieldID));
        if (n != null) {
            oldValue = n.getName();
        }
        if (value.equals(oldValue)) {
            return false;
        }
        controller.controller.updateFieldValues(new ContactRecord[] { c }, value, fieldID);
        return true;
    }

    /**
     * For a group row, the edit applies to the group's own contact. Each case returns early when
     * nothing changed, which skips the detail refresh at the end. A case that breaks or throws
     * still reaches showContact.
     */
    public void applyEdit(Object value, Object node, int col) {
        ContactRecord rec;
        if (node instanceof GroupNode) {
            rec = ((GroupNode) node).contactNode.contact;
        } else if (node instanceof ContactTreeNode) {
            rec = ((ContactTreeNode) node).contact;
        } else {
            return;
        }
        try {
            switch (col) {
                case 0:
                    // The value argument is ignored here; the flag level comes from the combo's
                    // selected index.
                    int v = statusCombo.getSelectedIndex();
                    if (v == rec.getFlagLevel()) {
                        return;
                    }
                    controller.controller.updateFieldValues(new ContactRecord[] { rec }, Integer.toString(v), 31);
                    break;
                case 2:
                    // The edit is committed to the shared phone editor before getValue, so the
                    // value read is the one just typed rather than the editor's previous value.
                    controller.textEditor.commitEdit();
                    if (!updateField(rec, (String) controller.textEditor.getValue(), 41)) {
                        return;
                    }
                    break;
                case 3:
                    controller.textEditor.commitEdit();
                    if (!updateField(rec, (String) controller.textEditor.getValue(), 42)) {
                        return;
                    }
                    break;
                case 4:
                    controller.textEditor.commitEdit();
                    if (!updateField(rec, (String) controller.textEditor.getValue(), 40)) {
                        return;
                    }
                    break;
                case 7:	//Company
                    String s = value.toString();
                    if (s.equals(rec.getCompany())) {
                        return;
                    }
                    controller.controller.updateFieldValues(new ContactRecord[] { rec }, s, 36);
                    break;
                case 8:
                    // The selected category is toggled: applyCategories receives the inverse of
                    // the item's selected flag. A null selection changes nothing but still
                    // refreshes the detail panel.
                    com.uvc.gui.check.FieldItem item = (com.uvc.gui.check.FieldItem) categoryCombo.getSelectedItem();
                    if (item == null) {
                        break;
                    }
                    controller.controller.applyCategories(new ContactRecord[] { rec }, item.toString(), !item.isSelected());
                    break;
                case 9:
                    // The link columns take the passed value directly, unlike the phone columns.
                    if (!updateField(rec, value.toString(), 49)) {
                        return;
                    }
                    break;
                case 10:
                    if (!updateField(rec, value.toString(), 51)) {
                        return;
                    }
                    break;
                case 11:
                    controller.textEditor.commitEdit();
                    if (!updateField(rec, (String) controller.textEditor.getValue(), 44)) {
                        return;
                    }
                    break;
                case 12:
                    controller.textEditor.commitEdit();
                    if (!updateField(rec, (String) controller.textEditor.getValue(), 45)) {
                        return;
                    }
                    break;
                case 13:
                    controller.textEditor.commitEdit();
                    if (!updateField(rec, (String) controller.textEditor.getValue(), 43)) {
                        return;
                    }
                    break;
                default:
                    break;
            }
        } catch (Throwable x) {
            // Any throwable from the update is logged, and the detail panel is still refreshed
            // below.
            com.uvc.utils.UVCLogger.logException(x, null, true);
        }

        controller.detailPanel.showContact(rec, controller.userInfo.getUserCode());
    }


    /**
     * For a group row, column 1 returns the GroupNode itself and the other columns read the
     * group's contact. Plain group headers show only in column 1. Any index at or beyond
     * columns.length is answered from the custom fields.
     */
    public Object getCellValue(Object node, int col) {
        if (node == null) {
            return null;
        }
        ContactTreeNode tn;
        if (node instanceof GroupNode) {
            if (col == 1) {
                return node;
            }
            tn = ((GroupNode) node).contactNode;
        } else if (node instanceof ContactTreeNode) {
            tn = (ContactTreeNode) node;
        } else {
            if (node instanceof com.uvc.ui.treetable.TreeTableNode) {
                return col == 1 ? node : null;
            } else {
                return null;
            }
        }
        if (col >= columns.length) {
            return controller.customFields.getValue(col, tn.contact, tn.contact.getCustomFieldValues(), null);
        }

        String s;
        Date d;
        switch (col) {
            case 0:
                // The hidden state takes priority over the flag, so a hidden flagged contact shows
                // the warning icon.
                if (tn.contact.isHidden()) {
                    return warnCell;
                } else if (tn.contact.getFlagLevel() == 1) {
                    return flagCell;
                } else if (tn.contact.getFlagLevel() == 2) {
                    return iconCell;
                } else {
                    return emptyCell;
                }
            case 1:
                return tn.nodeData;
            case 2:
                return tn.contact.findNode(ContactInfoNodeType.HPHONE);
            case 3:
                return tn.contact.findNode(ContactInfoNodeType.BPHONE);
            case 4:
                return tn.contact.findNode(ContactInfoNodeType.MPHONE);
            case 5:
                return tn.contact.findEmailNode(AddressKind.PERSONAL);
            case 6:
                return tn.contact.findEmailNode(AddressKind.BUSINESS);
            case 7:
                return tn.contact.getCompany();
            case 8:
                // The category icon is built only when the contact has category links. Otherwise
                // the cell holds the raw link text, with no decoration.
                com.uvc.gui.table.CellValue cell = new com.uvc.gui.table.CellValue(tn.contact.getCategoryLinks(), null, null);
                if (tn.contact.getCategoryLinks() != null && tn.contact.getCategoryLinks().length() > 0) {
                    cell.decoration = new com.uvc.ui.cells.NodeDisplay(null, null);
                    cell.decoration.icon = CategoryData.getIcon(CategoryData.getCategoriesFromString(controller.controller.getCategories(), tn.contact.getCategoryLinks(), false), 60);
                }
                return cell;
            case 9:
                return tn.contact.findNode(ContactInfoNodeType.URL);
            case 10:
                return tn.contact.findNode(ContactInfoNodeType.BURL);
            case 11:
                return tn.contact.findNode(ContactInfoNodeType.HFAX);
            case 12:
                return tn.contact.findNode(ContactInfoNodeType.BFAX);
            case 13:
                return tn.contact.findNode(ContactInfoNodeType.MPAGER);
            case 14:
                // The contact type is one-based against the localized array: type 1 reads entry 0
                // and type 2 reads entry 1.
                return labels.AddressFormat.getStringArray("PersonalBusinessText")[tn.contact.getContactType() - 1];
            case 15:
                if (tn.contact.hasAttachments()) {
                    return attachedCell;
                } else {
                    return emptyCell;
                }
            case 16:
                return tn.contact.findEmailNode(AddressKind.HOME);
            case 17:
                return tn.contact.getOccupation();
            case 18:		//BirthDate
                d = tn.contact.getBirthDate();
                // The cell carries the formatted date text together with the Date itself. A
                // missing birth date gives empty text and a null Date.
                return new com.uvc.gui.table.CellValue(d == null ? "" : LocaleUtils.getDateFormat(2).format(d), null, d);
            case 19:
                d = tn.contact.getBirthDate();
                if (d == null) {
                    return new com.uvc.gui.table.CellValue("", null, 0);
                }
                // The age is the year difference from the birth date to now, carried both as text
                // and as an int.
                int diff = TimeSpan.getDifference(Calendar.YEAR, d, Calendar.getInstance().getTime());
                return new com.uvc.gui.table.CellValue(Integer.toString(diff), null, diff);
            case 20:
                // Column 20 is resolved in three stages. First, it uses a name already stored on
                // the record. Second, with a nonzero ID and the profile list not yet loaded, it
                // queues a single RefreshTask. Third, once the list is loaded, it looks up the
                // profile and stores its name on the record with addNode, so later calls stop at
                // the first check.
                s = tn.contact.getServiceProfileName();
                if (s != null) {
                    return s;
                }
                int profileID = tn.contact.getServiceProfileId();
                if (profileID != 0) {
                    if (!profileLoadPending && controller.userRecord.getProfiles(false, true) == null) {
                        profileLoadPending = true;
                        controller.desktop.getThreadPool().invokeInBackground(new RefreshTask(this));
                    } else if (!profileLoadPending) {
                        ServiceProfile profile = controller.userRecord.getProfile(profileID);
                        if (profile != null) {
                            tn.contact.addNode(ContactInfoNodeType.SERVICEPROFILENAME, profile.name);
                            return profile.name;
                        }
                    }
                }
                return "";
            default:
                return "";
        }
    }

    int getItemCount() {
        return itemCount;
    }

    /**
     * Without clear, the method starts from copies of the current visible records and root
     * children, so the new items are appended to them. Group-by type 4 builds the linked group
     * tree through addChildren; the other types place records under named groups. The returned
     * list is the new set of root children.
     */
    ArrayList buildRows(boolean clear, List items) {
        ArrayList visible = new ArrayList();
        ArrayList root = new ArrayList();
        if (!clear) {
            synchronized (this) {
                visible.addAll(visibleItems);
                root.addAll(getRootNode().getChildren());
            }
        }
        itemCount = 0;

        // A single display object is shared by every non-category group created in this call.
        com.uvc.ui.cells.NodeDisplay plainCell = new com.uvc.ui.cells.NodeDisplay(null, null, null, null, true, true);
        final ContactSearchFilter filter = controller.controller.newContactFilter();
        if (controller.controller.getGroupByType() == 4) {
            for (Object o : items) {
                ContactRecord cr = (ContactRecord) o;
                if (filter.matches(0, cr)) {
                    visible.add(cr);
                }
            }
            addChildren(root, null, visible, controller.controller.getLinkKeys(), false, new HashSet(), 0);
        } else {
            ContactRecord rec;
            for (Object item : items) {
                rec = (ContactRecord) item;
                if (!filter.matches(0, rec)) {
                    continue;
                }
                String[] gr = null;
                Comparable[] ca = null;
                // Category grouping splits the comma-separated links. A record linked to A and B
                // gets one row under each group, but it is added to visible only once.
                if (controller.controller.getGroupByType() == 1 && rec.getCategoryLinks() != null && rec.getCategoryLinks().length() > 0) {
                    gr = StringUtils.split(rec.getCategoryLinks(), ',');
                } else if (controller.controller.getGroupByType() == 2) {
                    // A sort key is produced only for type grouping: one element, matching the
                    // single group name.
                    ca = new Comparable[] { rec.getContactType() };
                    switch (rec.getContactType()) {
                        case 1:
                            gr = new String[] { LocaleUtils.getString("Resources/Contact/LocaleInfo", "Personal") };
                            break;

                        case 2:
                            gr = new String[] { LocaleUtils.getString("Resources/Contact/LocaleInfo", "Business") };
                            break;

                        case 3:
                            gr = new String[] { LocaleUtils.getString("Resources/Contact/LocaleInfo", "Prospect") };
                            break;

                        default:
                            gr = new String[] { LocaleUtils.getString("Resources/Contact/LocaleInfo", "Inactive") };
                    }
                } else if (controller.controller.getGroupByType() == 3 && rec.getCompany() != null && rec.getCompany().length() > 0) {
                    gr = new String[] { rec.getCompany() };
                }
                // A record with no group, such as one with no categories or an empty company, is
                // placed directly under the root.
                if (gr != null) {
                    for (int j = 0; j < gr.length; j++) {
                        final com.uvc.ui.treetable.TreeTableNode q = findOrAddGroup(root, gr[j], ca == null ? null : ca[j]);
                        // A group's display is set only when it is first used, so existing groups
                        // keep theirs.
                        if (q.display == null) {
                            if (controller.controller.getGroupByType() == 1) {
                                q.display = new com.uvc.ui.cells.NodeDisplay(null, null, CategoryData.getIcon(CategoryData.getCategoriesFromString(controller.controller.getCategories(), q.toString(), true), 60), null, true, true);
                            } else {
                                q.display = plainCell;
                            }
                        }
                        q.getChildren().add(new ContactTreeNode(rec, controller.controller.iconFor(rec, false), q));
                    }
                } else {
                    root.add(new ContactTreeNode(rec, controller.controller.iconFor(rec, false), getRootNode()));
                }
                visible.add(rec);
            }
        }
        // The count is of records, not rows, since a record may appear in several groups.
        itemCount = visible.size();
        // The swap happens under the lock, so a concurrent copy at the start of buildRows sees
        // either the old list or the new one.
        synchronized (this) {
            visibleItems = visible;
        }
        return root;
    }

    // Nested group contacts are followed at most five levels deep
    private void addChildren(ArrayList root, GroupNode parentNode, List allItems, Set linkKeys, boolean topLevel, Set added, int depth) {
        ContactRecord rec;
        GroupNode n;
        for (Object item : allItems) {
            rec = (ContactRecord) item;
            boolean isChild = false;
            if (parentNode == null) {
                if (topLevel || rec.isShowOnRootContact()) {
                    isChild = true;
                }
            } else if (linkKeys.contains(parentNode.contactNode.contact.getCode() + "-" + rec.getCode())) {
                isChild = true;
            }

            if (isChild) {
                if (!added.contains(rec)) {
                    added.add(rec);
                }
                com.uvc.ui.treetable.TreeTableNode par = getRootNode();
                ArrayList l = root;
                if (parentNode != null) {
                    par = parentNode;
                    l = par.getChildren();
                }
                final ContactTreeNode tn = new ContactTreeNode(rec, controller.controller.iconFor(rec, false), par);
                if (rec.isGroupContact()) {
                    n = new GroupNode(controller, tn, par);
                    com.uvc.ui.treetable.TreeTableNode pn = par.getParentNode();
                    // The method walks the ancestors and drops the new group if a node equal to it
                    // already sits among any ancestor's children, or in the root list at root
                    // level. This stops a group from being nested inside itself through its links.
                    while (pn != null) {
                        if (pn.getChildren().contains(n) || (pn == getRootNode() && root.contains(n))) {
                            n = null;
                            break;
                        }
                        pn = pn.getParentNode();
                    }
                    if (n != null) {
                        l.add(n);
                        if (depth < 5) {
                            addChildren(root, n, allItems, linkKeys, topLevel, added, depth + 1);
                        }
                    }
                } else {
                    l.add(tn);
                }
            }
        }
        // This step runs only in the top frame, and only when some records were not placed.
        // Unplaced group contacts go to the root first, with their linked children, so contacts
        // placed under them are already in added. The remaining plain contacts then become root
        // leaves.
        if (parentNode == null && added.size() < allItems.size()) {
            for (Object anAllItems : allItems) {
                rec = (ContactRecord) anAllItems;
                if (rec.isGroupContact() && !added.contains(rec)) {
                    added.add(rec);
                    n = new GroupNode(controller, new ContactTreeNode(rec, controller.controller.iconFor(rec, false), getRootNode()), getRootNode());
                    root.add(n);
                    addChildren(root, n, allItems, linkKeys, topLevel, added, depth + 1);
                }
            }
            for (Object anAllItems : allItems) {
                rec = (ContactRecord) anAllItems;
                if (!rec.isGroupContact() && !added.contains(rec)) {
                    added.add(rec);
                    root.add(new ContactTreeNode(rec, controller.controller.iconFor(rec, false), getRootNode()));
                }
            }
        }
    }

    @Override
    public void setExpandedState(int groupBy, boolean canClear, boolean selectFirst, boolean defaultExpand, boolean setTopLevel) {
        // In linked-group mode, default expansion follows whether groupBy is 1, and the top-level
        // flag then comes from canClear.
        if (controller.controller.getGroupByType() == 4) {
            defaultExpand = groupBy == 1;
            if (groupBy == 1) {
                setTopLevel = canClear;
            }
        }
        super.setExpandedState(groupBy, canClear, selectFirst, defaultExpand, setTopLevel);
    }

    @Override
    public Object getValueAt(Object node, int columnIndex, boolean leaf, boolean expanded) {
        if (expanded) {
            return super.getValueAt(node, columnIndex, leaf, expanded);
        } else {
            // When the node is not expanded, column 14 returns the raw contact type number instead
            // of its localized label; other columns go straight to getCellValue.
            if (columnIndex == 14 && (node instanceof ContactTreeNode)) {
                return ((ContactTreeNode) node).contact.getContactType();
            } else {
                return getCellValue(node, columnIndex);
            }
        }
    }

}
