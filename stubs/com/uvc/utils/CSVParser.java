// Stand-in for the host framework's com.uvc.utils.CSVParser: reads comma-separated records under a header
// line and gives their values by column name (the host is not available).
package com.uvc.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class CSVParser {

    private String[] header = new String[0];
    private String[] values = new String[0];

    // Takes the column names from the header line; returns how many there are (none on a blank line).
    public int parse(String headerLine) {
        header = headerLine.trim().isEmpty() ? new String[0] : split(headerLine);
        for (int i = 0; i < header.length; i++)
            header[i] = header[i].trim();
        return header.length;
    }

    // Reads the next record (a quoted value may span lines); null at the end of the input.
    public String[] readRecord(BufferedReader reader) {
        try {
            String line = reader.readLine();
            while (line != null && line.trim().isEmpty())
                line = reader.readLine();
            if (line == null)
                return null;
            StringBuilder text = new StringBuilder(line);
            String next;
            while (text.chars().filter(c -> c == '"').count() % 2 != 0 && (next = reader.readLine()) != null)
                text.append('\n').append(next);
            values = split(text.toString());
            return values;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The value of the named column in the current record; null when the file has no such column.
    public String getValue(String column) {
        for (int i = 0; i < header.length; i++)
            if (header[i].equalsIgnoreCase(column))
                return i < values.length ? values[i] : "";
        return null;
    }

    // The first non-empty value of the named columns ("" if they are all empty, null if none exists).
    public String getFirstValue(String column1, String column2, String column3) {
        String found = null;
        for (String column : new String[] { column1, column2, column3 }) {
            String value = column == null ? null : getValue(column);
            if (value != null && !value.isEmpty())
                return value;
            if (found == null)
                found = value;
        }
        return found;
    }

    public static String quote(String value) {
        return '"' + (value == null ? "" : value.replace("\"", "\"\"")) + '"';
    }

    private static String[] split(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else
                    quoted = !quoted;
            } else if (c == ',' && !quoted) {
                fields.add(field.toString());
                field.setLength(0);
            } else
                field.append(c);
        }
        fields.add(field.toString());
        return fields.toArray(new String[0]);
    }
}
