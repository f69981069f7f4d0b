package common;

/**
 * Formats phone numbers with the phone formats: each '#' of a format
 * takes one digit. A number whose digit count does not fit is left as
 * entered.
 */
public final class PhoneFormatter {
    public static final String[] formats = { "(###) ###-####", "###-###-####", "### ### ####", "###.###.####",
            "## ## ## ## ##", "" };

    private PhoneFormatter() {
    }

    /**
     * The format that fits a number: the North American ones (0-3) for
     * country code 1 (or none), else one with as many digits, else "as
     * entered".
     */
    public static int indexFor(String country, String number) {
        int digits = number == null ? 0 : number.replaceAll("[^0-9]", "").length();
        boolean northAmerican = country == null || country.trim().length() == 0 || country.trim().equals("1");
        for (int i = northAmerican ? 0 : 4; i < formats.length - 1; i++)
            if (formats[i].replaceAll("[^#]", "").length() == digits)
                return i;
        return formats.length - 1;
    }

    public static String format(String number, int template) {
        if (number == null)
            return "";
        if (template < 0 || template >= formats.length || formats[template].length() == 0)
            return number;
        String pattern = formats[template];
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.length() != pattern.replaceAll("[^#]", "").length())
            return number;
        StringBuilder result = new StringBuilder();
        int next = 0;
        for (char c : pattern.toCharArray())
            result.append(c == '#' ? digits.charAt(next++) : c);
        return result.toString();
    }
}
