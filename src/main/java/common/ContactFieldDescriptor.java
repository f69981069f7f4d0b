package common;

/**
 * A field that search criteria can be set on: its label, id and kind.
 */
public class ContactFieldDescriptor {
    public final String label;
    public final int fieldId;
    public final FieldKind kind;

    public ContactFieldDescriptor(String label, int fieldId, FieldKind kind) {
        this.label = label;
        this.fieldId = fieldId;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return label;
    }
}
