package common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One condition of a search view: a field, how it is matched (0 contains,
 * 1 does not contain, 2 is, 3 is not, 4 starts with, 5 ends with) and the
 * value(s) it is matched against.
 */
public class SearchCriterion {
    public int fieldId;
    public int matchMode;
    public List values = new ArrayList();

    public SearchCriterion(int fieldId, int matchMode) {
        this.fieldId = fieldId;
        this.matchMode = matchMode;
    }

    SearchCriterion(SearchCriterion other) {
        this(other.fieldId, other.matchMode);
        values.addAll(other.values);
    }

    /** The (first) value: an Integer for list fields, a Date for dates, else a String. */
    @SuppressWarnings("unchecked")
    public <T> T getValue() {
        return values.isEmpty() ? null : (T) values.get(0);
    }

    public void setValue(int value) {
        setObject(Integer.valueOf(value));
    }

    public void setText(String text) {
        setObject(text);
    }

    void setObject(Object value) {
        values.clear();
        if (value != null)
            values.add(value);
    }

    public boolean matchesString(String text) {
        String s = text == null ? "" : text.toLowerCase();
        if (values.isEmpty())
            return (matchMode == 2) == (s.length() == 0);
        boolean negative = matchMode == 1 || matchMode == 3;
        for (Object item : values) {
            String v = String.valueOf(item).toLowerCase();
            boolean found;
            if (matchMode == 2 || matchMode == 3)
                found = s.equals(v);
            else if (matchMode == 4)
                found = s.startsWith(v);
            else if (matchMode == 5)
                found = s.endsWith(v);
            else
                found = s.contains(v);
            if (found)
                return !negative;
        }
        return negative;
    }

    /** Matches the day of the date (is / is not / on or after / on or before). */
    public boolean matchesDate(Calendar date) {
        Object value = getValue();
        if (!(value instanceof Date))
            return false;
        Calendar other = Calendar.getInstance();
        other.setTime((Date) value);
        int compare = Integer.compare(date.get(Calendar.YEAR) * 400 + date.get(Calendar.DAY_OF_YEAR),
                other.get(Calendar.YEAR) * 400 + other.get(Calendar.DAY_OF_YEAR));
        if (matchMode == 1 || matchMode == 3)
            return compare != 0;
        if (matchMode == 4)
            return compare >= 0;
        if (matchMode == 5)
            return compare <= 0;
        return compare == 0;
    }

    public boolean matchesInt(int number) {
        boolean found = values.contains(Integer.valueOf(number));
        return (matchMode == 1 || matchMode == 3) ? !found : found;
    }
}
