// Stand-in for the host framework's com.uvc.ui.treetable.TreeTable (the host is not available).
// A JTable whose rows are the rows of a JTree over the same model: the tree column is painted by the
// tree (click left of a group's name to expand or collapse it), the other columns by table renderers,
// and the table and tree share one selection.
package com.uvc.ui.treetable;

import com.uvc.gui.table.CellValue;
import com.uvc.gui.tree.TreeEntry;
import com.uvc.gui.tree.TreeTableModelBase;
import com.uvc.ui.ExtendedTree;
import com.uvc.ui.TreeHost;
import com.uvc.ui.render.ContactNodeRenderer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class TreeTable extends JTable implements MouseListener, TreeHost {
    private final TreeTableModelBase treeModel;
    private final TreeRenderer tree;
    private final SharedSelection selection = new SharedSelection();
    private int treeColumn;
    private boolean rowDragging;
    private boolean personalVisible = true;
    private boolean businessVisible = true;

    public TreeTable(TreeTableModelBase model, boolean rootVisible) {
        super(model);
        treeModel = model;
        treeModel.setTree(this);
        tree = new TreeRenderer();
        tree.setModel(model);
        tree.setRootVisible(rootVisible);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new NodeRenderer());
        tree.setSelectionModel(selection);
        setSelectionModel(selection.getListSelectionModel());
        tree.addTreeExpansionListener(new javax.swing.event.TreeExpansionListener() {
            public void treeExpanded(javax.swing.event.TreeExpansionEvent e) {
                rowsChanged();
            }

            public void treeCollapsed(javax.swing.event.TreeExpansionEvent e) {
                rowsChanged();
            }
        });
        treeColumn = model.getTreeColumnIndex();
        setDefaultRenderer(CellValue.class, new ContactNodeRenderer());
    }

    // Finishes the setup once the subclass has added its own listeners.
    public void completeSetup() {
        addMouseListener(this);
        tree.setRowHeight(getRowHeight());
        setAutoResizeMode(AUTO_RESIZE_OFF);
        setFillsViewportHeight(true);
        treeColumn = treeModel.getTreeColumnIndex();
    }

    // The table's rows follow the tree's rows; the selection is kept by tree path.
    public void rowsChanged() {
        selection.updating = true;
        try {
            treeModel.fireTableDataChanged();
        } finally {
            selection.updating = false;
        }
        selection.resetRowSelection();
    }

    public ExtendedTree getTree() {
        return tree;
    }

    public void setTreeColumn(int column) {
        treeColumn = column;
        repaint();
    }

    public void setRowDragging(boolean dragging) {
        rowDragging = dragging;
    }

    // showHeader: whether the column header is shown; reorder: whether columns may be moved
    public void setHeaderOptions(boolean showHeader, boolean reorder) {
        if (getTableHeader() != null) {
            getTableHeader().setVisible(showHeader);
            getTableHeader().setReorderingAllowed(reorder);
        }
    }

    public void setPersonalVisible(boolean visible) {
        personalVisible = visible;
    }

    public void setBusinessVisible(boolean visible) {
        businessVisible = visible;
    }

    // style: 0 no grid lines, 1 vertical, 2 horizontal, 3 both; the host's second argument is not used here
    public void setSortOrder(int style, int unused) {
        setShowVerticalLines((style & 1) != 0);
        setShowHorizontalLines((style & 2) != 0);
    }

    public void selectNodes(Object[] nodes) {
        tree.clearSelection();
        for (Object node : nodes) {
            Object[] path = node == null ? null : treeModel.getPathTo(node, 0);
            if (path != null)
                tree.addSelectionPath(new TreePath(path));
        }
        int row = getSelectedRow();
        if (row >= 0)
            scrollRectToVisible(getCellRect(row, 0, true));
    }

    // The groups that are collapsed, by their path of names, one a line.
    public String getCollapsedNodes() {
        List<String> collapsed = new ArrayList<>();
        collectCollapsed(new TreePath(treeModel.getRoot()), collapsed);
        return String.join("\n", collapsed);
    }

    private void collectCollapsed(TreePath path, List<String> collapsed) {
        for (Object child : ((TreeTableNode) path.getLastPathComponent()).getChildren()) {
            if (child instanceof TreeTableNode) {
                TreePath childPath = path.pathByAddingChild(child);
                if (!tree.isExpanded(childPath))
                    collapsed.add(key(childPath));
                collectCollapsed(childPath, collapsed);
            }
        }
    }

    private static String key(TreePath path) {
        StringBuilder s = new StringBuilder();
        for (int i = 1; i < path.getPathCount(); i++)
            s.append('/').append(path.getPathComponent(i));
        return s.toString();
    }

    // Expands every group below root except those named in state (as written by getCollapsedNodes).
    public void restoreExpansion(TreeTableNode root, String state) {
        List<String> collapsed = state == null ? List.of() : Arrays.asList(state.split("\n"));
        expand(new TreePath(treeModel.getPathTo(root, 0)), collapsed);
        rowsChanged();
    }

    private void expand(TreePath path, List<String> collapsed) {
        for (Object child : ((TreeTableNode) path.getLastPathComponent()).getChildren()) {
            if (child instanceof TreeTableNode) {
                TreePath childPath = path.pathByAddingChild(child);
                if (collapsed.contains(key(childPath))) {
                    tree.collapsePath(childPath);
                } else {
                    tree.expandPath(childPath);
                    expand(childPath, collapsed);
                }
            }
        }
    }

    // Writes the shown rows as a CSV file (which Excel opens) that the user picks.
    public void exportToExcel(Component owner, JRootPane rootPane) {
        JFileChooser chooser = new JFileChooser();
        chooser.setSelectedFile(new File("contacts.csv"));
        if (chooser.showSaveDialog(rootPane) != JFileChooser.APPROVE_OPTION)
            return;
        try (PrintWriter out = new PrintWriter(chooser.getSelectedFile(), StandardCharsets.UTF_8)) {
            List<String> cells = new ArrayList<>();
            for (int col = 0; col < getColumnCount(); col++)
                cells.add(csv(getColumnName(col)));
            out.println(String.join(",", cells));
            for (int row = 0; row < getRowCount(); row++) {
                cells.clear();
                for (int col = 0; col < getColumnCount(); col++)
                    cells.add(csv(getValueAt(row, col)));
                out.println(String.join(",", cells));
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(rootPane, e.getMessage(), null, JOptionPane.ERROR_MESSAGE);
        }
    }

    private static String csv(Object value) {
        String s = value == null ? "" : value instanceof TreeEntry ? String.valueOf(((TreeEntry) value).getValue())
                : value.toString();
        return "\"" + s.replace("\"", "\"\"") + "\"";
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (convertColumnIndexToModel(column) == treeColumn)
            return tree;
        return super.getCellRenderer(row, column);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if (tree != null)
            tree.updateUI();
    }

    // A press left of a group's name in the tree column expands or collapses the group.
    public void mousePressed(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        int column = columnAtPoint(e.getPoint());
        if (row < 0 || column < 0 || convertColumnIndexToModel(column) != treeColumn)
            return;
        TreePath path = tree.getPathForRow(row);
        Rectangle bounds = tree.getPathBounds(path);
        if (path != null && bounds != null && !tree.getModel().isLeaf(path.getLastPathComponent())
                && e.getX() - getCellRect(row, column, false).x < bounds.x) {
            if (tree.isExpanded(path))
                tree.collapsePath(path);
            else
                tree.expandPath(path);
        }
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    // The tree, painted as the renderer of the tree column: each cell shows the tree's row.
    private final class TreeRenderer extends ExtendedTree implements TableCellRenderer {
        private int visibleRow;

        @Override
        public void setBounds(int x, int y, int w, int h) {
            super.setBounds(x, 0, w, TreeTable.this.getHeight());
        }

        @Override
        public void paint(Graphics g) {
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus,
                int row, int column) {
            setBackground(selected ? table.getSelectionBackground() : table.getBackground());
            visibleRow = row;
            return this;
        }
    }

    // Group rows show their name and decoration icon, leaf rows their name cell.
    private final class NodeRenderer extends DefaultTreeCellRenderer {
        @Override
        public Component getTreeCellRendererComponent(JTree t, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean focus) {
            Object shown = value instanceof TreeEntry ? ((TreeEntry) value).getValue() : value;
            super.getTreeCellRendererComponent(t, shown, selected, expanded, leaf, row, focus);
            if (value instanceof TreeTableNode && ((TreeTableNode) value).display != null)
                setIcon(((TreeTableNode) value).display.icon);
            else if (shown instanceof CellValue)
                setIcon(((CellValue) shown).getDisplayValue());
            else if (leaf)
                setIcon(null);
            return this;
        }
    }

    // One selection for tree and table: the tree keeps it by path, the table's list model by row.
    private final class SharedSelection extends DefaultTreeSelectionModel {
        boolean updating;

        SharedSelection() {
            listSelectionModel.addListSelectionListener(e -> {
                if (updating || e.getValueIsAdjusting())
                    return;
                updating = true;
                try {
                    clearSelection();
                    for (int row = listSelectionModel.getMinSelectionIndex(); row >= 0
                            && row <= listSelectionModel.getMaxSelectionIndex(); row++) {
                        TreePath path = listSelectionModel.isSelectedIndex(row) ? tree.getPathForRow(row) : null;
                        if (path != null)
                            addSelectionPath(path);
                    }
                } finally {
                    updating = false;
                }
            });
            setSelectionMode(DISCONTIGUOUS_TREE_SELECTION);
        }

        ListSelectionModel getListSelectionModel() {
            return listSelectionModel;
        }

        @Override
        public void resetRowSelection() {
            if (updating)
                return;
            updating = true;
            try {
                super.resetRowSelection();
            } finally {
                updating = false;
            }
        }
    }
}
