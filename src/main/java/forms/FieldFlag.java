package forms;

/**
 * One flag of a flags-type custom field: its label and its bit in the
 * field's value.
 */
public class FieldFlag {
    public final String label;
    public final int mask;

    public FieldFlag(String label, int mask) {
        this.label = label;
        this.mask = mask;
    }
}
