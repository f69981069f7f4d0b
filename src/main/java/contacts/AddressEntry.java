/*
 * Contact node for addresses. For HADDRESS, BADDRESS and OADDRESS entries, the display text is the
 * AddressRecord value, headed by a localized mailing-address line when addressType matches the
 * entry type. Other entry types fall back to DateEntry formatting.
 */
package contacts;

import com.uvc.data.ContactInfoNodeData.ContactInfoNodeType;
import com.uvc.utils.LocaleUtils;

import model.data.AddressRecord;

class AddressEntry extends DateEntry implements Comparable {
    private final int addressType;

    public AddressEntry(final ContactInfoNodeType entryType, final Object value, final int addressType) {
        super(entryType, value);
        this.addressType = addressType;
    }

    @Override
    public Object clone() {
        return new AddressEntry(this.entryType, this.value, this.addressType);
    }

    /**
     * addressType 1 pairs with HADDRESS, 2 with BADDRESS and 3 with OADDRESS. For example, a
     * BADDRESS entry with addressType 2 gets the label and one with addressType 1 does not. For
     * address types, prependType and forTooltip are not used.
     */
    @Override
    public String getDisplayText(final boolean prependType, final boolean forTooltip) {
        if (this.entryType != ContactInfoNodeType.HADDRESS && this.entryType != ContactInfoNodeType.BADDRESS && this.entryType != ContactInfoNodeType.OADDRESS) {
            return super.getDisplayText(prependType, forTooltip);
        }
        final StringBuilder resultBuffer = new StringBuilder();
        // label the address that is marked as the mailing address
        if ((this.entryType == ContactInfoNodeType.HADDRESS && this.addressType == 1) || (this.entryType == ContactInfoNodeType.BADDRESS && this.addressType == 2) || (this.entryType == ContactInfoNodeType.OADDRESS && this.addressType == 3)) {
            resultBuffer.append(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Mailing_Address")).append('\n');
        }
        ((AddressRecord)this.value).appendTo(resultBuffer);
        return resultBuffer.toString();
    }
}
