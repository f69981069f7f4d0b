/*
 * Pairs a contact record with its tree label, a user code string and the owning tree panel; its
 * text form is the label's display text, requested with both flags true.
 */
package contacts;

import common.ContactNode;

class ContactEntry {
    ContactRecord contact;

    ContactNode label;

    String userCode;

    final ContactTreePanel owner;

    ContactEntry(final ContactTreePanel owner, final ContactRecord contact,
            final ContactNode nodeLabel, final String ucode) {
        super();
        this.owner = owner;
        this.contact = contact;
        this.label = nodeLabel;
        this.userCode = ucode;
    }

    @Override
    public String toString() {
        return this.label.getDisplayText(true, true);
    }
}
