/*
 * Tree-table node for a group contact, labelled by the contact node's text and displayed with the
 * display value of the contact node's data.
 */
package contacts;

import com.uvc.ui.cells.NodeDisplay;
import com.uvc.ui.treetable.TreeTableNode;

public class GroupNode extends TreeTableNode {
	final ContactPanel controller;

	public GroupNode(ContactPanel controller, ContactTreeNode contactNode, TreeTableNode parent) {
		super(contactNode.toString(), parent);
		this.controller = controller;
		this.display = new NodeDisplay(null, null, contactNode.nodeData.getDisplayValue(), null, true, true);
		this.contactNode = contactNode;
	}
	
	ContactTreeNode contactNode;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GroupNode))
			return false;
		return ((GroupNode) o).contactNode.contact.equals(this.contactNode.contact);
	}

	public String getCodeString() {
		return Integer.toString(contactNode.contact.getCode());
	}

}
