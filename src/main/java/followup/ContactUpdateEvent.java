package followup;

/**
 * A change of a contact's follow-up state, sent to the other modules.
 */
public class ContactUpdateEvent
{
    /**
     * All fields are final, so an event does not change after it is made.
     */
    private final int userCode;
    private final int contactCode;
    private final int followUpFlag;
    private final String contactName;

    /**
     * @param followUpDate the date of the follow-up, or null.
     * @param followUpMessage the follow-up's message.
     */
    public ContactUpdateEvent(int eventType, int userCode, int itemType, int contactCode, int followUpFlag,
                              Object followUpDate, String followUpMessage, String contactName)
    {
        this.userCode = userCode;
        this.contactCode = contactCode;
        this.followUpFlag = followUpFlag;
        this.contactName = contactName;
    }

    public int getUserCode()
    {
        return userCode;
    }

    public int getContactCode()
    {
        return contactCode;
    }

    /** The follow-up level (index into FollowUpStatusText). */
    public int getFollowUpFlag()
    {
        return followUpFlag;
    }

    @Override
    public String toString()
    {
        // For logs; a null name prints as "null".
        return "contact " + contactCode + " (" + contactName + ") of user " + userCode + ", follow-up " + followUpFlag;
    }
}
