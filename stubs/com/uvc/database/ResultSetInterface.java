// Stand-in for the host framework's com.uvc.database.ResultSetInterface (the host is not available).
package com.uvc.database;

import java.util.Date;

/** A cursor over rows; column indexes are 0-based. */
public interface ResultSetInterface
{
    boolean moveNext();

    void close();

    short getShort(int column);

    int getLong(int column);

    String getString(int column);

    String getStringNoNull(int column);

    Date getDate(int column);

    boolean getBoolean(int column);

    byte[] getBlob(int column);
}
