/*
 * Holds one contact card as strings and converts it to and from vCard 2.1 text. parse splits input
 * into logical property lines and fills the fields, while setName and setAddress build name and
 * address values from application data. For name and addresses the class keeps a pair: the plain
 * value and a full property line whose parameters later tell decodeValue how to decode the parts.
 * extractName and getAddress read those pairs back into a Contact or AddressRecord, so they must
 * follow parse or the matching setter. toVCard writes everything out, so utf8 must be set before
 * the setters and toVCard run.
 */
package contacts;

import com.uvc.utils.StringUtils;
import com.uvc.utils.UVCLogger;
import model.data.AddressRecord;
import model.data.Contact;
import labels.AddressFormat;

/**
 * vCard 2.1 reading and writing.
 */
public class VCard {

    /**
     * Read when setName, setAddress and buildProperty run; it selects UTF-8 for quoted-printable
     * encoding and adds CHARSET=UTF-8. Lines already built are not rebuilt when it changes.
     */
    boolean utf8 = false;

    /**
     * parse stores FN, ORG, TITLE, NOTE and CATEGORIES decoded, but TEL, EMAIL, URL, BDAY and UID
     * as the raw text after the colon; toVCard writes the latter back verbatim.
     */
    String uid, formattedName, organization, title, homePhone, workPhone, cellPhone, pagerPhone, homeFax,
            workFax, workUrl, prefUrl, workEmail, homeEmail, email, note, birthday, categories, homePhone2, workPhone2;

    /**
     * nameValue is the unencoded structured name; nameLine is a whole property line, built by
     * setName or copied raw by parse, whose parameters decodeValue inspects.
     */
    private String nameValue, nameLine;
    /**
     * Each address keeps the same value and line pairing as the name; an empty or null value means
     * no address, for isAddressEmpty and toVCard alike.
     */
    private String homeAddressValue;
    private String workAddressValue;
    private String homeAddressLine;
    private String workAddressLine;
    private String postalAddressValue;
    private String postalAddressLine;

    /**
     * l must be non-null because its length is read. With no last name, no middle name and a title
     * index outside 0..7, the value is just the first name, so f "Ann" gives "N:Ann". Otherwise
     * fields follow family;given;middle;prefix, so l "Smith", f "Ann", m null and index 2 give
     * "Smith;Ann;;" followed by title 2.
     */
    public void setName(String f, String l, String m, int titleIndex) {

        if ((l.length() == 0) && ((m == null)||(m.length() == 0)) && ((titleIndex < 0)||(titleIndex >= 8))) {
            nameValue = f;
            nameLine = StringUtils.encodeQuotedPrintable(f, utf8, true, false);
        }
        else {
            nameValue = l + ';' + f;
            nameLine = StringUtils.encodeQuotedPrintable(l, utf8, true, false) + ';' + StringUtils.encodeQuotedPrintable(f, utf8, true, false);

            // This separator is always added in the structured branch, so the middle-name slot
            // exists even when empty, as in "Smith;Ann;".
            nameValue += ';';
            nameLine += ';';

            if ((m != null) && (m.length() > 0)) {
                nameValue += m;
                nameLine += StringUtils.encodeQuotedPrintable(m, utf8, true, false);
            }

            if ((titleIndex >= 0) && (titleIndex < 8)) {
                nameValue += ';';
                nameLine += ';';
                // The 0..7 range check keeps the index inside the TitleText array.
                nameValue += AddressFormat.getStringArray("TitleText")[titleIndex];
                nameLine += StringUtils.encodeQuotedPrintable(AddressFormat.getStringArray("TitleText")[titleIndex], utf8, true, false);
            }
        }

        // Both strings receive identical separators, so they differ only when some component
        // needed encoding; only then are the quoted-printable parameters added.
        if (!nameLine.equals(nameValue)) {
            if (utf8) {
                nameLine = "N;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:" + nameLine;
            }
            else {
                nameLine = "N;ENCODING=QUOTED-PRINTABLE:" + nameLine;
            }
        }
        else {
            nameLine = "N:" + nameValue;
        }
    }

