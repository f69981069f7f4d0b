// Stand-in for the host framework's com.uvc.gui.tree.TreeTableModelBase (the host is not available).
// Model of a tree table: a tree of group rows (TreeTableNode) and leaf rows (TreeEntry) that is at the
// same time the JTable model of the rows the tree currently shows.
package com.uvc.gui.tree;

import com.uvc.gui.table.CellValue;
import com.uvc.ui.treetable.TreeTable;
import com.uvc.ui.treetable.TreeTableNode;

import java.util.Comparator;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public abstract class TreeTableModelBase extends AbstractTableModel implements TreeModel, com.uvc.ui.TreeTableModel {
    private final TreeTableNode root;
    private final EventListenerList treeListeners = new EventListenerList();
    protected int treeColumnIndex;
    private TreeTable table;

    public TreeTableModelBase(TreeTableNode root) {
        this.root = root;
    }

    public int getTreeColumnIndex() {
        return treeColumnIndex;
    }

    public void setTree(TreeTable table) {
        this.table = table;
    }

    public abstract Object getCellValue(Object node, int col);

    public abstract boolean isCellEditable(Object node, int col);

    public abstract void applyEdit(Object value, Object node, int col);

    // display: the value shown in the cell; otherwise the value rows are sorted by
    public Object getValueAt(Object node, int col, boolean leaf, boolean display) {
        return getCellValue(node, col);
    }

    public int getDragMode() {
        return 1;
    }

    public Object[] getPathTo(Object node, int depth) {
        if (node == null)
            return depth == 0 ? null : new Object[depth];
        depth++;
        Object parent = node instanceof TreeEntry ? ((TreeEntry) node).getInfo() : ((TreeTableNode) node).getParentNode();
        Object[] path = getPathTo(parent, depth);
        path[path.length - depth] = node;
        return path;
    }

    // Sorts every group's rows by a column, and a level of group rows by their key or name, then shows the sorted tree.
    public void setExpandedState(int sortColumn, boolean ascending, boolean selectFirst, boolean defaultExpand, boolean groupsAscending) {
        sort(root, sortColumn, ascending, groupsAscending);
        fireTreeStructureChanged(this, new Object[] { root }, null, null);
        if (table != null) {
            if (defaultExpand)
                table.restoreExpansion(root, "");
            if (selectFirst && table.getRowCount() > 0)
                table.getTree().setSelectionRow(0);
        }
    }

    private void sort(TreeTableNode node, final int col, final boolean ascending, final boolean groupsAscending) {
        List children = node.getChildren();
        // a level that holds group rows is ordered as a whole in the group order, its contacts among them
        final boolean grouped = children.stream().anyMatch(child -> child instanceof TreeTableNode);
        children.sort(new Comparator() {
            public int compare(Object a, Object b) {
                int r = compareRows(a, b, col);
                return (grouped ? groupsAscending : ascending) ? r : -r;
            }
        });
        for (Object child : children)
            if (child instanceof TreeTableNode)
                sort((TreeTableNode) child, col, ascending, groupsAscending);
    }

    private int compareRows(Object a, Object b, int col) {
        if (a instanceof TreeTableNode && b instanceof TreeTableNode) {
            Comparable ka = ((TreeTableNode) a).getSortKey();
            Comparable kb = ((TreeTableNode) b).getSortKey();
            if (ka != null && kb != null)
                return ka.compareTo(kb);
        }
        Object va = sortValue(a, col);
        Object vb = sortValue(b, col);
        if (va instanceof Comparable && vb != null && va.getClass() == vb.getClass())
            return ((Comparable) va).compareTo(vb);
        return String.valueOf(va == null ? "" : va).compareToIgnoreCase(String.valueOf(vb == null ? "" : vb));
    }

    private Object sortValue(Object node, int col) {
        Object v = node instanceof TreeTableNode ? node.toString() : getValueAt(node, col, true, false);
        if (v instanceof CellValue)
            return ((CellValue) v).value != null ? ((CellValue) v).value : v.toString();
        return v;
    }

    public void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
        for (TreeModelListener l : treeListeners.getListeners(TreeModelListener.class))
            l.treeStructureChanged(event);
        if (table != null)
            table.rowsChanged();
    }

    // TreeModel

    public Object getRoot() {
        return root;
    }

    public Object getChild(Object parent, int index) {
        return ((TreeTableNode) parent).getChildren().get(index);
    }

    public int getChildCount(Object parent) {
        return parent instanceof TreeTableNode ? ((TreeTableNode) parent).getChildren().size() : 0;
    }

    public boolean isLeaf(Object node) {
        return !(node instanceof TreeTableNode);
    }

    public int getIndexOfChild(Object parent, Object child) {
        return parent instanceof TreeTableNode ? ((TreeTableNode) parent).indexOf(child) : -1;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener l) {
        treeListeners.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        treeListeners.remove(TreeModelListener.class, l);
    }

    // TableModel over the rows the tree shows

    public Object nodeForRow(int row) {
        TreePath path = table == null ? null : table.getTree().getPathForRow(row);
        return path == null ? null : path.getLastPathComponent();
    }

    public int getRowCount() {
        return table == null ? 0 : table.getTree().getRowCount();
    }

    public Object getValueAt(int row, int col) {
        Object node = nodeForRow(row);
        return node == null ? null : getValueAt(node, col, isLeaf(node), true);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        Object node = nodeForRow(row);
        return node != null && isCellEditable(node, col);
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        Object node = nodeForRow(row);
        if (node != null)
            applyEdit(value, node, col);
    }
}
