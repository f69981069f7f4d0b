package common;

/**
 * A phone number of a contact: the number, its country code, an
 * extension and the phone format it is shown with.
 */
public class AddressEntry extends ContactNode {
    private final String country;
    private final String extension;
    private final int format;

    public AddressEntry(ContactInfoNodeType entryType, String country, Object value, String extension, int format) {
        super(entryType, value);
        this.country = country;
        this.extension = extension;
        this.format = format;
    }

    /** The phone country code of the number (none for a number that carries its own, "+..."). */
    public String getCountry() {
        return country == null || getName().startsWith("+") ? "" : country;
    }

    @Override
    public String getDisplayText(boolean prependType, boolean asLink) {
        String text = PhoneFormatter.format(getName(), format);
        if (getCountry().length() > 0)
            text = '+' + getCountry() + ' ' + text;
        if (extension != null && extension.length() > 0)
            text += " x" + extension;
        if (prependType && entryType != null)
            text = com.uvc.utils.LocaleUtils.getString("Resources/Contact/LocaleInfo", entryType.name()) + ": " + text;
        return text;
    }

    @Override
    public Object clone() {
        return new AddressEntry(entryType, country, value, extension, format);
    }
}
