/*
 * Shows one user's address-book contacts in a scrolling list and keeps a chosen set of them
 * separate from what is highlighted on screen. The caller runs initialize to load rows from a
 * ContactQuery and apply a preselection. It then calls updateSelection(true) to keep the user's
 * picks, or updateSelection(false) to show the kept set again. getSelectedContacts returns the
 * kept set, not the live highlight.
 */
package app;

import app.contacts.ContactQuery;

import com.uvc.UserContext;
import com.uvc.data.ContactInfoData;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lists the contacts of an address book for the user to choose from.
 */
public class ContactSelectPanel extends JPanel
{
    private final int userCode;
    private final int recordType;
    private final UserContext application;
    private final DefaultListModel<ContactInfoData> listModel = new DefaultListModel<ContactInfoData>();
    private final JList<ContactInfoData> contactList = new JList<ContactInfoData>(listModel);
    /**
     * The kept selection. initialize resets it to the preselection, and updateSelection(true)
     * replaces it with the list's current picks; getSelectedContacts reads only this field.
     */
    private List<ContactInfoData> selected = new ArrayList<ContactInfoData>();

    /** recordType: the contact type listed, -1 for all; singleSelection: one contact only. */
    public ContactSelectPanel(GlobalPoolInterface globalPool, int userCode, int recordType, boolean singleSelection, UserContext application)
    {
        super(new BorderLayout());
        this.userCode = userCode;
        this.recordType = recordType;
        this.application = application;
        // With singleSelection false, the user may pick several ranges of contacts.
        contactList.setSelectionMode(singleSelection ? ListSelectionModel.SINGLE_SELECTION
                : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        add(new JScrollPane(contactList), BorderLayout.CENTER);
    }

    /** Loads the address book's contacts; those of preselected (may be null) are selected. */
    public void initialize(ContactInfoData[] preselected)
    {
        listModel.clear();
        // Column 0 gives the code, 1 the type, 3 and 5 the name parts, 7 the fallback name and 9
        // the last constructor value.
        ResultSetInterface rows = new ContactQuery(ContactQuery.MODE_CONTACT, 0, userCode, recordType, application).execute();
        if (rows != null)
        {
            while (rows.moveNext())
            {
                int type = rows.getShort(1);
                // A recordType of -1 keeps every row; otherwise, for example with recordType 2, a
                // row of type 1 is skipped.
                if (recordType != -1 && type != recordType)
                    continue;
                // For example, "" and "Smith" give "Smith" after the trim; when both parts are
                // empty, column 7 gives the name.
                String name = (rows.getStringNoNull(3) + ' ' + rows.getStringNoNull(5)).trim();
                if (name.length() == 0)
                    name = rows.getStringNoNull(7);
                listModel.addElement(new ContactInfoData(rows.getLong(0), userCode, type, rows.getLong(9), name));
            }
            rows.close();
        }
        selected = new ArrayList<ContactInfoData>();
        if (preselected != null)
            for (ContactInfoData contact : preselected)
                selected.add(contact);
        // Highlights the preselected contacts that are in the newly loaded list.
        updateSelection(false);
    }

    /** commit: take the list's selection; else show the kept selection in the list. */
    public void updateSelection(boolean commit)
    {
        if (commit)
        {
            // Replaces the kept set with a new list of the highlighted contacts, in list order.
            selected = contactList.getSelectedValuesList();
            return;
        }
        contactList.clearSelection();
        for (ContactInfoData contact : selected)
        {
            // indexOf matches with equals, so a kept contact that is not in the list (-1) is
            // skipped and highlights nothing.
            int index = listModel.indexOf(contact);
            if (index >= 0)
                contactList.addSelectionInterval(index, index);
        }
    }

    public ContactInfoData[] getSelectedContacts()
    {
        return selected.toArray(new ContactInfoData[selected.size()]);
    }
}
