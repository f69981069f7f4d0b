package common;

/**
 * An e-mail address of a contact, with the address it belongs to and
 * whether it is the preferred or a hidden one.
 */
public class ContactDetail extends ContactNode {
    private final AddressKind kind;
    private final boolean preferred;
    private final boolean hidden;

    public ContactDetail(ContactInfoNodeType entryType, Object value, AddressKind kind, boolean preferred,
            boolean hidden) {
        super(entryType, value);
        this.kind = kind;
        this.preferred = preferred;
        this.hidden = hidden;
    }

    public AddressKind getKind() {
        return kind;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isEmpty() {
        return getName().trim().length() == 0;
    }

    @Override
    public Object clone() {
        return new ContactDetail(entryType, value, kind, preferred, hidden);
    }
}
