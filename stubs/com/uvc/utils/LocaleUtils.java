// Stand-in for the host framework's com.uvc.utils.LocaleUtils: strings come from the resource bundle of that
// name where one exists, else the key is shown with '_' as spaces (the host is not available).
package com.uvc.utils;

import java.awt.ComponentOrientation;
import java.text.DateFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocaleUtils {

    public static String getString(String bundle, String key) {
        try {
            return ResourceBundle.getBundle(bundle).getString(key);
        } catch (MissingResourceException e) {
            return key.replace('_', ' ');
        }
    }

    // A string of the host's main bundle.
    public static String getText(String key) {
        return getString("Resources/LocaleInfo", key);
    }

    public static DateFormat getDateFormat() {
        return DateFormat.getDateInstance(DateFormat.SHORT);
    }

    public static DateFormat getDateFormat(int style) {
        return DateFormat.getDateInstance(style);
    }

    public static DateFormat getDateTimeFormat() {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    }

    public static DateFormat getDateTimeFormat(int dateStyle, int timeStyle) {
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle);
    }

    public static ComponentOrientation getComponentOrientation() {
        return ComponentOrientation.getOrientation(Locale.getDefault());
    }
}
