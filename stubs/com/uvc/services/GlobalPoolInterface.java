// Stand-in for the host framework's com.uvc.services.GlobalPoolInterface, the connection to the groupware
// server and its local cache (the host and its server are not available). Server and cache are one embedded
// H2 database; the pool works offline with local caching on, and carries out on that database the remote
// procedures that the module calls even offline.
package com.uvc.services;

import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GlobalPoolInterface
{
    private final String jdbcUrl;
    private final UserInfoData[] userDirectory;
    private final LocalDatabaseManager localDatabaseManager = new LocalDatabaseManager();

    /** users: the user directory, "code:Name,code:Name,..."; the first is the signed-in user. */
    public GlobalPoolInterface(String jdbcUrl, String users)
    {
        this.jdbcUrl = jdbcUrl;
        String[] entries = users.split(",");
        userDirectory = new UserInfoData[entries.length];
        for (int i = 0; i < entries.length; i++)
        {
            String[] parts = entries[i].trim().split(":", 2);
            userDirectory[i] = new UserInfoData(Integer.parseInt(parts[0].trim()), parts[1].trim());
        }
        Connection conn = localDatabaseManager.getPooledConnection(null, "GlobalPool.setup");
        try (Statement stmt = conn.createStatement())
        {
            try (ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'CONTACT'"))
            {
                rs.next();
                if (rs.getInt(1) == 0)
                    stmt.execute("RUNSCRIPT FROM 'classpath:/contacts-schema.sql'");
            }
            for (UserInfoData user : userDirectory)
            {
                int code = user.getUserCode();
                String[] name = user.toString().split(" ", 2);
                boolean added = stmt.executeUpdate("INSERT INTO Users (Code) SELECT " + code
                        + " WHERE NOT EXISTS (SELECT 1 FROM Users WHERE Code = " + code + ")") > 0;
                try (PreparedStatement ps = conn.prepareStatement(
                        "MERGE INTO UserContact (Code, TableRef, TableRefCode, Name, Surname) KEY (Code) VALUES (?, 1, ?, ?, ?)"))
                {
                    ps.setInt(1, code);
                    ps.setInt(2, code);
                    ps.setString(3, name[0]);
                    ps.setString(4, name.length > 1 ? name[1] : "");
                    ps.executeUpdate();
                }
                // a new user and the others see each other's address books (130: own book, private contacts
                // too); the sharing that users change later is kept
                for (UserInfoData other : userDirectory)
                    for (int[] pair : new int[][] { { code, other.getUserCode() }, { other.getUserCode(), code } })
                        if (added)
                            stmt.executeUpdate("INSERT INTO User_ChatContactPermissions (UserCode, ContactUserCode, "
                                    + "ContactABModuleAccess) SELECT " + pair[0] + ", " + pair[1] + ", "
                                    + (code == other.getUserCode() ? 130 : 2) + " WHERE NOT EXISTS (SELECT 1 FROM "
                                    + "User_ChatContactPermissions WHERE UserCode = " + pair[0] + " AND ContactUserCode = " + pair[1] + ")");
            }
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
        localDatabaseManager.releaseConnection(conn, true);
    }

    public UserInfoData[] getUserDirectory()
    {
        return userDirectory;
    }

    public int getUserIDCode()
    {
        return userDirectory[0].getUserCode();
    }

    public boolean isWorkingOffline()
    {
        return true;
    }

    public boolean isLocalCachingEnabled()
    {
        return true;
    }

    public boolean isDisconnected()
    {
        return false;
    }

    public LocalDatabaseManager getLocalDatabaseManager()
    {
        return localDatabaseManager;
    }

    public RemoteProcedureInterface getRemoteProcedure(String name, int numParams, Object owner)
    {
        return new RemoteProcedure(name, numParams);
    }

    /** The local cache database: pooled JDBC connections and the table manager. */
    public class LocalDatabaseManager
    {
        private final ArrayDeque<Connection> idle = new ArrayDeque<>();
        private final TableManager tableManager = new TableManager();

        public synchronized Connection getPooledConnection(Object owner, String tag)
        {
            try
            {
                Connection conn = idle.poll();
                return conn != null ? conn : DriverManager.getConnection(jdbcUrl);
            }
            catch (SQLException e)
            {
                throw new IllegalStateException(tag, e);
            }
        }

        /** A connection whose work failed is closed instead of pooled again. */
        public synchronized void releaseConnection(Connection conn, boolean ok)
        {
            try
            {
                if (ok && !conn.isClosed())
                    idle.push(conn);
                else
                    conn.close();
            }
            catch (SQLException e)
            {
                throw new IllegalStateException(e);
            }
        }

        public TableManager getTableManager()
        {
            return tableManager;
        }
    }

    /** Local identities, tables marked dirty (per user) and the last local change of each table. */
    public class TableManager
    {
        private final Map<String, Integer> lastIdentity = new HashMap<>();
        private final Set<String> dirtyTables = new HashSet<>();
        private final Map<String, Date> lastModified = new HashMap<>();

        public synchronized int getNextLocalIdentity(String table)
        {
            Connection conn = localDatabaseManager.getPooledConnection(null, "TableManager.getNextLocalIdentity");
            try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT MAX(Code) FROM " + table))
            {
                rs.next();
                int next = Math.max(rs.getInt(1), lastIdentity.getOrDefault(table, 0)) + 1;
                lastIdentity.put(table, next);
                return next;
            }
            catch (SQLException e)
            {
                throw new IllegalStateException(e);
            }
            finally
            {
                localDatabaseManager.releaseConnection(conn, true);
            }
        }

        public synchronized void setTablesDirty(int userCode, String[] tables)
        {
            for (String table : tables)
                dirtyTables.add(userCode + ":" + table);
        }

        public synchronized boolean isTablesDirty(int userCode, String[] tables)
        {
            for (String table : tables)
                if (dirtyTables.contains(userCode + ":" + table))
                    return true;
            return false;
        }

        public synchronized void updateLocalLastModifiedDate(String table, Date date)
        {
            lastModified.put(table, date);
        }
    }

    /** A server procedure, carried out on the database; its result rows are read through it. */
    private class RemoteProcedure implements RemoteProcedureInterface
    {
        private final String name;
        private final Object[] params;
        private boolean showWarningMessage = true;
        private Connection conn;
        private ResultSet rows;

        RemoteProcedure(String name, int numParams)
        {
            this.name = name;
            this.params = new Object[numParams];
        }

        public void setParamValue(int index, Object value)
        {
            params[index] = value;
        }

        public void setRecordReqCount(int count)
        {
            // all rows come in one fetch from the local database
        }

        public void setShowWarningMessage(boolean show)
        {
            showWarningMessage = show;
        }

        public int executeQuery(boolean singlePkeyResult)
        {
            if (!name.equals("GV_ABContactExists"))
                return notAvailable();
            try
            {
                closeRows();
                PreparedStatement ps = connection().prepareStatement("SELECT Code FROM Contact WHERE TableRef = 100 "
                        + "AND TableRefCode = ? AND Status < 128 AND Name = ? AND Surname = ?");
                ps.setInt(1, getUserIDCode());
                ps.setString(2, (String) params[0]);
                ps.setString(3, (String) params[1]);
                rows = ps.executeQuery();
                return 0;
            }
            catch (SQLException e)
            {
                return failed(e);
            }
        }

        public int executeSql(int timeout)
        {
            if (name.equals("GV_ABContact_Trx_800"))
                return executeSqlWithPKey() != 0 ? 0 : 1;
            if (!name.equals("GV_DeleteUndeleteABContact_740") || ((Number) params[0]).intValue() != 10)
                return notAvailable();
            // operation 10: undelete a contact, with its links, attachments and alerts
            Object code = params[1];
            Object user = params[2];
            try (Statement stmt = connection().createStatement())
            {
                String set = " SET Status = 0, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Status >= 128 AND ";
                if (stmt.executeUpdate("UPDATE Contact" + set + "Code = " + code + " AND TableRefCode = " + user) == 0)
                    return 1;
                stmt.executeUpdate("UPDATE ContactLinks" + set + "(TableRefCode = " + code + " OR ContactCodeTo = " + code
                        + ") AND UserCode = " + user);
                stmt.executeUpdate("UPDATE ContactFileAttachments" + set + "TableRef = 0 AND TableRefCode = " + code);
                stmt.executeUpdate("UPDATE Alert" + set + "TableRef = 0 AND TableRefCode = " + code + " AND UserCode = " + user);
                return 0;
            }
            catch (SQLException e)
            {
                return failed(e);
            }
        }

        /** GV_ABContact_Trx_800, operation 0: inserts the contact and its three addresses; returns the new code. */
        public int executeSqlWithPKey()
        {
            if (!name.equals("GV_ABContact_Trx_800") || ((Number) params[0]).intValue() != 0)
            {
                notAvailable();
                return 0;
            }
            try
            {
                List<String> contactColumns = recordColumns("CONTACT");
                List<String> addressColumns = recordColumns("ADDRESS");
                TableManager tables = localDatabaseManager.getTableManager();
                int code = tables.getNextLocalIdentity("Contact");
                Object[] contact = block(1, contactColumns.size());
                contact[0] = code;
                insert("Contact", contactColumns, contact, ", CreatedUserCode, CreatedDate, LastModifiedDate", ", "
                        + getUserIDCode() + ", CURRENT_TIMESTAMP, CURRENT_TIMESTAMP");
                for (int i = 0; i < 3; i++)
                {
                    Object[] address = block(1 + contact.length + i * addressColumns.size(), addressColumns.size());
                    address[0] = tables.getNextLocalIdentity("Address");
                    address[addressColumns.indexOf("TABLEREFCODE")] = code;
                    address[addressColumns.indexOf("USERCODE")] = contact[contactColumns.indexOf("TABLEREFCODE")];
                    insert("Address", addressColumns, address, "", "");
                }
                return code;
            }
            catch (SQLException e)
            {
                failed(e);
                return 0;
            }
        }

        public void executeSqlNoWait(int timeout)
        {
            executeSql(timeout);
        }

        private Object[] block(int start, int length)
        {
            Object[] values = new Object[length];
            System.arraycopy(params, start, values, 0, length);
            return values;
        }

        /** The columns of a record table that come before localLastModifiedDate (see contacts-schema.sql). */
        private List<String> recordColumns(String table) throws SQLException
        {
            List<String> columns = new ArrayList<>();
            try (PreparedStatement ps = connection().prepareStatement("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS "
                    + "WHERE TABLE_NAME = ? ORDER BY ORDINAL_POSITION"))
            {
                ps.setString(1, table);
                try (ResultSet rs = ps.executeQuery())
                {
                    while (rs.next() && !rs.getString(1).equals("LOCALLASTMODIFIEDDATE"))
                        columns.add(rs.getString(1));
                }
            }
            return columns;
        }

        private void insert(String table, List<String> columns, Object[] values, String extraColumns, String extraValues)
                throws SQLException
        {
            String marks = "?" + ", ?".repeat(columns.size() - 1);
            try (PreparedStatement ps = connection().prepareStatement("INSERT INTO " + table + " (" + String.join(", ", columns)
                    + extraColumns + ", localLastModifiedDate) VALUES (" + marks + extraValues + ", CURRENT_TIMESTAMP)"))
            {
                for (int i = 0; i < values.length; i++)
                    ps.setObject(i + 1, values[i] instanceof Date ? new Timestamp(((Date) values[i]).getTime()) : values[i]);
                ps.executeUpdate();
            }
        }

        private Connection connection()
        {
            if (conn == null)
                conn = localDatabaseManager.getPooledConnection(null, name);
            return conn;
        }

        private int notAvailable()
        {
            System.out.println("Server: " + name + " is not available while working offline");
            return -1;
        }

        private int failed(SQLException e)
        {
            if (showWarningMessage)
                System.out.println("Server: " + name + " failed: " + e.getMessage());
            return -1;
        }

        private void closeRows() throws SQLException
        {
            if (rows != null)
                rows.getStatement().close();
            rows = null;
        }

        /** A JDBC read whose SQLException is rethrown unchecked. */
        private interface Read<T>
        {
            T get() throws SQLException;
        }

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
            return read(() -> rows != null && rows.next());
        }

        public void close()
        {
            try
            {
                closeRows();
            }
            catch (SQLException e)
            {
                throw new IllegalStateException(e);
            }
            if (conn != null)
                localDatabaseManager.releaseConnection(conn, true);
            conn = null;
        }

        public short getShort(int column)
        {
            return read(() -> rows.getShort(column + 1));
        }

        public int getLong(int column)
        {
            return read(() -> rows.getInt(column + 1));
        }

        public String getString(int column)
        {
            return read(() -> rows.getString(column + 1));
        }

        public String getStringNoNull(int column)
        {
            String value = getString(column);
            return value == null ? "" : value;
        }

        public Date getDate(int column)
        {
            return read(() -> rows.getTimestamp(column + 1));
        }

        public boolean getBoolean(int column)
        {
            return read(() -> rows.getBoolean(column + 1));
        }

        public byte[] getBlob(int column)
        {
            return read(() -> rows.getBytes(column + 1));
        }

        @Override
        public String toString()
        {
            return name;
        }
    }
}
