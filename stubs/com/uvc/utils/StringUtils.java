// Stand-in for the host framework's com.uvc.utils.StringUtils (the host is not available).
package com.uvc.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class StringUtils {

    // The characters that a vCard value escapes with a backslash.
    public static final String SPECIAL_CHARS = "\\;,";

    // The parts between the separators (empty parts kept); none for a null or empty text.
    public static String[] split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        if (text == null || text.isEmpty())
            return new String[0];
        int start = 0;
        for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, start)) {
            parts.add(text.substring(start, i));
            start = i + 1;
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[0]);
    }

    public static String replace(String text, String target, String replacement) {
        return text == null ? null : text.replace(target, replacement);
    }

    public static String escape(String text, String specialChars, char escapeChar) {
        StringBuilder result = new StringBuilder();
        for (char c : (text == null ? "" : text).toCharArray()) {
            if (specialChars.indexOf(c) >= 0)
                result.append(escapeChar);
            result.append(c);
        }
        return result.toString();
    }

    // Drops the escape characters; newlines: "\n" (or "\N") gives a line break.
    public static String unescape(String text, char escapeChar, boolean newlines) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == escapeChar && i + 1 < text.length()) {
                c = text.charAt(++i);
                if (newlines && (c == 'n' || c == 'N'))
                    c = '\n';
            }
            result.append(c);
        }
        return result.toString();
    }

    // Quoted-printable text of the value (UTF-8 or ISO-8859-1 bytes); the value itself when nothing needs
    // encoding. softBreaks: lines longer than 76 characters are broken with "=" line ends.
    public static String encodeQuotedPrintable(String text, boolean utf8, boolean encodeBrackets, boolean softBreaks) {
        if (text == null)
            return "";
        byte[] bytes = text.getBytes(utf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
        StringBuilder result = new StringBuilder();
        boolean encoded = false;
        int lineLength = 0;
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            boolean plain = (b >= 33 && b <= 126 && b != '=' && !(encodeBrackets && (b == '[' || b == ']')))
                    || (b == ' ' && i + 1 < bytes.length);
            String piece = plain ? Character.toString((char) b) : String.format("=%02X", b);
            encoded |= !plain;
            if (softBreaks && lineLength + piece.length() > 75) {
                result.append("=\r\n");
                lineLength = 0;
            }
            result.append(piece);
            lineLength += piece.length();
        }
        return encoded ? result.toString() : text;
    }

    public static String decodeQuotedPrintable(String text, boolean utf8) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String joined = text.replace("=\r\n", "").replace("=\n", "");
        for (int i = 0; i < joined.length(); i++) {
            char c = joined.charAt(i);
            if (c == '=' && i + 2 < joined.length()) {
                bytes.write(Integer.parseInt(joined.substring(i + 1, i + 3), 16));
                i += 2;
            } else
                bytes.write(c);
        }
        Charset charset = utf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
        return new String(bytes.toByteArray(), charset);
    }

    // Whether the bytes are well-formed UTF-8.
    public static boolean isUtf8(byte[] bytes, int offset, int length) {
        int i = offset;
        while (i < offset + length) {
            int b = bytes[i++] & 0xFF;
            int more = b < 0x80 ? 0 : (b & 0xE0) == 0xC0 ? 1 : (b & 0xF0) == 0xE0 ? 2 : (b & 0xF8) == 0xF0 ? 3 : -1;
            if (more < 0)
                return false;
            for (; more > 0; more--)
                if (i >= offset + length || (bytes[i++] & 0xC0) != 0x80)
                    return false;
        }
        return true;
    }

    // The date as yyyy-MM-dd (the vCard and XML form).
    public static String formatDate(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    // A date written yyyy-MM-dd or yyyyMMdd (a time part after it is ignored); null when it is not one.
    public static Date parseDate(String text, TimeZone zone) {
        String digits = text.trim().replace("-", "");
        if (digits.length() < 8)
            return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        if (zone != null)
            format.setTimeZone(zone);
        try {
            return format.parse(digits.substring(0, 8));
        } catch (ParseException e) {
            return null;
        }
    }
}
