/*
 * Moves or copies the contacts at a set of tree paths onto a target node, first in the store and
 * then in the tree. run works off the Swing thread: it resolves each path to its contact and
 * writes flag or link changes through ContactQuery and ContactActions. runSwingUpdate then mirrors
 * those changes in the controller and the tree model. The two phases share paths, where run nulls
 * out entries that are not contacts, and links, where run leaves a slot null when the target is
 * the root node.
 */
package contacts;

import com.uvc.ui.tree.ColorTreeNode;

import app.contacts.ContactQuery;

import common.ContactLink;
import common.actions.ContactActions;

import javax.swing.tree.TreePath;

class ContactMoveTask
implements com.uvc.ui.BackgroundTask {

    /**
     * Also serves as a skip list between the two phases: a null entry means run found no contact
     * there, and runSwingUpdate passes over it.
     */
    final TreePath[] paths;

    final ColorTreeNode targetNode;

    final boolean copy;

    /**
     * One slot per path, filled only when the target is a contact node, so a null slot later means
     * the drop was onto the root.
     */
    ContactLink[] links;

    final ContactTreePanel owner;

    ContactMoveTask(final ContactTreePanel owner, final TreePath[] paths,
            final ColorTreeNode targetNode, final boolean copy) {
        super();
        this.owner = owner;
        this.paths = paths;
        this.targetNode = targetNode;
        this.copy = copy;
        this.links = new ContactLink[this.paths.length];
    }

    /**
     * Only touches the store; no tree node is changed here.
     */
    @Override
    public void run() {
        for (int i = 0; i < this.paths.length; i++) {
            final ColorTreeNode node = this.owner.getNode(this.paths[i]);
            ContactRecord contact = null;
            if (node != null)
                if (node.getUserObject() instanceof ContactRecord) {
                    contact = (ContactRecord) node.getUserObject();
                }
            if (contact == null) {
                this.paths[i] = null;
                continue;
            }
            ContactRecord targetContact = null;
            // Dropping on the root sets bit flags on the contact. Dropping on a contact node
            // instead builds a ContactLink from the dragged contact's code to the target's code
            // and stores it through updateLink.
            if (this.targetNode == this.owner.rootNode) {
                ContactQuery.updateBitFlags(this.owner.globalPool,
                        contact.getCode(), 0xFF, 1, this.owner.userInfo
                                .getUserCode());
            }
            else {
                targetContact = (ContactRecord) this.targetNode.getUserObject();
                this.links[i] = new ContactLink(2, 0,
                        contact.getCode(), targetContact.getCode());
                ContactActions.updateLink(
                        this.owner.globalPool, 4, 0, this.links[i],
                        this.owner.userInfo.getUserCode());
            }
            // For a move, the contact is detached from its old place. Leaving the root for a group
            // calls updateBitFlags with the 0xFE mask. Leaving a group removes the link to that
            // group, unless that group is the target itself. A move from the root to the root
            // changes nothing here.
            if (!this.copy) {
                final ColorTreeNode parent = (ColorTreeNode) node.getParent();
                if (parent == this.owner.rootNode) {
                    if (this.targetNode != this.owner.rootNode)
                        ContactQuery.updateBitFlags(
                                this.owner.globalPool,
                                contact.getCode(), 0xFE, 0,
                                this.owner.userInfo.getUserCode());
                }
                else
                    if (targetContact == null
                            || ((ContactRecord) parent
                                .getUserObject()).getCode() != targetContact
                                .getCode()) {
                            final ContactLink link = new ContactLink(0, 0,
                                    contact.getCode(), ((ContactRecord) parent
                                            .getUserObject()).getCode());
                            ContactActions.updateLink(this.owner.globalPool,
                                    3, 0, link,
                                    this.owner.userInfo.getUserCode());
                        }
            }
        }
    }

    /**
     * Runs on the Swing thread after run. It first sends a contact order for the current user,
     * then rebuilds tree entries for every path run kept.
     */
    @Override
    public void runSwingUpdate() {
        this.owner.controller.sendContactOrder(4, null,
                this.owner.userInfo.getUserCode(), 0);
        for (int i = 0; i < this.paths.length; i++) {
            if (this.paths[i] == null)
                continue;
            // The node is looked up again from the path, since run kept no node references.
            final ColorTreeNode node = this.owner.getNode(this.paths[i]);
            ContactRecord contact = null;
            if (node != null)
                if (node.getUserObject() instanceof ContactRecord) {
                    contact = (ContactRecord) node.getUserObject();
                }
            if (contact == null)
                continue;
            ColorTreeNode targetNode = null;
            // A null link means a root target, which needs no controller link; otherwise the tree
            // is changed only when addContactLink returns true.
            if (this.links[i] == null
                    || this.owner.controller.addContactLink(this.links[i],
                            this.owner.userInfo.getUserCode())) {
                final ColorTreeNode parent = (ColorTreeNode) node.getParent();
                // The contact gets a fresh node rather than reusing the dragged one, which a move
                // removes from its old parent below.
                final ColorTreeNode leaf = new ColorTreeNode(contact);
                // Boolean child is a placeholder for children not loaded yet
                leaf.add(new ColorTreeNode(Boolean.TRUE));
                // Mirrors the store change in memory: leaving the root clears the preferred flag,
                // and leaving a group removes the controller's link to that group.
                if (!this.copy) {
                    parent.remove(node);
                    if (parent == this.owner.rootNode) {
                        contact.setPreferred(false);
                    }
                    else {
                        this.owner.controller.removeContactLink(contact.getCode(),
                                ((ContactRecord) parent.getUserObject())
                                        .getCode(), contact.getUserCode());
                    }
                }
                // A root target gets the leaf only if the contact is not already shown on the
                // root. The leaf is inserted before the root's last child, e.g. at index 4 when
                // the root has 5 children.
                if (this.targetNode == this.owner.rootNode) {
                    if (!contact.isShowOnRootContact()) {
                        contact.setPreferred(true);
                        targetNode = this.targetNode;
                        targetNode.insert(leaf,
                                targetNode.getChildCount() - 1);
                    }
                }
                else {
                    // A contact target takes the leaf only when it has no children or its children
                    // are already loaded; if its first child is still the Boolean placeholder, no
                    // leaf is added.
                    if (this.targetNode.isLeaf()) {
                        (targetNode = this.targetNode).add(leaf);
                    }
                    else
                        if (!(((ColorTreeNode) this.targetNode
                                .getFirstChild()).getUserObject() instanceof Boolean)) {
                            (targetNode = this.targetNode).add(leaf);
                        }
                }
                // Both the old parent and the target are reloaded and the target is expanded, so
                // the result shows at once.
                this.owner.treeModel.reload(parent);
                this.owner.treeModel.reload(this.targetNode);
                final TreePath treePath = new TreePath(this.targetNode
                        .getPath());
                this.owner.tree.expandPath(treePath);
            }
        }
    }
}