    public void extractName(Contact contact) {
        // Escaped "\;" is swapped for a placeholder before splitting on ';' and restored
        // afterwards, so an escaped semicolon stays inside its component.
        String parts[] = StringUtils.split(StringUtils.replace(nameValue, "\\;", "{UVC ESC}5"), ';');
        for (int i = 0; i < parts.length; i++) {
            parts[i] = StringUtils.replace(parts[i], "{UVC ESC}5", ";");
        }

        // Zero or one component: the last name is cleared and the whole name goes to first name.
        // If the N value is missing or empty, the FN text is used, then the organization.
        if (parts.length <= 1) {
            contact.lastName = "";
            contact.titleIndex = 8;

            if ((nameValue == null) || (nameValue.length() == 0)) {
                if (formattedName != null) {
                    contact.firstName = formattedName;
                }
                else {
                    contact.titleIndex = 6;
                    contact.firstName = organization;
                }
            }
            else {
                // notice that we extract name only if it's in N or FN tags
                contact.firstName = decodeValue(nameLine, nameValue);
            }
            return;
        }

        // Components are decoded one by one with the parameters of the original N line.
        contact.lastName = decodeValue(nameLine, parts[0]);
        contact.firstName = decodeValue(nameLine, parts[1]);

        // With exactly two components and an empty given name, for example ["Smith", ""], the
        // family name moves to first name and last name becomes "".
        if (parts.length == 2) {
            if (contact.firstName.length() == 0) {
                contact.firstName = contact.lastName;
                contact.lastName = "";
            }
            return;
        }

        contact.middleName = decodeValue(nameLine, parts[2]);

        if (parts.length == 3) {
            return;
        }

        // The prefix loses one trailing dot, so "Dr." becomes "Dr", and is then matched
        // case-insensitively against TitleText. The first match sets the index; no match leaves it
        // unchanged. Components after the prefix are ignored.
        String prefix = decodeValue(nameLine, parts[3]);

        String[] titles = AddressFormat.getStringArray("TitleText");
        if (prefix.endsWith(".")) {
            prefix = prefix.substring(0, prefix.length() - 1);
        }

        for (int i = 0; i < titles.length; i++) {
            if (titles[i].equalsIgnoreCase(prefix)) {
                contact.titleIndex = i;
                break;
            }
        }
    }

    // type: 0 = postal, 1 = home, 2 = work
    public void setAddress(int type, AddressRecord ar) {

        // Both builders start with two empty fields for PO box and extended address, then street,
        // city, province, postal code and country. buf gets the plain text and val the encoded
        // text.
        StringBuilder buf = new StringBuilder(";;");
        StringBuilder val = new StringBuilder(";;");

        buf.append(ar.street);
        val.append(StringUtils.encodeQuotedPrintable(ar.street, utf8, true, false));

        // Province, postal code and country are trimmed, so they must be non-null; street and city
        // are kept as given.
        buf.append(';').append(ar.city).append(';').append(ar.getProvince().trim()).append(';').append(ar.postalCode.trim());
        buf.append(';').append(ar.country.trim());

        val.append(';').append(StringUtils.encodeQuotedPrintable(ar.city, utf8, true, false)).append(';').append(StringUtils.encodeQuotedPrintable(ar.getProvince().trim(), utf8, true, false)).append(';').append(StringUtils.encodeQuotedPrintable(ar.postalCode.trim(), utf8, true, false));
        val.append(';').append(StringUtils.encodeQuotedPrintable(ar.country.trim(), utf8, true, false));

        String value = buf.toString();
        String encoded = val.toString();

        // An all-empty record yields ";;" plus four separators, which is exactly six semicolons.
        // Both strings are then cleared so the address counts as absent.
        if (value.equals(";;;;;;")) {
            value = encoded = "";
        }

        String line;
        // Equal strings mean nothing needed encoding, so no ENCODING parameter is written.
        if (encoded.equals(value)) {
            line = ':' + encoded;
        }
        else if (utf8) {
            line = ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:"+encoded;
        }
        else {
            line = ";ENCODING=QUOTED-PRINTABLE:"+encoded;
        }

        // A type other than 0, 1 or 2 builds the line but stores nothing.
        if (type == 0) {
            postalAddressValue = value;
            postalAddressLine = "ADR;POSTAL" + line;
        }
        else if (type == 1) {
            homeAddressValue = value;
            homeAddressLine = "ADR;HOME" + line;
        }
        else if (type == 2) {
            workAddressValue = value;
            workAddressLine = "ADR;WORK" + line;
        }
    }

