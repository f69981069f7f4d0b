/*
 * Lets a file chooser show folders, so the user can still browse, plus files whose names end with
 * the extension in any letter case.
 */
package widgets.controls;

import java.io.File;

/**
 * A file chooser filter for one extension (e.g. ".vcf").
 */
public class FileFilter extends javax.swing.filechooser.FileFilter
{
    private final String extension;
    private final String description;

    public FileFilter(String extension, String description)
    {
        // Stored lowercase so that accept compares without regard to case.
        this.extension = extension.toLowerCase();
        this.description = description;
    }

    @Override
    public boolean accept(File file)
    {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(extension);
    }

    @Override
    public String getDescription()
    {
        return description;
    }
}
