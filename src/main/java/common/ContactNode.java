package common;

import com.uvc.data.ContactInfoNodeData;
import com.uvc.utils.LocaleUtils;

/**
 * One detail of a contact (phone, e-mail, web address, date, note...):
 * its type and its value.
 */
public class ContactNode extends ContactInfoNodeData implements Comparable, Cloneable {
    protected ContactInfoNodeType entryType;
    protected Object value;

    public ContactNode(ContactInfoNodeType entryType, Object value) {
        this.entryType = entryType;
        this.value = value;
    }

    public ContactInfoNodeType getEntryType() {
        return entryType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** The raw value as text (the number, address or URL itself). */
    public String getName() {
        return value == null ? "" : value.toString();
    }

    /**
     * The text shown for this node.
     * @param prependType put the localized type label in front.
     * @param asLink show web and e-mail addresses as an underlined link.
     */
    public String getDisplayText(boolean prependType, boolean asLink) {
        String label = (prependType && entryType != null)
                ? LocaleUtils.getString("Resources/Contact/LocaleInfo", entryType.name()) + ": " : "";
        if (asLink && (entryType == ContactInfoNodeType.URL || entryType == ContactInfoNodeType.BURL
                || entryType == ContactInfoNodeType.EMAIL))
            return "<html>" + label + "<font color=blue><u>" + getName() + "</u></font></html>";
        return label + getName();
    }

    @Override
    public Object clone() {
        return new ContactNode(entryType, value);
    }

    /** Nodes sort by their type, phones first. */
    public int compareTo(Object other) {
        ContactInfoNodeType otherType = ((ContactNode) other).entryType;
        if (entryType == null || otherType == null)
            return entryType == otherType ? 0 : (entryType == null ? 1 : -1);
        return entryType.compareTo(otherType);
    }

    @Override
    public String toString() {
        return getDisplayText(false, false);
    }
}
