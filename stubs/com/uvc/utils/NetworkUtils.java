// Stand-in for the host framework's com.uvc.utils.NetworkUtils (the host is not available).
package com.uvc.utils;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

import javax.swing.ImageIcon;

public class NetworkUtils {

    // Reads one line of at most maxLength characters (the rest of a longer line is skipped); null at the end.
    public static String readLine(BufferedReader reader, int maxLength) {
        String line;
        try {
            line = reader.readLine();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return line == null || line.length() <= maxLength ? line : line.substring(0, maxLength);
    }

    // The image at a URL (if allowRemote), in a file, or among the resources next to the class; null if none.
    public static Image loadImage(boolean allowRemote, String name, Class owner) {
        if (name == null || name.isEmpty())
            return null;
        try {
            URL url = name.contains("://") ? (allowRemote ? new URL(name) : null)
                    : new File(name).exists() ? new File(name).toURI().toURL() : owner.getResource(name);
            return url == null ? null : new ImageIcon(url).getImage();
        } catch (IOException e) {
            return null;
        }
    }
}
