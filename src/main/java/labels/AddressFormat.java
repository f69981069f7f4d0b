/*
 * Supplies the module's localized text: bundles that never fail on a missing key, string lists
 * read from a bundle or from built-in defaults, date patterns chosen by index, the default
 * locale's month names, and the display form of a province. format reads the ProvinceText list
 * through getStringArray and maps a province code to its name by the "CODE Name" shape of each
 * entry. All members are static, and the built-in lists are filled once when the class loads.
 */
package labels;

import java.text.DateFormatSymbols;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The module's text resources: resource bundles, the lists of titles,
 * contact types, provinces and countries, date patterns and month names,
 * and the formatting of a province for display.
 */
public final class AddressFormat {
    /** The placeholders an e-mail template can use. */
    public static final String[] fieldNames = { "Title", "FirstName", "LastName", "MiddleName", "NickName",
            "DisplayName", "Company", "Occupation", "DateOfBirth", "BirthMonth", "BirthDay", "MailingAddress",
            "MailingCity", "MailingProvince", "MailingPostalCode", "MailingCountry", "HomeAddress", "HomeCity",
            "HomeProvince", "HomePostalCode", "HomeCountry", "BusinessAddress", "BusinessCity", "BusinessProvince",
            "BusinessPostalCode", "BusinessCountry", "OtherAddress", "OtherCity", "OtherProvince", "OtherPostalCode",
            "OtherCountry" };

    /**
     * Indexed by getDatePattern; entry 0 is also the fallback for any out-of-range index.
     */
    private static final String[] datePatterns = { "MM/dd/yyyy", "dd/MM/yyyy", "yyyy/MM/dd", "yyyy-MM-dd",
            "dd.MM.yyyy" };

    /**
     * Filled once by the static block and only read afterwards; getStringArray hands out copies,
     * so callers cannot change these arrays.
     */
    private static final Map<String, String[]> lists = new HashMap<>();

    static {
        lists.put("TitleText", new String[] { "Mr", "Mrs", "Ms", "Miss", "Dr", "Prof", "Rev" });
        lists.put("PersonalBusinessText", new String[] { "Personal", "Business", "Prospect" });
        // Index order matters because ContactFieldDialog stores the selected index. A '_' in a
        // built-in entry is shown as a space, so "Follow_up" becomes "Follow up".
        lists.put("FollowUpStatusText", new String[] { "None", "Follow_up", "Completed" });
        lists.put("FontSizeText", new String[] { "Small", "Medium", "Large", "Extra_Large" });
        lists.put("DateFormatString", new String[] { "Default", "M/d/yyyy", "d/M/yyyy", "yyyy/M/d", "M-d-yyyy",
                "d-M-yyyy", "yyyy-M-d", "M.d.yyyy", "d.M.yyyy", "yyyy.M.d" });
        // Each entry is a code, one space, then the name; format depends on this shape to find a
        // name by its code.
        lists.put("ProvinceText", new String[] { "AB Alberta", "BC British Columbia", "MB Manitoba",
                "NB New Brunswick", "NL Newfoundland and Labrador", "NS Nova Scotia", "NT Northwest Territories",
                "NU Nunavut", "ON Ontario", "PE Prince Edward Island", "QC Quebec", "SK Saskatchewan", "YT Yukon",
                "AL Alabama", "AK Alaska", "AZ Arizona", "AR Arkansas", "CA California", "CO Colorado",
                "CT Connecticut", "DE Delaware", "DC District of Columbia", "FL Florida", "GA Georgia", "HI Hawaii",
                "ID Idaho", "IL Illinois", "IN Indiana", "IA Iowa", "KS Kansas", "KY Kentucky", "LA Louisiana",
                "ME Maine", "MD Maryland", "MA Massachusetts", "MI Michigan", "MN Minnesota", "MS Mississippi",
                "MO Missouri", "MT Montana", "NE Nebraska", "NV Nevada", "NH New Hampshire", "NJ New Jersey",
                "NM New Mexico", "NY New York", "NC North Carolina", "ND North Dakota", "OH Ohio", "OK Oklahoma",
                "OR Oregon", "PA Pennsylvania", "RI Rhode Island", "SC South Carolina", "SD South Dakota",
                "TN Tennessee", "TX Texas", "UT Utah", "VT Vermont", "VA Virginia", "WA Washington",
                "WV West Virginia", "WI Wisconsin", "WY Wyoming" });
        // Same code-space-name shape, with three-letter codes.
        lists.put("CountryText", new String[] { "CAN Canada", "USA United States", "MEX Mexico",
                "GBR United Kingdom", "IRL Ireland", "FRA France", "DEU Germany", "ITA Italy", "ESP Spain",
                "NLD Netherlands", "BEL Belgium", "CHE Switzerland", "AUT Austria", "SWE Sweden", "NOR Norway",
                "DNK Denmark", "FIN Finland", "AUS Australia", "NZL New Zealand", "JPN Japan", "CHN China",
                "IND India", "BRA Brazil", "ZAF South Africa" });
    }

