/*
 * Copies one result row into a Contact, three AddressRecords and the follow-up, creator, photo and
 * profile fields, each taken from a fixed column position. populate reads the shared columns 0 to
 * 72 and hands each address block to readAddress. It then reads the columns that differ by layout,
 * and last three e-mail columns per address, starting where the layout's own columns end. Fields
 * that a layout does not read are left as they were.
 */
package shared.address;

import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetInterface;

import model.data.AddressRecord;
import model.data.Contact;

import java.util.Date;

/**
 * One contact with its other, home and business addresses and the details
 * shown with it (creator, follow-up, photo, service profile), read from a
 * row of app.contacts.ContactQuery.
 */
public class ContactRecordBase
{
    /** A photo attached to the contact. */
    public static class Photo
    {
        /**
         * Filled only by layout 1, from column 77; a layout 0 read leaves it unchanged.
         */
        public byte[] imageData;
    }

    protected final AbstractApplication application;
    public Contact contact = new Contact();
    /** RecordType 0. */
    public AddressRecord otherAddress = new AddressRecord();
    /** RecordType 1. */
    public AddressRecord homeAddress = new AddressRecord();
    /** RecordType 2. */
    public AddressRecord businessAddress = new AddressRecord();
    public Photo photo = new Photo();
    public String createdByName;
    public Date createdDate;
    public Date modifiedDate;
    /** The follow-up level (index into FollowUpStatusText); 0 none. */
    public int followUpStatus;
    public String followUpMessage;
    public Date followUpDate;
    public int profileId;
    public Date reviewDate;

    public ContactRecordBase(AbstractApplication application)
    {
        this.application = application;
        // The RecordType tags which address a record is; otherAddress keeps the AddressRecord
        // default.
        homeAddress.recordType = 1;
        businessAddress.recordType = 2;
    }

    /**
     * Reads the current row: layout 0 is a ContactQuery.MODE_LIST row,
     * layout 1 a MODE_DETAILS row. Returns whether it held a contact.
     */
    public boolean populate(ResultSetInterface row, int layout)
    {
        contact.contactId = row.getLong(0);
        contact.recordType = row.getShort(1);
        contact.titleIndex = row.getShort(2);
        contact.firstName = row.getStringNoNull(3);
        contact.middleName = row.getStringNoNull(4);
        contact.lastName = row.getStringNoNull(5);
        contact.nickName = row.getStringNoNull(6);
        contact.company = row.getStringNoNull(7);
        contact.occupation = row.getStringNoNull(8);
        contact.status = row.getShort(9);
        contact.bitFlags = row.getLong(10);
        contact.homeEnabled = row.getBoolean(12);
        contact.businessEnabled = row.getBoolean(13);
        contact.otherEnabled = row.getBoolean(14);
        contact.birthDate = row.getDate(15);
        contact.notes = row.getStringNoNull(16);
        contact.accessType = row.getShort(17);
        // The address blocks sit back to back: other takes columns 18 to 32 (twelve shared
        // columns, a URL, the template and the notes), home 33 to 46 (no URL), and business 47 to
        // 63 (URL and two extensions), so categoryLinks lands on 64.
        readAddress(row, 18, otherAddress, true, false);
        readAddress(row, 33, homeAddress, false, false);
        readAddress(row, 47, businessAddress, true, true);
        contact.categoryLinks = row.getString(64);
        contact.contactLinks = row.getString(65);
        contact.mailingAddressType = row.getShort(66);
        contact.displayName = row.getStringNoNull(67);
        contact.customFieldValues = row.getString(68);
        // Only the low three bits are the follow-up level, so a stored 9 (binary 1001) reads as 1.
        followUpStatus = row.getShort(69) & 0x07;
        followUpMessage = row.getString(70);
        followUpDate = row.getDate(71);
        createdByName = row.getString(72);
        int column;
        // Layout 1 reads its extra columns up to 80 and its e-mail block from 81 to 89, so the
        // second web page sits right after it at 90; layout 0 reads only userCode at 73, and its
        // e-mail block runs from 74 to 82.
        if (layout == 1)
        {
            createdDate = row.getDate(73);
            modifiedDate = row.getDate(74);
            photo.imageData = row.getBlob(77);
            profileId = row.getLong(79);
            reviewDate = row.getDate(80);
            otherAddress.webPage2 = row.getStringNoNull(90);
            column = 81;
        }
        else
        {
            contact.userCode = row.getLong(73);
            column = 74;
        }
        for (AddressRecord address : new AddressRecord[] {otherAddress, homeAddress, businessAddress})
        {
            // Each address takes the contact's codes; in layout 1 userCode is not read here, so
            // the addresses get whatever contact.userCode already held.
            address.contactCode = contact.contactId;
            address.userCode = contact.userCode;
            address.email2 = row.getStringNoNull(column++);
            address.emailType = row.getShort(column++);
            address.emailType2 = row.getShort(column++);
        }
        // A zero contact id means the row held no contact.
        return contact.contactId != 0;
    }

    /**
     * Reads one address starting at column; url and extensions say whether the block has those
     * columns, which shifts where phoneTemplate and notes are read. The last column is read
     * without moving past it, so the caller must pass each block's start.
     */
    private static void readAddress(ResultSetInterface row, int column, AddressRecord address, boolean url, boolean extensions)
    {
        address.code = row.getLong(column++);
        address.street = row.getStringNoNull(column++);
        address.city = row.getStringNoNull(column++);
        address.provinceCode = row.getStringNoNull(column++);
        address.provinceName = row.getStringNoNull(column++);
        address.postalCode = row.getStringNoNull(column++);
        address.country = row.getStringNoNull(column++);
        address.phoneCountryCode = row.getStringNoNull(column++);
        address.phone = row.getStringNoNull(column++);
        address.phone2 = row.getStringNoNull(column++);
        address.fax = row.getStringNoNull(column++);
        address.email = row.getStringNoNull(column++);
        if (url)
            address.url = row.getStringNoNull(column++);
        if (extensions)
        {
            address.phoneExtension = row.getStringNoNull(column++);
            address.phone2Extension = row.getStringNoNull(column++);
        }
        address.phoneTemplate = row.getShort(column++);
        address.notes = row.getStringNoNull(column);
    }
}