    /**
     * Returns true for a null value (never set, or cleared by parse), an empty value, or an
     * unknown type.
     */
    public boolean isAddressEmpty(int type) {

        String addr = null;
        if (type == 0) {
            addr = postalAddressValue;
        }
        else if (type == 1) {
            addr = homeAddressValue;
        }
        else if (type == 2) {
            addr = workAddressValue;
        }

        return (addr == null)||(addr.length() == 0);
    }

    /**
     * All six output fields are cleared first, so anything the address lacks stays "" rather than
     * keeping old data.
     */
    public void getAddress(int type, AddressRecord ar) {

        ar.street = "";
        ar.city = "";
        ar.country = "";
        ar.postalCode = "";
        ar.provinceCode = "";
        ar.provinceName = "";

        String addr = null;
        String props = null;

        if (type == 0) {
            addr = postalAddressValue;
            props = postalAddressLine;
        }
        else if (type == 1) {
            addr = homeAddressValue;
            props = homeAddressLine;
        }
        else if (type == 2) {
            addr = workAddressValue;
            props = workAddressLine;
        }

        if (addr == null) {
            return;
        }

        // Same placeholder swap as in extractName, so an escaped semicolon does not split a
        // component.
        String parts[] = StringUtils.split(StringUtils.replace(addr, "\\;", "{UVC ESC}5"), ';');
        for (int i = 0; i < parts.length; i++) {
            parts[i] = StringUtils.replace(parts[i], "{UVC ESC}5", ";");
        }

        // A value with no separators is treated as free text and decoded whole into street.
        if (parts.length <= 1) { // if we receive unstructured address
            ar.street = decodeValue(props, addr); // don't split it
            return;
        }

        // PO box, extended address and street join into street with newlines, skipping empty ones;
        // ["", "Suite 4", "1 Main St", …] gives "Suite 4\n1 Main St". Fewer than three parts ends
        // the method early.
        for (int i = 0; i < 3; i++) { // street fields
            if (parts.length == i)
                return;
            if (parts[i].length() > 0) {
                if (ar.street.length() > 0) {
                    ar.street += '\n';
                }
                ar.street += decodeValue(props, parts[i]);
            }
        }

        if (parts.length == 3) {
            return;
        }

        // Lengths are measured on the raw, still-encoded part. A city part over 50 characters is
        // appended to street instead of becoming the city.
        if (parts[3].length() > 50) {
            ar.street += '\n' + decodeValue(props, parts[3]);
        }
        else {
            ar.city = decodeValue(props, parts[3]);
        }

        // Four parts means there is no region, postal code or country.
        if (parts.length <= 4) {
            return;
        }

        // A postal part over 20 characters goes to street; otherwise it is decoded and uppercased,
        // so "k1a 0b1" becomes "K1A 0B1".
        if (parts.length > 5 && parts[5].length() > 20) {
            ar.street += '\n' + decodeValue(props, parts[5]);
        }
        else if (parts.length > 5) {
            ar.postalCode = decodeValue(props, parts[5]).toUpperCase();
        }

        // A country part of up to three characters is uppercased without decoding. Longer text,
        // such as "Canada" with 6 characters, is appended to street instead.
        if (parts.length > 6) {
            if (parts[6].length() > 3) {
                ar.street += '\n' + decodeValue(props, parts[6]);
            }
            else {
                ar.country = parts[6].toUpperCase();
            }
        }

        // A region of up to two characters also fills provinceCode, so "on" gives code "ON" and
        // name "on". A region of 50 or more characters goes to street.
        if (parts[4].length() <= 2) {
            ar.provinceCode = decodeValue(props, parts[4]).toUpperCase();
        }

        if (parts[4].length() < 50) {
            ar.provinceName = decodeValue(props, parts[4]);
        }
        else {
            ar.street += '\n' + decodeValue(props, parts[4]);
        }
    }

