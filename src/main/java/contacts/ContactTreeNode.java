/*
 * Wraps a contact as a tree-table entry whose cell shows the contact's text with the given icon.
 */
package contacts;

import com.uvc.gui.table.CellValue;
import com.uvc.ui.cells.NodeDisplay;
import com.uvc.gui.tree.TreeEntry;
import com.uvc.ui.treetable.TreeTableNode;

import javax.swing.ImageIcon;

public final class ContactTreeNode implements TreeEntry {

    ContactRecord contact;
    CellValue nodeData;
    TreeTableNode nodeInfo;

    ContactTreeNode(ContactRecord contact, ImageIcon anIcon, TreeTableNode nodeInfo) {
        this.contact = contact;
        this.nodeInfo = nodeInfo;
        // The cell text is the contact's toString at construction, while toString below reads it
        // live, so a renamed contact keeps the old cell text until a new node is built.
        this.nodeData = new CellValue(contact.toString(), new NodeDisplay(null, anIcon),
                null);
    }

    public Object getValue() {
        return this.nodeData;
    }

    public TreeTableNode getInfo() {
        return this.nodeInfo;
    }

    @Override
    public String toString() {
        return this.contact.toString();
    }
}
