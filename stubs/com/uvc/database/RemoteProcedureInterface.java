// Stand-in for the host framework's com.uvc.database.RemoteProcedureInterface (the host is not available).
package com.uvc.database;

/** A stored procedure of the groupware server; its result rows are read as a ResultSetInterface. */
public interface RemoteProcedureInterface extends ResultSetInterface
{
    void setParamValue(int index, Object value);

    void setRecordReqCount(int count);

    void setShowWarningMessage(boolean show);

    int executeQuery(boolean singlePkeyResult);

    int executeSql(int timeout);

    int executeSqlWithPKey();

    void executeSqlNoWait(int timeout);
}
