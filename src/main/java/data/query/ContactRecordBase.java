/*
 * Base for query objects that fetch rows either from a server call or from the local cache
 * database. execute() picks the source. A subclass's openLocal uses prepareStatement and
 * openResultSet, which take one pooled connection lazily and keep the statement and result set in
 * fields. The typed getters then read the current row by 0-based column, and close() gives the
 * connection back to the pool.
 */
package data.query;

import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Runs a query either on the server (openRemote) or on the local cache
 * (openLocal), and serves the rows of a local query itself (0-based columns).
 */
public abstract class ContactRecordBase implements ResultSetInterface
{
    protected final int userCode;
    protected final GlobalPoolInterface globalPool;
    /**
     * Set when closing the statement fails; close then reports the connection to the pool as
     * faulty.
     */
    protected boolean hasError;

    private final boolean cacheable;
    private final String[] cacheTables;
    private Connection connection;
    private PreparedStatement statement;
    private ResultSet resultSet;

    protected ContactRecordBase(int userCode, AbstractApplication application, boolean cacheable,
                                String[] cacheTables, String[] procedureNames)
    {
        this.userCode = userCode;
        this.globalPool = application.getGlobalPool();
        this.cacheable = cacheable;
        this.cacheTables = cacheTables;
    }

    public abstract ResultSetInterface openLocal();

    public abstract ResultSetInterface openRemote();

    /**
     * Reads from the local cache when working offline or when the cached
     * tables of the user are fresh, else from the server; a query that the
     * server does not answer is read locally.
     */
    public ResultSetInterface execute()
    {
        ResultSetInterface result = null;
        // Example: online, with caching enabled and no cache table dirty for this user, the local
        // query runs. If any table is dirty, openRemote runs first and a null result falls back to
        // openLocal. Offline, openLocal always runs.
        boolean useCache = cacheable && globalPool.isLocalCachingEnabled()
                           && !globalPool.getLocalDatabaseManager().getTableManager().isTablesDirty(userCode, cacheTables);
        if (!globalPool.isWorkingOffline() && !useCache)
            result = openRemote();
        if (result == null)
            result = openLocal();
        return result;
    }

    protected PreparedStatement prepareStatement(String sql) throws SQLException
    {
        // One connection is taken on the first prepare and reused by later ones until close.
        if (connection == null)
            connection = globalPool.getLocalDatabaseManager().getPooledConnection(null, toString());
        statement = connection.prepareStatement(sql);
        return statement;
    }

    protected void openResultSet(PreparedStatement stmt) throws SQLException
    {
        resultSet = stmt.executeQuery();
    }

    public void close()
    {
        try
        {
            if (statement != null)
                statement.close();
        }
        catch (SQLException e)
        {
            hasError = true;
        }
        statement = null;
        // The result set is dropped without its own close, because under JDBC closing its
        // statement closes it.
        resultSet = null;
        if (connection != null)
            globalPool.getLocalDatabaseManager().releaseConnection(connection, !hasError);
        connection = null;
    }

    /** A JDBC read whose SQLException is rethrown unchecked. */
    private interface Read<T>
    {
        T get() throws SQLException;
    }

    /**
     * Rethrows checked JDBC failures as IllegalStateException, so the getters need no throws
     * clause.
     */
    private static <T> T read(Read<T> read)
    {
        try
        {
            return read.get();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public boolean moveNext()
    {
        // Returns false when no result set was opened, so a failed or unrun query reads as empty.
        return read(() -> resultSet != null && resultSet.next());
    }

    public short getShort(int column)
    {
        // Column 0 maps to JDBC column 1.
        return read(() -> resultSet.getShort(column + 1));
    }

    public int getLong(int column)
    {
        // Reads the column with getInt and returns a Java int.
        return read(() -> resultSet.getInt(column + 1));
    }

    public String getString(int column)
    {
        return read(() -> resultSet.getString(column + 1));
    }

    public String getStringNoNull(int column)
    {
        String value = getString(column);
        return value == null ? "" : value;
    }

    public Date getDate(int column)
    {
        return read(() -> resultSet.getTimestamp(column + 1));
    }

    public boolean getBoolean(int column)
    {
        return read(() -> resultSet.getBoolean(column + 1));
    }

    public byte[] getBlob(int column)
    {
        return read(() -> resultSet.getBytes(column + 1));
    }
}
