package core.calendar;

import java.util.Date;

/**
 * When a repeating calendar item starts and whether it repeats without end.
 */
public class RecurrenceRange
{
    public int rangeType;
    public Date startDate;
    public boolean unbounded;

    public RecurrenceRange(boolean unbounded)
    {
        this.unbounded = unbounded;
    }

    @Override
    public String toString()
    {
        return "from " + startDate + (unbounded ? ", no end" : "");
    }
}
