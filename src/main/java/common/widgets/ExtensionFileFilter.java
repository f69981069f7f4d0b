/*
 * A Swing file chooser filter that lets the user open any folder and shows only the files whose
 * names end in one of the listed extensions, ignoring case.
 */
package common.widgets;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and the files with one of the extensions (given as
 * ".vcf;.csv").
 */
public class ExtensionFileFilter extends FileFilter {
    private final String[] extensions;
    private final String description;

    public ExtensionFileFilter(String extensions, String description) {
        this.extensions = extensions.toLowerCase(Locale.ROOT).split(";");
        this.description = description;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory())
            return true;
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : extensions)
            if (name.endsWith('.' + extension.trim().replaceFirst("^\\.", "")))
                return true;
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
