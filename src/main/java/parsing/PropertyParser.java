package parsing;

import java.awt.Color;

/**
 * Reads the values of the address book background settings.
 */
public class PropertyParser
{
    /** A colour written as "r,g,b" or as a number ("#RRGGBB", "0xRRGGBB", decimal); null if none. */
    public static Color parseColor(String value)
    {
        if (value == null || value.trim().length() == 0)
            return null;
        try
        {
            String[] parts = value.split(",");
            if (parts.length == 3)
                return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
            return new Color(Integer.decode(value.trim()));
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    /** A background image position (see BackgroundScrollPane); 0 if none. */
    public static int parsePosition(String value)
    {
        try
        {
            return value == null ? 0 : Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
