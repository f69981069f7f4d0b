package common;

import java.util.Date;

/**
 * A follow-up chosen on a tool bar: the date, or null for no date.
 */
public class FollowUpInfo {
    public Date date;

    public FollowUpInfo(Date date) {
        this.date = date;
    }
}
