/*
 * Reads and writes rows of the local ContactLinks table. An instance is a query object: the base
 * class's execute() reaches openLocal, which runs one of two selects and then serves the rows
 * itself, with columns 0 link code, 1 other contact code and 2 link type. The static updateLink
 * works on its own pooled connection, outside any instance. A link counts as live while its Status
 * is below 128, and removing it sets Status to 128 rather than deleting the row.
 */
package common.actions;

import common.ContactLink;

import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.UVCLogger;

import data.query.ContactRecordBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * The links between contacts and group contacts: lists the links of a
 * contact (mode 0) or the members of a group (mode 1) as rows of
 * (link code, other contact code, link type), and adds, changes and
 * removes links.
 */
public class ContactActions extends ContactRecordBase {
    /**
     * These tables decide, in the base class, whether the cache is fresh enough to answer the
     * query locally.
     */
    private static final String[] linkTables = { "ContactLinks" };

    private final int tableRef;
    private final int mode;
    private final int status;
    private final int contactCode;

    public ContactActions(int tableRef, int mode, int status, int contactCode, int userCode,
            AbstractApplication application) {
        super(userCode, application, true, linkTables, null);
        this.tableRef = tableRef;
        this.mode = mode;
        this.status = status;
        this.contactCode = contactCode;
    }

    @Override
    public ResultSetInterface openLocal() {
        try {
            // Mode 0 matches rows where the contact is the source (TableRefCode) and returns the
            // target. Any other mode matches rows where the contact is the target and returns the
            // source, so a group's members come back in column 1.
            PreparedStatement stmt = prepareStatement(mode == 0
                    ? "SELECT Code, ContactCodeTo, LinkType FROM ContactLinks WHERE TableRef = ? AND Status = ? AND TableRefCode = ?"
                    : "SELECT Code, TableRefCode, LinkType FROM ContactLinks WHERE TableRef = ? AND Status = ? AND ContactCodeTo = ?");
            stmt.setInt(1, tableRef);
            stmt.setInt(2, status);
            stmt.setInt(3, contactCode);
            // The result set stays open and the instance itself is returned as the row source, so
            // the caller reads with moveNext and must call close to release the connection.
            openResultSet(stmt);
            return this;
        } catch (SQLException e) {
            UVCLogger.logException(e, "ContactActions: " + e, false);
            close();
            return null;
        }
    }

    /** The server is not reached for links: the local cache answers. */
    @Override
    public ResultSetInterface openRemote() {
        return null;
    }

    /**
     * Changes a link.
     * @param operation 0 adds the link (its linkId is set), 1 changes the
     * type of link linkId, 2 removes link linkId, 3 removes the link between
     * its contact and group, 4 adds that link unless it exists.
     * @param status the status the added or changed link gets.
     */
    public static boolean updateLink(GlobalPoolInterface globalPool, int operation, int status, ContactLink link,
            int userCode) {
        Connection conn = globalPool.getLocalDatabaseManager().getPooledConnection(null, "ContactActions.updateLink");
        boolean ok = true;
        try {
            int rows;
            if (operation == 0 || operation == 4) {
                // For operation 4, an existing live link between the same contact and group ends
                // the call with true and no write. The finally block still releases the
                // connection.
                if (operation == 4 && findLink(conn, link) != 0)
                    return true;
                // The new code is written into the caller's link object before the insert runs, so
                // it is set even when the insert fails.
                link.linkId = globalPool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("ContactLinks");
                rows = execute(conn, "INSERT INTO ContactLinks (Code, TableRef, TableRefCode, ContactCodeTo, LinkType, Status, "
                        + "UserCode, localLastModifiedDate) VALUES (?, 0, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)",
                        link.linkId, link.contactCode, link.linkedCode, link.linkType, status, userCode);
            } else if (operation == 1)
                rows = execute(conn, "UPDATE ContactLinks SET LinkType = ?, Status = ?, localLastModifiedDate = CURRENT_TIMESTAMP "
                        + "WHERE Code = ?", link.linkType, status, link.linkId);
            else if (operation == 2)
                rows = execute(conn, "UPDATE ContactLinks SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP "
                        + "WHERE Code = ?", link.linkId);
            else
                rows = execute(conn, "UPDATE ContactLinks SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP "
                        + "WHERE TableRefCode = ? AND ContactCodeTo = ? AND Status < 128", link.contactCode, link.linkedCode);
            // The table's last-modified date is stamped after any write that did not throw,
            // including one that touched no rows.
            globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("ContactLinks",
                    Calendar.getInstance().getTime());
            // Example: operation 2 on a linkId that has no row returns false, although nothing
            // failed.
            return rows > 0;
        } catch (SQLException e) {
            ok = false;
            UVCLogger.logException(e, "ContactActions.updateLink: " + e, false);
            return false;
        } finally {
            globalPool.getLocalDatabaseManager().releaseConnection(conn, ok);
        }
    }

    /**
     * Returns the code of the first live link from the link's contact to its linked code, or 0
     * when there is none. Operation 4 treats 0 as "no link".
     */
    private static int findLink(Connection conn, ContactLink link) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement(
                "SELECT Code FROM ContactLinks WHERE TableRefCode = ? AND ContactCodeTo = ? AND Status < 128")) {
            stmt.setInt(1, link.contactCode);
            stmt.setInt(2, link.linkedCode);
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    /**
     * Binds each value as an int to the placeholders in order (values[0] to parameter 1) and
     * returns the update count. The statement is closed by try-with-resources even on failure.
     */
    private static int execute(Connection conn, String sql, int... values) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++)
                stmt.setInt(i + 1, values[i]);
            return stmt.executeUpdate();
        }
    }
}
