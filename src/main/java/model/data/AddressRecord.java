package model.data;

/**
 * A row of the Address table: one of the three addresses of a contact
 * (RecordType 0 other, 1 home, 2 business) with its phones, e-mails and URLs.
 */
public class AddressRecord extends DataRecord
{
    private static final String[] COLUMNS = {
        "Code", "TableRefCode", "UserCode", "RecordType", "Address", "City", "Province", "ProvinceText",
        "PostalCode", "Country", "PhoneCountryCode", "Phone", "Phone2", "Fax", "PhoneExt", "PhoneExt2",
        "PhoneTemplate", "Email", "Email2", "EmailType", "EmailType2", "Url", "URL2", "Notes",
    };

    public int code;
    public int contactCode;
    public int userCode;
    public int recordType;
    public String street = "";
    public String city = "";
    public String provinceCode = "";
    public String provinceName = "";
    public String postalCode = "";
    public String country = "";
    public String phoneCountryCode = "";
    public String phone = "";
    public String phone2 = "";
    public String fax = "";
    public String phoneExtension = "";
    public String phone2Extension = "";
    /** 0 the default phone format, else its index + 1. */
    public int phoneTemplate;
    public String email = "";
    public String email2 = "";
    public int emailType;
    public int emailType2;
    public String url = "";
    public String webPage2 = "";
    public String notes = "";

    public AddressRecord()
    {
        super(COLUMNS);
    }

    @Override
    Object[] values()
    {
        return new Object[] {
            code, contactCode, userCode, recordType, street, city, provinceCode, provinceName,
            postalCode, country, phoneCountryCode, phone, phone2, fax, phoneExtension, phone2Extension,
            phoneTemplate, email, email2, emailType, emailType2, url, webPage2, notes,
        };
    }

    /** E-mail type bit 0x10: the preferred address. */
    public static boolean isPreferred(int emailType)
    {
        return (emailType & 0x10) != 0;
    }

    /** E-mail type bit 0x20: an inactive address. */
    public static boolean isHidden(int emailType)
    {
        return (emailType & 0x20) != 0;
    }

    /** E-mail type bit 0x40: the kind was chosen explicitly. */
    public static boolean isExplicit(int emailType)
    {
        return (emailType & 0x40) != 0;
    }

    public static boolean isBlank(String text)
    {
        return text == null || text.trim().isEmpty();
    }

    /** The province's name where one is given, else its code. */
    public String getProvince()
    {
        return isBlank(provinceName) ? (provinceCode == null ? "" : provinceCode) : provinceName;
    }

    public String getCountry()
    {
        return country == null ? "" : country;
    }

    /** Appends the postal address (street, city line, country) to sb, or to a new builder when sb is null. */
    public StringBuilder appendTo(StringBuilder sb)
    {
        if (sb == null)
            sb = new StringBuilder();
        String cityLine = (city == null ? "" : city.trim());
        String region = (getProvince().trim() + "  " + (postalCode == null ? "" : postalCode.trim())).trim();
        if (cityLine.length() > 0 && region.length() > 0)
            cityLine += ", ";
        cityLine += region;
        for (String line : new String[] {street, cityLine, getCountry()})
        {
            if (isBlank(line))
                continue;
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
                sb.append('\n');
            sb.append(line.trim());
        }
        return sb;
    }
}
