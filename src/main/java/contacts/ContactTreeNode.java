package contacts;

import com.uvc.gui.render.CellData;
import com.uvc.gui.render.CellIcon;
import com.uvc.gui.tree.TreeEntry;
import com.uvc.gui.tree.TreeEntryInfo;

import javax.swing.ImageIcon;

public final class ContactTreeNode implements TreeEntry {

    ContactRecord contact;
    CellData nodeData;
    TreeEntryInfo nodeInfo;

    ContactTreeNode(ContactRecord contact, ImageIcon anIcon, TreeEntryInfo nodeInfo) {
        this.contact = contact;
        this.nodeInfo = nodeInfo;
        this.nodeData = new CellData(contact.toString(), new CellIcon(null, anIcon),
                null);
    }

    public Object getValue() {
        return this.nodeData;
    }

    public TreeEntryInfo getInfo() {
        return this.nodeInfo;
    }

    @Override
    public String toString() {
        return this.contact.toString();
    }
}