    /**
     * Removes every '(' , ')', '-' and space, and returns "" for null; "(613) 555-0100" becomes
     * "6135550100". Other characters, such as '+' or '.', are kept.
     */
    public static String stripPunctuation(String phone) {
        if (phone == null) {
            return "";
        }

        StringBuilder buf = new StringBuilder(phone);
        // strip is refreshed from buf after each deletion, so the next indexOf gives an index that
        // is valid in buf.
        String strip = phone;

        while (true) {
            int idx = strip.indexOf('(');
            if (idx != -1) {
                buf.deleteCharAt(idx);
                strip = buf.toString();
                continue;
            }

            idx = strip.indexOf(')');
            if (idx != -1) {
                buf.deleteCharAt(idx);
                strip = buf.toString();
                continue;
            }

            idx = strip.indexOf('-');
            if (idx != -1) {
                buf.deleteCharAt(idx);
                strip = buf.toString();
                continue;
            }

            idx = strip.indexOf(' ');
            if (idx != -1) {
                buf.deleteCharAt(idx);
                strip = buf.toString();
                continue;
            }

            return strip;
        }
    }

    /**
     * Without encoding, the value is backslash-escaped for StringUtils.SPECIAL_CHARS and no
     * parameters are written. With encoding, square brackets are escaped for every property except
     * NOTE. The plain form is used when encoding changed nothing.
     */
    private String buildProperty(String propName, String value, boolean encode) {
        if (!encode) {
            return propName+":"+StringUtils.escape(value, StringUtils.SPECIAL_CHARS, '\\');
        }

        boolean escapeSquareBrackets = !"NOTE".equals(propName);

        String encoded = StringUtils.encodeQuotedPrintable(value, utf8, escapeSquareBrackets, true);
        if (encoded.equals(value)) {
            return propName+":"+encoded;
        }
        if (utf8) {
            return propName+";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:"+encoded;
        }
        return propName+";ENCODING=QUOTED-PRINTABLE:"+encoded;
    }

    /**
     * propName is the full raw property line, since parse and getAddress pass the line, and
     * parameters are found anywhere in it by substring search.
     */
    private static String decodeValue(String propName, String value) {
        boolean hasUTF8Charset = propName.indexOf("CHARSET=UTF-8") != -1;

        // Reinterpret the raw bytes as UTF-8 when the charset says so
        // or when they already form valid UTF-8.
        try {
            // Latin-1 maps each character below 256 to one byte, so text read byte-per-character
            // can be rebuilt as UTF-8.
            byte chars[] = value.getBytes("ISO-8859-1");
            if (hasUTF8Charset || StringUtils.isUtf8(chars, 0, chars.length)) {
                // Any failure in this step leaves value as it was, and decoding continues.
                value = new String(chars, "UTF-8");
            }
        } catch (Throwable t) {
        }

        // Without a quoted-printable parameter, only backslash escapes are undone.
        if (propName.indexOf("ENCODING=QUOTED-PRINTABLE") == -1) {
            return StringUtils.unescape(value, '\\', true);
        }

        try {
            return StringUtils.decodeQuotedPrintable(value, hasUTF8Charset);
        } catch (Throwable t) {
            // A malformed quoted-printable value is logged and becomes "", so one bad property
            // does not stop the parse.
            UVCLogger.logException(t, null, true);
            return "";
        }
    }

