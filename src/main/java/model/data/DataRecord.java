package model.data;

import com.uvc.database.RemoteProcedureInterface;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

/**
 * A row of a table held as fields: the column names, one dirty flag per
 * column, and the SQL and procedure parameters built from them.
 */
abstract class DataRecord
{
    private final String[] columns;
    private final boolean[] dirty;

    DataRecord(String[] columns)
    {
        this.columns = columns;
        this.dirty = new boolean[columns.length];
    }

    /** The field values, in the order of the columns. */
    abstract Object[] values();

    public int getNumFields()
    {
        return columns.length;
    }

    /** Passes every field, in column order, as parameters from index start on. */
    public void setParamValues(RemoteProcedureInterface procedure, int start)
    {
        Object[] values = values();
        for (int i = 0; i < values.length; i++)
            procedure.setParamValue(start + i, values[i]);
    }

    public void setAllFieldsDirty(boolean on)
    {
        Arrays.fill(dirty, on);
    }

    /** Marks the field of the named column; names of other tables' columns are ignored. */
    public void setFieldDirty(String column, boolean on)
    {
        for (int i = 0; i < columns.length; i++)
            if (columns[i].equalsIgnoreCase(column))
                dirty[i] = on;
    }

    /** An INSERT of the dirty fields. */
    public String buildAddQuery(String table)
    {
        Object[] values = values();
        StringBuilder names = new StringBuilder();
        StringBuilder literals = new StringBuilder();
        for (int i = 0; i < columns.length; i++)
        {
            if (!dirty[i])
                continue;
            if (names.length() > 0)
            {
                names.append(", ");
                literals.append(", ");
            }
            names.append(columns[i]);
            literals.append(literal(values[i]));
        }
        return "INSERT INTO " + table + " (" + names + ") VALUES (" + literals + ")";
    }

    /**
     * An UPDATE of the dirty fields of the row whose key column (by index) holds
     * this record's key value, or "" when no field is dirty.
     */
    public String buildUpdateQuery(String table, int keyField, String extraSet, String extraWhere)
    {
        Object[] values = values();
        StringBuilder set = new StringBuilder();
        for (int i = 0; i < columns.length; i++)
        {
            if (!dirty[i] || i == keyField)
                continue;
            if (set.length() > 0)
                set.append(", ");
            set.append(columns[i]).append(" = ").append(literal(values[i]));
        }
        if (set.length() == 0)
            return "";
        if (extraSet != null)
            set.append(", ").append(extraSet);
        return "UPDATE " + table + " SET " + set + " WHERE " + columns[keyField] + " = " + literal(values[keyField])
               + (extraWhere != null ? " AND " + extraWhere : "");
    }

    private static String literal(Object value)
    {
        if (value == null)
            return "NULL";
        if (value instanceof String)
            return "'" + ((String)value).replace("'", "''") + "'";
        if (value instanceof Date)
            return "TIMESTAMP '" + new Timestamp(((Date)value).getTime()) + "'";
        return value.toString();
    }
}
