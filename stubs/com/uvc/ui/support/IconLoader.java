// Stand-in for the host framework's com.uvc.ui.support.IconLoader (the host is not available).
// Loads named icons from the class path (/Icons/NAME.png or .gif); missing art gives a blank
// placeholder of the size the name ends with (e.g. "AddressBook16", 12 to 256), else 16 pixels.
package com.uvc.ui.support;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Properties;

import javax.swing.ImageIcon;

public class IconLoader {
    public static ImageIcon load(String name) {
        return loadThemed(name, IconLoader.class, null, false);
    }

    // A themed icon is the image file that the theme's properties name under the icon's name.
    public static ImageIcon loadThemed(String name, Class owner, Properties theme, boolean themed) {
        String file = themed && theme != null ? theme.getProperty(name) : null;
        if (file != null && new File(file).isFile())
            return new ImageIcon(file);
        for (String type : new String[] { ".png", ".gif" }) {
            URL url = owner.getResource("/Icons/" + name + type);
            if (url != null)
                return new ImageIcon(url);
        }
        String digits = name.replaceAll(".*?(\\d+)$", "$1");
        int size = digits.equals(name) ? 16 : Integer.parseInt(digits);
        if (size < 12 || size > 256)
            size = 16;
        return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
    }
}
