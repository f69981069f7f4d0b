/*
 * Points one contact at another service profile in the local database by updating its Contact row,
 * which is matched on both Code and TableRefCode. The pooled connection is taken first, the update
 * runs inside the try, and the connection is released afterwards on every path. Only a successful
 * update adds the contact's id to changedCodes and stamps the Contact table's last-modified time,
 * so the caller's list holds exactly the contacts that really changed.
 */
package core.db;

import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Puts a contact on another service profile with its next review date.
 */
public class ProfileChangeQuery
{
    /**
     * Sets the contact's ServiceProfileCode and ReviewDate; the codes of the
     * contacts changed are added to changedCodes.
     * @param description "contact\ruser\rname\r" of the contact, for the account's log.
     */
    public static boolean execute(GlobalPoolInterface globalPool, boolean removeOnly, int accountId, int reserved,
                                  int contactId, int userCode, int profileId, Date reviewDate, int options,
                                  int oldProfileId, String description, String contactCodes,
                                  ArrayList<Integer> changedCodes, boolean notify)
    {
        boolean ok = false;
        Connection conn = globalPool.getLocalDatabaseManager().getPooledConnection(null, "ProfileChangeQuery.execute");
        try (PreparedStatement stmt = conn.prepareStatement("UPDATE Contact SET ServiceProfileCode = ?, ReviewDate = ?, " +
                    "localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND TableRefCode = ?"))
        {
            // removeOnly clears the profile by writing code 0 and a NULL review date; a null
            // reviewDate also stores NULL.
            stmt.setInt(1, removeOnly ? 0 : profileId);
            stmt.setTimestamp(2, removeOnly || reviewDate == null ? null : new Timestamp(reviewDate.getTime()));
            stmt.setInt(3, contactId);
            stmt.setInt(4, userCode);
            // ok is true only if a row matched; if contactId does not belong to userCode, nothing
            // is updated and false is returned.
            ok = stmt.executeUpdate() > 0;
            stmt.close();
            if (ok)
            {
                changedCodes.add(contactId);
                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Contact", Calendar.getInstance().getTime());
            }
        }
        catch (Throwable e)
        {
            // The description string is the message logged with the exception.
            UVCLogger.logException(e, description, true);
        }
        // This sits outside the try, so the connection goes back to the pool after both success
        // and failure; ok is passed with it.
        globalPool.getLocalDatabaseManager().releaseConnection(conn, ok);
        return ok;
    }
}
