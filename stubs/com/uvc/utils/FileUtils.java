// Stand-in for the host framework's com.uvc.utils.FileUtils (the host is not available).
package com.uvc.utils;

import java.io.File;

public class FileUtils {

    public static String getTempDirectory() {
        return System.getProperty("java.io.tmpdir");
    }

    // The text with the characters that file names may not hold replaced by '_'.
    public static String toFileName(String text) {
        return text == null ? null : text.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
    }

    // The file of that name in the directory (created if needed); unique: a numbered name if it exists.
    public static File createFile(String directory, String name, boolean unique) {
        File dir = new File(directory);
        dir.mkdirs();
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        String extension = dot < 0 ? "" : name.substring(dot);
        for (int i = 2; unique && file.exists(); i++)
            file = new File(dir, base + " (" + i + ")" + extension);
        return file;
    }

    // Whether the file can be written: it is writable, or it does not exist and its folder is writable.
    public static boolean isWritable(File file) {
        if (file.exists())
            return file.canWrite();
        File parent = file.getAbsoluteFile().getParentFile();
        return parent != null && parent.canWrite();
    }

    // The file name with the extension added when it does not end with it.
    public static File withExtension(String fileName, String extension) {
        return new File(fileName.toLowerCase().endsWith(extension) ? fileName : fileName + extension);
    }
}
