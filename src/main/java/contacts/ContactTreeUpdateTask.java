/*
 * Rebuilds the contact tree rows for a ContactPanel and reselects the given records. run waits up
 * to 30 seconds on panel.helper, then builds rows from the controller's contact list and records
 * its size. runSwingUpdate reads those results, so it must follow run. It replaces the root's
 * children, adjusts the tree layout for the view mode, reapplies sorting, refreshes the panel and
 * selects the nodes matching entries. After a timeout, both steps do nothing.
 */
package contacts;

import com.uvc.ui.SwingTask;

import java.util.ArrayList;
import java.util.List;

class ContactTreeUpdateTask implements SwingTask {
    final ContactRecord[] entries;
    private ArrayList results;
    private boolean timedOut;
    final ContactPanel panel;

    ContactTreeUpdateTask(final ContactPanel panel, final ContactRecord[] entries) {
        this.panel = panel;
        this.entries = entries;
        this.results = null;
        this.timedOut = false;
    }

    @Override
    public void run() {
        this.timedOut = !this.panel.helper.waitFor(30000);
        if (this.timedOut) {
            return;
        }
        final List list = this.panel.controller.getContactList();
        this.panel.lastNodeCount = list.size();
        this.results = this.panel.treeModel.buildRows(true, list);
    }

    @Override
    public void runSwingUpdate() {
        if (this.timedOut) {
            return;
        }
        // Signals helper, the lock that run waited on.
        this.panel.helper.signal();
        this.panel.treeModel.getRootNode().getChildren().clear();
        // In view mode 4 the root is shown and column 0 holds the tree; in other modes column 1
        // holds it.
        this.panel.contactTable.getTree().setRootVisible(this.panel.controller.getViewMode() == 4);
        this.panel.contactTable.setHeaderOptions(this.panel.controller.getViewMode() != 4, this.panel.controller.getViewMode() != 1 && this.panel.controller.getViewMode() != 4);
        this.panel.contactTable.setTreeColumn((this.panel.controller.getViewMode() != 4) ? 1 : 0);
        if (this.results != null) {
            this.panel.treeModel.getRootNode().getChildren().addAll(this.results);
        }
        this.panel.tableHeader.isAscending();
        // Sorting runs when a header column is chosen or the view mode is above 0. Without a
        // chosen column it uses column 1 ascending, and a group sort order of 0 sorts by code.
        if (this.panel.tableHeader.getSortColumn() != -1 || this.panel.controller.getViewMode() > 0) {
            int sortColumn = 1;
            boolean ascending = true;
            final boolean sortByCode = this.panel.controller.getGroupSortOrder() == 0;
            if (this.panel.tableHeader.getSortColumn() != -1) {
                sortColumn = this.panel.tableHeader.getSortColumn();
                ascending = this.panel.tableHeader.isAscending();
            }
            this.panel.treeModel.setExpandedState(sortColumn, ascending, false, true, sortByCode);
        }
        this.panel.fireRootChanged();
        this.panel.restoreCollapsedNodes();
        this.panel.updateStatus();
        this.panel.setCursor(null);
        final ContactTreeNode[] nodes = new ContactTreeNode[this.entries.length];
        for (int i = 0; i < this.entries.length; ++i) {
            nodes[i] = this.panel.treeModel.findNode(this.entries[i], this.panel.treeModel.getRootNode());
        }
        this.panel.contactTable.selectNodes(nodes);
    }
}
