package contacts;

import shared.ContactUtils;
import shared.CustomField;

import java.util.List;

import org.w3c.dom.Element;

// The custom contact fields shown as table columns after the fixed ones.
class CustomFieldColumns {
    private final int firstColumn;
    private final List<CustomField> fields;

    CustomFieldColumns(int firstColumn, List<CustomField> fields) {
        this.firstColumn = firstColumn;
        this.fields = fields;
    }

    // The contact's value of the field in column col, read from its stored values.
    Object getValue(int col, ContactRecord contact, String values, Object noValue) {
        int index = col - firstColumn;
        if (index < 0 || index >= fields.size())
            return noValue;
        Element value = ContactUtils.findElement(ContactUtils.parseXml(values), fields.get(index).name);
        return value == null ? noValue : value.getTextContent();
    }

    // Whether the contact's value of the custom field of a search criterion (types from 24 on) matches it.
    boolean matches(common.SearchCriterion criterion, String values) {
        Object value = getValue(criterion.fieldId - 24 + firstColumn, null, values, "");
        return criterion.matchesString((String) value);
    }
}
