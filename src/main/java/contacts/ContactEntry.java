package contacts;

import model.ContactNode;

class ContactEntry {
    ContactInfo contact;

    ContactNode label;

    String userCode;

    final ContactTreePanel owner;

    ContactEntry(final ContactTreePanel owner, final ContactInfo contact,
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