    /**
     * qp chooses between encoding and escaping, but only for ORG, TITLE, NOTE and CATEGORIES. The
     * name and address lines come prebuilt from the setters or from parse. nameLine is written
     * unconditionally, so setName or parse must run first. Null or empty fields are skipped, every
     * line ends in CRLF, and the card ends with a blank line.
     */
    public String toVCard(boolean qp) {
        StringBuilder buf = new StringBuilder("BEGIN:VCARD\r\n");

        buf.append("VERSION:2.1\r\n");
        buf.append(nameLine).append("\r\n");

        if ((organization != null) && (organization.length() > 0))
            buf.append(buildProperty("ORG", organization, qp)).append("\r\n");

        if ((title != null) && (title.length() > 0))
            buf.append(buildProperty("TITLE", title, qp)).append("\r\n");

        if ((note != null) && (note.length() > 0))
            buf.append(buildProperty("NOTE", note, qp)).append("\r\n");

        if ((birthday != null) && (birthday.length() > 0))
            buf.append("BDAY:").append(birthday).append("\r\n");

        if ((categories != null) && (categories.length() > 0))
            buf.append(buildProperty("CATEGORIES", categories, qp)).append("\r\n");

        if ((workPhone != null) && (workPhone.length() > 0))
            buf.append("TEL;WORK;VOICE:").append(workPhone).append("\r\n");

        if ((homePhone != null) && (homePhone.length() > 0))
            buf.append("TEL;HOME;VOICE:").append(homePhone).append("\r\n");

        if ((cellPhone != null) && (cellPhone.length() > 0))
            buf.append("TEL;CELL:").append(cellPhone).append("\r\n");

        if ((workFax != null) && (workFax.length() > 0))
            buf.append("TEL;WORK;FAX:").append(workFax).append("\r\n");

        if ((homeFax != null) && (homeFax.length() > 0))
            buf.append("TEL;HOME;FAX:").append(homeFax).append("\r\n");

        // Pager
        if ((pagerPhone != null) && (pagerPhone.length() > 0))
            buf.append("TEL;PAGER:").append(pagerPhone).append("\r\n");

        // An address is written only when its value is non-empty, using its stored line, which
        // after parse is the raw input line.
        if ((workAddressValue != null) && (workAddressValue.length() > 0))
            buf.append(workAddressLine).append("\r\n");

        if ((homeAddressValue != null) && (homeAddressValue.length() > 0))
            buf.append(homeAddressLine).append("\r\n");

        if ((workUrl != null) && (workUrl.length() > 0))
            buf.append("URL;WORK:").append(workUrl).append("\r\n");

        if ((prefUrl != null) && (prefUrl.length() > 0))
            buf.append("URL;PREF:").append(prefUrl).append("\r\n");

        if ((workEmail != null) && (workEmail.length() > 0))
            buf.append("EMAIL;INTERNET;WORK:").append(workEmail).append("\r\n");

        if ((homeEmail != null) && (homeEmail.length() > 0))
            buf.append("EMAIL;INTERNET;HOME:").append(homeEmail).append("\r\n");

        if ((email != null) && (email.length() > 0))
            buf.append("EMAIL;INTERNET:").append(email).append("\r\n");

        // Second numbers reuse the same property names after the first ones, so parse puts the
        // first into the primary slot and the second into the 2 slot again.
        if ((workPhone2 != null) && (workPhone2.length() > 0))
            buf.append("TEL;WORK;VOICE:").append(workPhone2).append("\r\n");

        if ((homePhone2 != null) && (homePhone2.length() > 0))
            buf.append("TEL;HOME;VOICE:").append(homePhone2).append("\r\n");

        if ((postalAddressValue != null) && (postalAddressValue.length() > 0))
            buf.append(postalAddressLine).append("\r\n");

        buf.append("END:VCARD\r\n\r\n");

        return buf.toString();
    }

    /**
     * Walks back from idx over CR, LF and spaces to the last other character and checks for '=',
     * the quoted-printable soft break; "A=\r\n" with idx at '\n' returns true. The walk stops at
     * index 0.
     */
    private static boolean endsWithEquals(String str, int idx) {
        while (idx > 0) {
            if ((str.charAt(idx) == '\r')||(str.charAt(idx) == '\n')||(str.charAt(idx) == ' ')) {
                idx--;
                continue;
            }
            return str.charAt(idx) == '=';
        }
        return str.charAt(idx) == '=';
    }