    /**
     * No instances; every member is static.
     */
    private AddressFormat() {
    }

    /**
     * The resource bundle of that name; a key it lacks (or a bundle that
     * does not exist) gives the key with '_' shown as spaces.
     */
    public static ResourceBundle getBundle(String name) {
        ResourceBundle found;
        try {
            // A missing bundle is caught and kept as null, so the wrapper below still answers
            // every key.
            found = ResourceBundle.getBundle(name);
        } catch (MissingResourceException e) {
            found = null;
        }
        final ResourceBundle bundle = found;
        // handleGetObject never returns null, so getString on this wrapper does not throw
        // MissingResourceException for an unknown key.
        return new ResourceBundle() {
            @Override
            protected Object handleGetObject(String key) {
                if (bundle != null && bundle.containsKey(key))
                    return bundle.getObject(key);
                return key.replace('_', ' ');
            }

            @Override
            public Enumeration<String> getKeys() {
                // Lists only the real bundle's keys; the fallback texts are not enumerated.
                return bundle != null ? bundle.getKeys() : Collections.emptyEnumeration();
            }
        };
    }

    /**
     * A list of texts: from the "Resources/Contact/LocaleInfo" bundle where
     * it has the key (entries separated by '|'), else the built-in list.
     */
    public static String[] getStringArray(String key) {
        try {
            // Looked up on every call through ResourceBundle's own cache; a missing bundle falls
            // through to the built-in list.
            ResourceBundle bundle = ResourceBundle.getBundle("Resources/Contact/LocaleInfo");
            if (bundle.containsKey(key))
                return bundle.getString(key).split("\\|");
        } catch (MissingResourceException e) {
        }
        String[] list = lists.get(key);
        // An unknown key gives an empty array rather than null.
        if (list == null)
            return new String[0];
        // A fresh array on each call, with '_' turned into spaces.
        String[] result = new String[list.length];
        for (int i = 0; i < list.length; i++)
            result[i] = list[i].replace('_', ' ');
        return result;
    }

    /** Date pattern 0-4: month/day/year, day/month/year, year/month/day, ISO, dotted day.month.year. */
    public static String getDatePattern(int index) {
        // Any index outside 0-4, negative ones included, gives pattern 0; for example, 7 gives
        // "MM/dd/yyyy".
        return datePatterns[(index >= 0) && (index < datePatterns.length) ? index : 0];
    }

    /** The month names: 0 full, 1 abbreviated. */
    public static String[] getMonthNames(int style) {
        // Uses the default locale. Both arrays have 13 entries, the last one empty for the
        // Gregorian calendar, and any style other than 0 gives the short names.
        DateFormatSymbols symbols = new DateFormatSymbols();
        return style == 0 ? symbols.getMonths() : symbols.getShortMonths();
    }

    /**
     * The province shown for an address: the name of a known province code
     * of a country, else the province text as entered.
     */
    public static String format(String country, String province, String provinceText) {
        if (province != null && province.trim().length() > 0) {
            String code = province.trim();
            // The match is case-sensitive and needs the code plus a space, so "ON" gives "Ontario"
            // while "on" or "O" finds nothing; the first matching entry wins.
            for (String entry : getStringArray("ProvinceText"))
                if (entry.startsWith(code + ' '))
                    return entry.substring(code.length() + 1);
            // An unknown code is shown as entered, trimmed.
            return code;
        }
        // With a blank province, the free text is used instead, trimmed, or "" when it is null.
        return provinceText == null ? "" : provinceText.trim();
    }
}
