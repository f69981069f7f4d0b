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

    /** The number to call: its country code ("+code ") in front, where it takes one. */
    public String getDialNumber() {
        return countryPrefix() + getName();
    }

    private String countryPrefix() {
        return getCountry().length() > 0 ? '+' + getCountry() + ' ' : "";
    }

    @Override
    public String getDisplayText(boolean prependType, boolean asLink) {
        String text = countryPrefix() + PhoneFormatter.format(getName(), format);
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
