/*
 * Writes a contact's follow-up flag to the local Contact table and stamps the table's
 * last-modified date. The row is found by the contact code and by a TableRefCode equal to the
 * event's user code.
 */
package events.db;

import followup.ContactUpdateEvent;

import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;

/**
 * Keeps the follow-up state of the contact an update event is about
 * (Contact.FollowUpFlag, read back by the module's contact queries).
 */
public class ContactUpdateStore
{
    /** operation 1 stores followUpState, 0 clears the contact's follow-up. */
    public static boolean save(GlobalPoolInterface globalPool, int operation, ContactUpdateEvent event, int followUpState)
    {
        boolean ok = false;
        Connection conn = globalPool.getLocalDatabaseManager().getPooledConnection(null, "ContactUpdateStore.save");
        try
        {
            PreparedStatement stmt = conn.prepareStatement("UPDATE Contact SET FollowUpFlag = ?, " +
                    "localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND TableRefCode = ?");
            // Any operation other than 1 writes 0.
            stmt.setInt(1, operation == 1 ? followUpState : 0);
            stmt.setInt(2, event.getContactCode());
            stmt.setInt(3, event.getUserCode());
            // True only when at least one row matched, so a missing contact gives false without an
            // error.
            ok = stmt.executeUpdate() > 0;
            stmt.close();
            globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Contact", Calendar.getInstance().getTime());
        }
        catch (Throwable e)
        {
            UVCLogger.logException(e, null, true);
        }
        // The pool is told the connection is good only when a row changed, so an update that
        // touched no rows is reported like a failure.
        globalPool.getLocalDatabaseManager().releaseConnection(conn, ok);
        return ok;
    }
}
