package contacts;

import com.uvc.data.ContactInfoNodeData.ContactInfoNodeType;
import com.uvc.utils.LocaleUtils;

import java.util.Calendar;

import common.ContactNode;

class DateEntry extends ContactNode implements Comparable {
    public DateEntry(final ContactInfoNodeType entryType, final Object value) {
        super(entryType, value);
    }

    @Override
    public Object clone() {
        return new DateEntry(this.entryType, this.value);
    }

    @Override
    public String toString() {
        return this.getDisplayText(false, false);
    }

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
                result = result + LocaleUtils.getDateFormat(2).format(this.value);
                break;
            }
            case FOLLOWUPDATE: {
                final Calendar cal = (Calendar)this.value;
                // no time of day set: show the date only
                if (cal.get(11) == 0 && cal.get(12) == 0) {
                    result += LocaleUtils.getDateFormat(0).format(cal.getTime());
                    break;
                }
                result += LocaleUtils.getDateTimeFormat(0, 2).format(cal.getTime());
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
