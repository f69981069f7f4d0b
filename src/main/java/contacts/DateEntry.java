/*
 * Contact info node that formats date-valued entries with the locale's date formats and hands
 * every other entry type to ContactNode.
 */
package contacts;

import com.uvc.data.ContactInfoNodeData.ContactInfoNodeType;
import com.uvc.utils.LocaleUtils;

import java.text.DateFormat;
import java.util.Calendar;

import common.ContactNode;

class DateEntry extends ContactNode implements Comparable {
    public DateEntry(final ContactInfoNodeType entryType, final Object value) {
        super(entryType, value);
    }

    /**
     * The copy shares the same value object.
     */
    @Override
    public Object clone() {
        return new DateEntry(this.entryType, this.value);
    }

    /**
     * Returns the display text with prependType and forTooltip both false.
     */
    @Override
    public String toString() {
        return this.getDisplayText(false, false);
    }

    /**
     * DATEOFBIRTH and REVIEWDATE values are formatted as medium dates, and FOLLOWUPDATE expects a
     * Calendar value. CONTACTNAME, a null type and any other type use the ContactNode text.
     */
    @Override
    public String getDisplayText(final boolean prependType, final boolean forTooltip) {
        if (this.entryType == ContactInfoNodeType.CONTACTNAME) {
            return super.getDisplayText(prependType, forTooltip);
        }
        String result = "";
        if (null == this.entryType) {
            return super.getDisplayText(prependType, forTooltip);
        }
        switch (this.entryType) {
            case DATEOFBIRTH:
            case REVIEWDATE: {
                result = result + LocaleUtils.getDateFormat(DateFormat.MEDIUM).format(this.value);
                break;
            }
            case FOLLOWUPDATE: {
                final Calendar cal = (Calendar)this.value;
                // no time of day set: show the date only
                if (cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0) {
                    result += LocaleUtils.getDateFormat(DateFormat.FULL).format(cal.getTime());
                    break;
                }
                // For example, a follow-up at 09:30 shows the full date plus a medium time, while
                // one at 00:00 shows only the full date.
                result += LocaleUtils.getDateTimeFormat(DateFormat.FULL, DateFormat.MEDIUM).format(cal.getTime());
                break;
            }
            default: {
                return super.getDisplayText(prependType, forTooltip);
            }
        }
        if (result.startsWith("<html>")) {
            result += "</u></font></html>";
        }
        return result;
    }
}
