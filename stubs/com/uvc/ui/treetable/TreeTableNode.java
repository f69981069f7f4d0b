// Stand-in for the host framework's com.uvc.ui.treetable.TreeTableNode (the host is not available).
// A group row of a tree table: a name, its parent, a display decoration, a sort key and its child rows.
package com.uvc.ui.treetable;

import com.uvc.ui.cells.NodeDisplay;

import java.util.ArrayList;

public class TreeTableNode {
    private final String name;
    private final TreeTableNode parent;
    private final Comparable sortKey;
    private final ArrayList children = new ArrayList();
    public NodeDisplay display;

    public TreeTableNode(String name, TreeTableNode parent) {
        this(name, parent, null, null);
    }

    public TreeTableNode(String name, TreeTableNode parent, NodeDisplay display, Comparable sortKey) {
        this.name = name;
        this.parent = parent;
        this.display = display;
        this.sortKey = sortKey;
    }

    public ArrayList getChildren() {
        return children;
    }

    public TreeTableNode getParentNode() {
        return parent;
    }

    public Comparable getSortKey() {
        return sortKey;
    }

    public int indexOf(Object child) {
        return children.indexOf(child);
    }

    @Override
    public String toString() {
        return name;
    }
}
