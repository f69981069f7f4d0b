// Stand-in for the host framework's com.uvc.utils.Utils (the host is not available).
package com.uvc.utils;

import java.text.Normalizer;

public class Utils {

    // The text without accents (e.g. "É" gives "E").
    public static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