    /**
     * Returns the index of the '\n' that ends a logical property, taking in following physical
     * lines that start with a space, are empty, or follow a line ending in '='. It returns -1 when
     * no '\n' follows idx, so parse skips any text after the final newline.
     */
    private int findLineEnd(String str, int idx) {
        idx = str.indexOf('\n', idx);
        if (idx == -1) {
            return idx;
        }
        int curr = idx+1;
        boolean multiline = endsWithEquals(str, idx);
        int next;
        while ((next = str.indexOf('\n', curr)) != -1) {
            String line = str.substring(curr, next);
            // A non-empty line that starts without a space begins a new property, unless the
            // previous line ended with a soft break.
            if ((line.length() > 0)&&(line.charAt(0) != ' ')) {
                if (!multiline) {
                    return idx;
                }
            }
            idx = next;
            curr = idx+1;
            multiline = endsWithEquals(str, idx);
        }
        // If continuation runs to the end, the last newline found ends the property.
        return idx;
    }

    /**
     * Clears the value fields (the stored lines are kept) and then walks the text one logical line
     * at a time. Each line is trimmed and its value taken, then the property name is normalized
     * and dispatched by prefix.
     */
    public void parse(final String str) {
        int idx = 0;
        int endIdx = 0;
        int strLen = str.length();

        uid = note = categories = birthday = nameValue = formattedName =
        organization = title = homePhone = workPhone = cellPhone = pagerPhone =
        homeFax = workFax = homeAddressValue = workAddressValue = workUrl =
        prefUrl = workEmail = homeEmail = email = homePhone2 = workPhone2 = postalAddressValue = null;

        // These flags record explicitly typed addresses. An untyped ADR goes to home unless a
        // typed home was seen, then work, then postal.
        boolean homeAddrFlag = false;
        boolean workAddrFlag = false;
        boolean postAddrFlag = false;

        while ((endIdx = findLineEnd(str, idx)) != -1) {
            String line = str.substring(idx, endIdx).trim();
            // The value is cut from the trimmed line before normalization, so it keeps the
            // original text. A line without a colon yields the whole line, since -1 + 1 is 0.
            String value = line.substring(line.indexOf(':') + 1);

            // Dropping "PREF;" and "type=" lets forms like "TEL;type=WORK" pass the same substring
            // checks as "TEL;WORK".
            if (line.indexOf("PREF;") != -1)
                line = StringUtils.replace(line, "PREF;", "");
            if (line.indexOf("type=") != -1)
                line = StringUtils.replace(line, "type=", "");

            // Only group prefixes item1 to item4 are dropped; other groups fail every startsWith
            // check and are ignored.
            if (line.startsWith("item")) {
                line = StringUtils.replace(line, "item1.", "");
                line = StringUtils.replace(line, "item2.", "");
                line = StringUtils.replace(line, "item3.", "");
                line = StringUtils.replace(line, "item4.", "");
            }

            // N is kept undecoded so extractName can split on unescaped semicolons before decoding
            // each part.
            if (line.startsWith("N;") || line.startsWith("N:")) {
                nameLine = line;
                nameValue = value.trim();
            }
            else if (line.startsWith("FN;") || line.startsWith("FN:")) {
                formattedName = decodeValue(line, value);
            }
            else if (line.startsWith("ORG")) {
                organization = decodeValue(line, value);
                // One trailing separator is removed, so "Acme;" becomes "Acme".
                if (organization.endsWith(";")) {
                    organization = organization.substring(0, organization.length()-1);
                }
            }
            else if (line.startsWith("TITLE")) {
                title = decodeValue(line, value);
            }
            else if (line.startsWith("BDAY")) {
                // Birthday and UID are stored raw, without decoding.
                birthday = value;
            }
            else if (line.startsWith("NOTE")) {
                note = decodeValue(line, value);
            }
            else if (line.startsWith("CATEGORIES")) {
                categories = decodeValue(line, value);
            } 
            else if (line.startsWith("TEL")) {
                // PAGER is tested first, so "TEL;WORK;PAGER" counts as a pager. The first voice
                // number of each side fills the primary slot, and later ones overwrite the 2 slot.
                if (line.indexOf("PAGER") != -1) {
                    pagerPhone = value;
                }
                else if (line.indexOf("WORK") != -1) {
                    if (line.indexOf("FAX") != -1) {
                        workFax = value;
                    }
                    else if (workPhone == null) {
                        workPhone = value;
                    }
                    else {
                        workPhone2 = value;
                    }

                }
                else if (line.indexOf("HOME") != -1) {
                    if (line.indexOf("FAX") != -1) {
                        homeFax = value;
                    }
                    else if (homePhone == null) {
                        homePhone = value;
                    }
                    else {
                        homePhone2 = value;
                    }
                }
                else if (line.indexOf("CELL") != -1)
                    cellPhone = value;
                else if (line.indexOf("FAX") != -1) // some other fax - not home or work
                {
                    // An untyped fax fills workFax when it is empty; otherwise it fills homeFax
                    // only if homeFax is unset.
                    if ((workFax != null) && (workFax.length() != 0)) {
                        if (homeFax == null) {
                            homeFax = value;
                        }
                    }
                    else {
                        workFax = value;
                    }
                }
                else // some other TEL
                {
                    // Untyped numbers fill home, home 2, work, then work 2, whichever is first
                    // unset; any further ones are dropped.
                    if (homePhone == null) {
                        homePhone = value;
                    }
                    else if (homePhone2 == null) {
                        homePhone2 = value;
                    }
                    else if (workPhone == null) {
                        workPhone = value;
                    }
                    else if (workPhone2 == null) {
                        workPhone2 = value;
                    }
                }
            }
            else if (line.startsWith("ADR")) {
                // an address made of separators only counts as empty
                if (StringUtils.replace(value, ";", "").trim().length() == 0) {
                    // Clearing the value makes the address count as absent in isAddressEmpty,
                    // getAddress and toVCard.
                    value = "";
                }

                // WORK is tested before HOME, so a line carrying both is stored as work. LABEL
                // lines also count as postal.
                if (line.indexOf("WORK") != -1) {
                    workAddressLine = line;
                    workAddressValue = value;
                    workAddrFlag = true;
                }
                else if (line.indexOf("HOME") != -1) {
                    homeAddressLine = line;
                    homeAddressValue = value;
                    homeAddrFlag = true;
                }
                else if ((line.indexOf("POSTAL") != -1) || (line.indexOf("LABEL") != -1)) {
                    postalAddressLine = line;
                    postalAddressValue = value;
                    postAddrFlag = true;
                }
                else {
                    if (!homeAddrFlag) {
                        homeAddressLine = line;
                        homeAddressValue = value;
                    }
                    else if (!workAddrFlag) {
                        workAddressLine = line;
                        workAddressValue = value;
                    }
                    else if (!postAddrFlag) {
                        postalAddressLine = line;
                        postalAddressValue = value;
                    }
                }
            }
            else if (line.startsWith("EMAIL")) {
                // Tagged addresses go to their own slot while it is empty. Otherwise they fill
                // email, then workEmail or homeEmail if still null; extra ones are dropped.
                if ((line.indexOf("WORK") != -1) && ((workEmail == null) || (workEmail.length() == 0))) {
                    workEmail = value;
                }
                else if ((line.indexOf("HOME") != -1) && ((homeEmail == null) || (homeEmail.length() == 0))) {
                    homeEmail = value;
                }
                else if ((email == null) || (email.length() == 0)) {
                    email = value;
                }
                else {
                    if (workEmail == null) {
                        workEmail = value;
                    }
                    else if (homeEmail == null) {
                        homeEmail = value;
                    }
                }
            }
            else if (line.startsWith("URL")) {
                // Only the first WORK URL reaches workUrl. Any other URL fills prefUrl only while
                // it is empty.
                if ((line.indexOf("WORK") != -1) && (workUrl == null)) {
                    workUrl = value;
                }
                else if ((prefUrl == null) || (prefUrl.length() == 0)) {
                    prefUrl = value;
                }
            }
            else if (line.startsWith("UID")) {
                uid = value;
            }

            // The next scan begins after the newline that closed this logical line.
            idx = endIdx + 1;
        }
    }
}
