/*
 * Holds the subject, location, start, end and user code of a calendar item and renders them as
 * text. Of the constructor's many values, only these five are kept.
 */
package core.event;

import java.util.Date;

/**
 * A calendar item handed to the host's calendar (e.g. a contact's birthday).
 */
public class CalendarEvent
{
    private final int userCode;
    private final String subject;
    private final String location;
    private final Date startDate;
    private final Date endDate;

    public CalendarEvent(int code, int userCode, int categoryCode, String subject, String location, int flags,
                         int priority, int itemType, int reminderUnit, int reminderCount, int status,
                         Date startDate, Date endDate, int duration, int ownerCode, int linkCode,
                         Object attendees, Object resources, Object attachments)
    {
        this.userCode = userCode;
        this.subject = subject;
        this.location = location;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public String toString()
    {
        // Example: subject "Birthday" with an empty location gives "Birthday, <start> - <end>,
        // user 5". The location must not be null.
        return subject + (location.length() > 0 ? " at " + location : "") + ", " + startDate + " - " + endDate + ", user " + userCode;
    }
}
