// Stand-in for the host framework's com.uvc.utils.NumberUtils (the host is not available).
package com.uvc.utils;

public class NumberUtils {

    // The number in the text, or defaultValue when there is none.
    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
