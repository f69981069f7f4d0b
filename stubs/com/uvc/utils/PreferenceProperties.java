// Stand-in for the host framework's com.uvc.utils.PreferenceProperties, a preference store kept in a
// properties file (in memory when there is no file; the host is not available).
package com.uvc.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class PreferenceProperties extends Properties {

    private final File file;

    public PreferenceProperties(File file) {
        this.file = file;
        if (file != null && file.exists())
            try (InputStream in = new FileInputStream(file)) {
                load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
    }

    private static String key(String section, String key) {
        return section == null ? key : section + '.' + key;
    }

    public String property(String section, String key, String defaultValue) {
        return getProperty(key(section, key), defaultValue);
    }

    public int property(String section, String key, int defaultValue) {
        return NumberUtils.parseInt(getProperty(key(section, key)), defaultValue);
    }

    // A null value removes the setting.
    public void setProperty(String section, String key, String value) {
        if (value != null) {
            setProperty(key(section, key), value);
            return;
        }
        remove(key(section, key));
        save();
    }

    public void setProperty(String section, String key, int value) {
        setProperty(section, key, Integer.toString(value));
    }

    /**
     * Unlike java.util.Properties, whose setProperty only changes the table in memory, this
     * override also rewrites the whole file after each change.
     */
    @Override
    public synchronized Object setProperty(String key, String value) {
        Object old = super.setProperty(key, value);
        save();
        return old;
    }

    private synchronized void save() {
        if (file == null)
            return;
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
