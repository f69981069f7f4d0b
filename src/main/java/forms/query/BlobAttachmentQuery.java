/*
 * Reads rows from the BlobAttachments table for a comma-separated list of owner codes, one table
 * ref and one object type, with the row count capped at maxRows. openLocal runs SQL on the local
 * cache table; openRemote gets the same filter through the remote procedure. The static execute
 * saves a contact's photo in the local table, but only when its ObjectData field is marked dirty.
 * It deletes the old photo rows, inserts the new data if there is any, and then marks the field
 * clean.
 */
package forms.query;

import data.query.ContactRecordBase;

import shared.records.ContactQuery;

import com.uvc.core.AbstractApplication;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;

/**
 * Reads binary attachments (photos, logos) from BlobAttachments: rows of
 * Code, TableRefCode, ObjectType, ObjectData; and saves a contact's photo.
 */
public class BlobAttachmentQuery extends ContactRecordBase
{
    /**
     * These names go to the base class; openRemote looks up the procedure by the name stored here.
     */
    private static final String[] cacheTableNames = new String[] { "BlobAttachments" };
    private static final String[] remoteProcedureNames = new String[] { "PROCTYPE_SelectBlobAttachment" };
    // ObjectType of a contact's photo
    private static final int PHOTO_TYPE = 1;

    private final int tableRef;
    private final int maxRows;
    private final int objectType;
    private final String refCodes;

    /** refCodes: comma-separated TableRefCodes of the attachments' owners. */
    public BlobAttachmentQuery(int tableRef, int maxRows, int objectType, String refCodes, int userCode, AbstractApplication application)
    {
        // openRemote passes userCode to the procedure, and this class never declares that field,
        // so it comes from the base class.
        super(userCode, application, true, cacheTableNames, remoteProcedureNames);
        this.tableRef = tableRef;
        this.maxRows = maxRows;
        this.objectType = objectType;
        this.refCodes = refCodes;
    }

    @Override
    public ResultSetInterface openLocal()
    {
        try
        {
            // Every part is parsed to an int and written back, so only numbers reach the IN list;
            // for example " 12, 7" becomes "12,7". An empty or non-numeric part throws, and the
            // catch below then returns null.
            StringBuilder codes = new StringBuilder();
            for (String part : refCodes.split(","))
                codes.append(codes.length() > 0 ? "," : "").append(Integer.parseInt(part.trim()));
            PreparedStatement stmt = prepareStatement("SELECT Code, TableRefCode, ObjectType, ObjectData FROM BlobAttachments " +
                    "WHERE TableRef = ? AND ObjectType = ? AND TableRefCode IN (" + codes + ") ORDER BY Code");
            stmt.setInt(1, tableRef);
            stmt.setInt(2, objectType);
            // maxRows caps the local result the same way setRecordReqCount caps the remote one.
            stmt.setMaxRows(maxRows);
            openResultSet(stmt);
            return this;
        }
        catch (Throwable e)
        {
            UVCLogger.logException(e, null, true);
            // Setting hasError and closing the query leave it failed, and null tells the caller
            // nothing was opened.
            hasError = true;
            close();
        }
        return null;
    }

    @Override
    public ResultSetInterface openRemote()
    {
        RemoteProcedureInterface remoteProcedure = globalPool.getRemoteProcedure(remoteProcedureNames[0], 4, null);
        remoteProcedure.setRecordReqCount(maxRows);
        // tableRef and objectType are narrowed to short for the procedure; refCodes is passed
        // unparsed.
        remoteProcedure.setParamValue(0, (short) tableRef);
        remoteProcedure.setParamValue(1, (short) objectType);
        remoteProcedure.setParamValue(2, refCodes);
        remoteProcedure.setParamValue(3, userCode);
        // A non-zero result means the query failed, so the procedure is closed here and is not
        // handed back.
        if (remoteProcedure.executeQuery(false) != 0)
        {
            remoteProcedure.close();
            return null;
        }
        return remoteProcedure;
    }

    /** Saves the contact's photo (replaces it, or removes it when photoData is null) if it changed. */
    public static boolean execute(GlobalPoolInterface globalPool, ContactQuery photo)
    {
        // An unchanged photo counts as saved, and the database is not touched.
        if (!photo.isFieldDirty("ObjectData"))
            return true;
        boolean ok = false;
        Connection conn = globalPool.getLocalDatabaseManager().getPooledConnection(null, "BlobAttachmentQuery.execute");
        PreparedStatement stmt = null;
        try
        {
            // Every existing photo row of the contact is deleted first, so the insert leaves
            // exactly one, and null photoData leaves none.
            stmt = conn.prepareStatement("DELETE FROM BlobAttachments WHERE TableRef = 0 AND TableRefCode = ? AND ObjectType = ?");
            stmt.setInt(1, photo.contactId);
            stmt.setInt(2, PHOTO_TYPE);
            stmt.executeUpdate();
            stmt.close();
            if (photo.photoData != null)
            {
                stmt = conn.prepareStatement("INSERT INTO BlobAttachments (Code, TableRef, TableRefCode, ObjectType, ObjectData, BitFlags) " +
                        "VALUES (?, 0, ?, ?, ?, 0)");
                stmt.setInt(1, globalPool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("BlobAttachments"));
                stmt.setInt(2, photo.contactId);
                stmt.setInt(3, PHOTO_TYPE);
                stmt.setBytes(4, photo.photoData);
                stmt.executeUpdate();
                stmt.close();
            }
            // The table's last-modified time is stamped even when the photo was only removed.
            globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("BlobAttachments", Calendar.getInstance().getTime());
            // Size and dirty flag change only after both statements succeed; after a failure the
            // field stays dirty, so a later call tries again.
            photo.photoSize = photo.photoData == null ? 0 : photo.photoData.length;
            photo.setFieldDirty("ObjectData", false);
            ok = true;
        }
        catch (Throwable e)
        {
            UVCLogger.logException(e, null, true);
            // Closes whichever statement was open when the failure happened.
            if (stmt != null) try { stmt.close(); } catch (Throwable t) {}
        }
        globalPool.getLocalDatabaseManager().releaseConnection(conn, ok);
        return ok;
    }
}
