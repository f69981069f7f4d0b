// Stand-in for the host framework's com.uvc.gui.tree.TreeEntry (the host is not available).
// A leaf row of a tree table: its name cell and the group row it belongs to.
package com.uvc.gui.tree;

import com.uvc.ui.treetable.TreeTableNode;

public interface TreeEntry {
    Object getValue();

    TreeTableNode getInfo();
}
