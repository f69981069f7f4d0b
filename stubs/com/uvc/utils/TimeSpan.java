// Stand-in for the host framework's com.uvc.utils.TimeSpan (the host is not available).
package com.uvc.utils;

import java.util.Calendar;
import java.util.Date;

public class TimeSpan {

    // How many whole units (a Calendar field, e.g. Calendar.YEAR) lie between from and to.
    public static int getDifference(int field, Date from, Date to) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(from);
        int count = 0;
        while (true) {
            calendar.add(field, 1);
            if (calendar.getTime().after(to))
                return count;
            count++;
        }
    }
}
