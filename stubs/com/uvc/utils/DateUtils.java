// Stand-in for the host framework's com.uvc.utils.DateUtils (the host is not available).
package com.uvc.utils;

import java.util.Calendar;

public class DateUtils {

    // Whether the date is one the server stores (years 1753 to 9999).
    public static boolean isInRange(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        return calendar.get(Calendar.ERA) == java.util.GregorianCalendar.AD && year >= 1753 && year <= 9999;
    }
}
