package core.calendar;

/**
 * How often a calendar item repeats: every interval units of frequency
 * (4: years).
 */
public class RecurrencePattern
{
    public int frequency;
    public int interval;

    @Override
    public String toString()
    {
        return "every " + interval + " (frequency " + frequency + ")";
    }
}
