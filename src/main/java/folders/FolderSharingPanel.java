/*
 * Edits which other directory users may open one owner's address book. load reads the owner's
 * permission rows into a map and builds one table row per listed user, keeping the users list in
 * the same order as the model rows. save walks those rows by index and rewrites each user's
 * permission row. Each row shows a user, an access level picked from a combo box and a
 * private-contacts check box. The stored value is the level plus 128 when the box is checked.
 */
package folders;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.data.UserInfoData;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shares a user's address book with the other users of the directory: per
 * user no access, read or edit, and whether private contacts are seen
 * (User_ChatContactPermissions.ContactABModuleAccess: 1 read, 2 edit, +128
 * private contacts too; no row: no access).
 */
public class FolderSharingPanel extends JPanel
{
    private static final String bundle = "Resources/LocaleInfo";

    private final int folderId;
    private final GlobalPoolInterface globalPool;
    private final ArrayList<UserInfoData> users = new ArrayList<UserInfoData>();
    private final DefaultTableModel model;
    private final JTable table;
    /**
     * Each name's position is its stored level (0 no access, 1 read, 2 edit), and save relies on
     * this order.
     */
    private final String[] accessNames = {
        LocaleUtils.getString(bundle, "No_Access"), LocaleUtils.getString(bundle, "Read"), LocaleUtils.getString(bundle, "Edit")
    };

    /** folderId: the code of the user whose address book is shared. */
    public FolderSharingPanel(JDialog parent, int folderId, RecordType recordType, AbstractApplication application)
    {
        super(new BorderLayout());
        this.folderId = folderId;
        this.globalPool = application.getGlobalPool();
        model = new DefaultTableModel(new Object[] {
            LocaleUtils.getString(bundle, "User"), LocaleUtils.getString(bundle, "Access"),
            LocaleUtils.getString(bundle, "Private_Contacts")
        }, 0)
        {
            @Override
            public Class getColumnClass(int column)
            {
                // Boolean makes the table draw and edit the private column as a check box.
                return column == 2 ? Boolean.class : String.class;
            }

            @Override
            public boolean isCellEditable(int row, int column)
            {
                return column > 0;
            }
        };
        table = new JTable(model);
        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox(accessNames)));
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * Shows the other users of the directory with their access to the
     * address book; the codes of the users it is shared with and their
     * access values are added to sharedUsers and accessValues.
     * @param showPrivate show the private contacts column.
     */
    public void load(int parentFolderId, int groupId, boolean allUsers, ArrayList sharedUsers, ArrayList accessValues, boolean showPrivate)
    {
        // Maps user code to stored access value for each user who has a permission row on this
        // address book.
        Map<Integer, Integer> access = new HashMap<Integer, Integer>();
        Connection conn = globalPool.getLocalDatabaseManager().getPooledConnection(null, "FolderSharingPanel.load");
        boolean ok = true;
        try
        {
            PreparedStatement stmt = conn.prepareStatement("SELECT UserCode, ContactABModuleAccess FROM User_ChatContactPermissions " +
                    "WHERE ContactUserCode = ? AND UserCode <> ?");
            stmt.setInt(1, folderId);
            stmt.setInt(2, folderId);
            ResultSet rs = stmt.executeQuery();
            while (rs.next())
                access.put(rs.getInt(1), rs.getInt(2));
            stmt.close();
        }
        catch (Throwable e)
        {
            ok = false;
            UVCLogger.logException(e, null, true);
        }
        // If the query failed, the map stays empty or partial, and users with no row read are
        // shown with no access.
        globalPool.getLocalDatabaseManager().releaseConnection(conn, ok);

        users.clear();
        model.setRowCount(0);
        for (UserInfoData user : globalPool.getUserDirectory())
        {
            Integer value = access.get(user.getUserCode());
            // The owner is never listed. With allUsers false, only users who already have a row
            // are listed.
            if (user.getUserCode() == folderId || (!allUsers && value == null))
                continue;
            // Example: a stored 130 gives level 2 (edit) with the check box set. A level above 2
            // is shown as no access.
            int level = value == null ? 0 : value & 0x7f;
            users.add(user);
            model.addRow(new Object[] { user.toString(), accessNames[level <= 2 ? level : 0], value != null && value >= 128 });
            if (value != null)
            {
                // The caller's lists receive the code and raw value of each user who has a row, in
                // directory order. They are appended to, not cleared.
                sharedUsers.add(user.getUserCode());
                accessValues.add(value);
            }
        }
        if (!showPrivate)
            table.removeColumn(table.getColumnModel().getColumn(2));
    }

    public void setEditable(boolean editable)
    {
        table.setEnabled(editable);
    }

    /** Stores the access of each user and tells the refresher; returns whether it was stored. */
    public Object save(RefreshScreenInterface refresher)
    {
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
        Connection conn = globalPool.getLocalDatabaseManager().getPooledConnection(null, "FolderSharingPanel.save");
        boolean ok = true;
        try
        {
            PreparedStatement delete = conn.prepareStatement("DELETE FROM User_ChatContactPermissions WHERE UserCode = ? AND ContactUserCode = ?");
            PreparedStatement insert = conn.prepareStatement("INSERT INTO User_ChatContactPermissions " +
                    "(UserCode, ContactUserCode, ContactABModuleAccess) VALUES (?, ?, ?)");
            for (int row = 0; row < users.size(); row++)
            {
                // Maps the shown name back to its level. A value that is not one of the names
                // gives -1, and like no access it leaves the user without a row.
                int level = Arrays.asList(accessNames).indexOf(model.getValueAt(row, 1));
                int userCode = users.get(row).getUserCode();
                delete.setInt(1, userCode);
                delete.setInt(2, folderId);
                // The old row is removed first, so saving replaces a user's permission rather than
                // adding a second one.
                delete.executeUpdate();
                if (level > 0)
                {
                    insert.setInt(1, userCode);
                    insert.setInt(2, folderId);
                    // Example: edit with private contacts checked is stored as 130.
                    insert.setInt(3, level + (Boolean.TRUE.equals(model.getValueAt(row, 2)) ? 128 : 0));
                    insert.executeUpdate();
                }
            }
            delete.close();
            insert.close();
        }
        catch (Throwable e)
        {
            // A failure skips the remaining rows, tells the pool the connection failed and sends
            // no refresh.
            ok = false;
            UVCLogger.logException(e, null, true);
        }
        globalPool.getLocalDatabaseManager().releaseConnection(conn, ok);
        if (ok && refresher != null)
            refresher.refreshScreen(RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS, null);
        return Boolean.valueOf(ok);
    }
}
