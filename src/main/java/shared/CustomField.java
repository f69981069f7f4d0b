package shared;

import forms.FieldFlag;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom field of the contacts: its name (also its XML element name), its
 * flags when it is a flags field, and the value read for one contact.
 */
public class CustomField {
    public final String name;
    public final boolean hidden;
    public final List<FieldFlag> flagList = new ArrayList<FieldFlag>();
    private String value;

    public CustomField(String name, boolean hidden) {
        this.name = name;
        this.hidden = hidden;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The value as shown: for a flags field, the labels of the flags set. */
    public String displayValue() {
        if (flagList.isEmpty() || value == null)
            return value;
        int bits = 0;
        try {
            bits = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return value;
        }
        StringBuilder sb = new StringBuilder();
        for (FieldFlag flag : flagList) {
            if ((bits & flag.mask) != 0)
                sb.append(sb.length() > 0 ? ", " : "").append(flag.label);
        }
        return sb.toString();
    }
}
