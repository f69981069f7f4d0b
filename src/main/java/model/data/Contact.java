/*
 * Holds one address-book contact as public fields and lists them against the Contact table's
 * columns. DataRecord uses that pairing to turn dirty fields into INSERT and UPDATE statements or
 * procedure parameters. Callers set fields directly and mark them dirty by column name.
 */
package model.data;

import java.util.Date;

/**
 * A row of the Contact table (an address-book contact).
 */
public class Contact extends DataRecord
{
    /**
     * Paired with values() by position only, so both must keep the same 24 entries in the same
     * order. Several columns differ in name from their fields: Name is firstName, Surname is
     * lastName, and TableRefCode is userCode.
     */
    private static final String[] COLUMNS = {
        "Code", "TableRef", "TableRefCode", "RecordType", "Title", "Name", "MiddleName", "Surname", "NickName",
        "Company", "Occupation", "DisplayName", "DateOfBirth", "Notes", "CategoryLinks", "ContactLinks",
        "MailingAddressType", "CustomFieldValues", "HomeFlag", "BusinessFlag", "OtherFlag", "BitFlags",
        "AccessType", "Status",
    };

    public int contactId;
    /** 100 for an address-book contact. */
    public int tableRef;
    /** The user whose address book holds the contact. */
    public int userCode;
    /** 1 personal, 2 business, 3 prospect, 4 inactive. */
    public int recordType;
    /** -1: no title. */
    public int titleIndex = -1;
    public String firstName = "";
    public String middleName = "";
    public String lastName = "";
    public String nickName = "";
    public String company = "";
    public String occupation = "";
    public String displayName = "";
    /**
     * Null by default and then written as SQL NULL; otherwise written as a TIMESTAMP literal.
     */
    public Date birthDate;
    public String notes = "";
    /**
     * The link fields and customFieldValues start as null, unlike the other text fields, so they
     * go to SQL as NULL rather than ''.
     */
    public String categoryLinks;
    public String contactLinks;
    /** 1 home, 2 business, 3 other. */
    public int mailingAddressType = 1;
    public String customFieldValues;
    /**
     * Booleans reach SQL through toString, as true or false.
     */
    public boolean homeEnabled = true;
    public boolean businessEnabled = true;
    public boolean otherEnabled = true;
    public int bitFlags;
    /** Bit 0: private. */
    public int accessType;
    /** Below 128: live; 128: deleted. */
    public int status;

    public Contact()
    {
        super(COLUMNS);
    }

    @Override
    Object[] values()
    {
        return new Object[] {
            contactId, tableRef, userCode, recordType, titleIndex, firstName, middleName, lastName, nickName,
            company, occupation, displayName, birthDate, notes, categoryLinks, contactLinks,
            mailingAddressType, customFieldValues, homeEnabled, businessEnabled, otherEnabled, bitFlags,
            accessType, status,
        };
    }
}
