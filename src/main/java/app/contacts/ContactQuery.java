/*
 * Reads and changes address-book contacts, either through named remote stored procedures or, when
 * working offline with local caching, through SQL on a local database. A query object is built for
 * one mode and opened through openLocal or openRemote. Both use the mode number as an index into
 * parallel arrays of SQL templates and procedure names, so the constants and the array order must
 * stay aligned. The static save, update, flag, delete, move and copy methods first check
 * isWorkingOffline. Online they run a remote procedure and then mark the user's cached tables
 * dirty; offline they write the local tables directly and stamp the table modification dates.
 */
package app.contacts;

import contacts.ContactRecord;
import contacts.ContactRecordLoader;
import data.query.ContactRecordBase;

import com.uvc.core.AbstractApplication;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.StringUtils;
import com.uvc.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;

/**
 * Query object whose mode, fixed at construction, picks the template or procedure to use. The
 * fields set by the matching constructor are the only inputs the open methods read, besides the
 * inherited user code and pool.
 */
public class ContactQuery extends ContactRecordBase
{    
    /**
     * Mode values are also indexes into remoteProcedureNames and queryTemplates, so they must stay
     * 0 to 6 in this order. queryTemplates has no entry 6: openLocal builds list SQL from
     * listQueries instead.
     */
    public  static final int MODE_CONTACT = 0;
    public  static final int MODE_ADDRESSES = 1;
    public  static final int MODE_LINKS = 2;
    public  static final int MODE_DETAILS = 3;
    public  static final int MODE_SEARCH_NOTES = 4;
    public  static final int MODE_SEARCH_ADDRESSES = 5;
    public  static final int MODE_LIST = 6;

    /**
     * Indexed by mode. The MODE_SEARCH_ADDRESSES slot is empty because openRemote returns null for
     * that mode before any lookup; toString then yields the empty string.
     */
    private static final String[] remoteProcedureNames = new String[] {
    /* MODE_CONTACT:          */ "GV_SelectUserContactsNoAddress_301",
    /* MODE_ADDRESSES:        */ "GV_SelectUserContactAddresses_301",
    /* MODE_LINKS:            */ "GV_SelectUserContactLinks_210",
    /* MODE_DETAILS:          */ "GV_SelectContact_320",
    /* MODE_SEARCH_NOTES:     */ "GV_SearchUserContacts_210",
    /* MODE_SEARCH_ADDRESSES: */ "",
    /* MODE_LIST:             */ "GV_SelectUserContactDetails_360",
    };// please keep in sync with constants above
    // tables marked dirty in the local cache
    private static final String[] blobTableNames = new String[] {
    "Contact",
    "Address",
    "ContactLinks",
    "BlobAttachments",
    };
    /**
     * Handed to the base class together with the procedure names. It holds the four blobTableNames
     * plus UserContact and User_ChatContactPermissions, which markTablesDirty does not flag.
     */
    private static final String[] cacheTableNames = new String[] {
    "Contact",
    "Address",
    "ContactLinks",
    "BlobAttachments",
    "UserContact",
    "User_ChatContactPermissions",
    };
    /**
     * SQL for local reads, indexed by mode for modes 0 to 5. Every template keeps only rows with
     * Status below 128, the value the offline delete writes, so soft-deleted contacts and links
     * drop out of results. The two search templates hold the literal token
     * additionalSearchCritereaParam, which openLocal replaces with a searchClauses entry or with
     * nothing before preparing.
     */
    private static final String[] queryTemplates = new String[] {
    /* MODE_CONTACT:   */ "SELECT Code, RecordType, Title, Name, MiddleName, Surname, NickName, Company, Status, BitFlags," +
                          "PersonalFlag, HomeFlag, BusinessFlag, OtherFlag, CategoryLinks, " +
                          "CASE WHEN FollowUpFlag = 1 AND FollowUpDate Is NOT NULL AND FollowUpDate < CURRENT_TIMESTAMP THEN CAST(129 as smallint) ELSE Contact.FollowUpFlag END, " +
                          "DateOfBirth, CustomFieldValues, DisplayName, Occupation, " +
                          " Contact.ServiceProfileCode, Contact.ReviewDate " +
                          "FROM Contact " +
                          "WHERE Contact.TableRef = 100 " +
                          "AND Contact.TableRefCode = ? " +
                          "AND Contact.Status < 128",
    /* MODE_ADDRESSES: */ "SELECT Address.TableRefCode, Address.RecordType, Address.Phone, Address.Phone2, Address.Fax," +
                          " Address.Email, Address.Url, Address.PhoneExt, Address.PhoneExt2, Address.PhoneTemplate," +
                          " Address.PhoneCountryCode, Address.Email2, Address.EmailType, Address.EmailType2," +
                          " Address.Country, Address.Province, Address.ProvinceText " +
                          "FROM Contact " +
                          "INNER JOIN Address ON Contact.Code = Address.TableRefCode AND Address.TableRef = 0 " +
                          "WHERE Address.UserCode = ? " +
                          "AND Contact.TableRefCode = Address.UserCode " +
                          "AND Contact.TableRef = 100 " +
                          "AND Contact.Status < 128",
    /* MODE_LINKS:     */ "SELECT ContactLinks.LinkType, ContactLinks.TableRefCode, "+
                          "ContactLinks.ContactCodeTo, ContactLinks.Code " +
                          "FROM ContactLinks " +
                          "INNER JOIN Contact ON ContactLinks.TableRefCode = Contact.Code " +
                          "WHERE ContactLinks.TableRef = 0 " +
                          "AND Contact.TableRefCode = ? " +
                          "AND ContactLinks.Status < 128",
    /* MODE_DETAILS:   */ "SELECT Contact.Code, Contact.RecordType, Contact.Title, Contact.Name, Contact.MiddleName, Contact.Surname, Contact.NickName, " +
                          "Contact.Company, Contact.Occupation, " +
                          "Contact.Status, Contact.BitFlags, " +
                          "Contact.PersonalFlag, Contact.HomeFlag, " +
                          "Contact.BusinessFlag, Contact.OtherFlag, " +
                          "Contact.DateOfBirth, Contact.Notes, Contact.AccessType, " +
                          "Address.Code, Address.Address, Address.City, Address.Province, Address.ProvinceText, Address.PostalCode, " +
                          "Address.Country, Address.PhoneCountryCode, Address.Phone, Address.Phone2, Address.Fax, " +
                          "Address.Email, Address.Url, Address.PhoneTemplate, Address.Notes, " +
                          "Address2.Code, Address2.Address, Address2.City, Address2.Province, Address2.ProvinceText, Address2.PostalCode, " +
                          "Address2.Country, Address2.PhoneCountryCode, Address2.Phone, Address2.Phone2, Address2.Fax, " +
                          "Address2.Email, Address2.PhoneTemplate, Address2.Notes, " +
                          "Address3.Code, Address3.Address, Address3.City, Address3.Province, Address3.ProvinceText, Address3.PostalCode, " +
                          "Address3.Country, Address3.PhoneCountryCode, Address3.Phone, Address3.Phone2, Address3.Fax, " +
                          "Address3.Email, Address3.Url, Address3.PhoneExt, Address3.PhoneExt2, Address3.PhoneTemplate, Address3.Notes, " +
                          "Contact.CategoryLinks, Contact.ContactLinks, Contact.MailingAddressType, Contact.DisplayName, " +
                          "Contact.CustomFieldValues, " +
                          "Contact.FollowUpFlag, Contact.FollowUpMessage, Contact.FollowUpDate, " +
                          "{fn concat({fn concat(CreatedContact.Name, ' ')}, CreatedContact.Surname)}, " +
                          "Contact.CreatedDate, Contact.LastModifiedDate, " +
                          "BlobAttachments.Code, BlobAttachments.ObjectType, BlobAttachments.ObjectData, BlobAttachments.BitFlags, " +
                          "Contact.ServiceProfileCode, Contact.ReviewDate," +
                          " Address.Email2, Address.EmailType, Address.EmailType2, " +
                          "Address2.Email2, Address2.EmailType, Address2.EmailType2, " +
                          "Address3.Email2, Address3.EmailType, Address3.EmailType2, Address.URL2 " +
                          "FROM Contact " +
                          "INNER JOIN Address ON Contact.Code = Address.TableRefCode " +
                          "AND Address.TableRef = 0 AND Address.RecordType = 0 " +
                          "INNER JOIN Address Address2 ON Contact.Code = Address2.TableRefCode " +
                          "AND Address2.TableRef = 0 AND Address2.RecordType = 1 " +
                          "INNER JOIN Address Address3 ON Contact.Code = Address3.TableRefCode " +
                          "AND Address3.TableRef = 0 AND Address3.RecordType = 2 " +
                          "LEFT JOIN BlobAttachments ON Contact.Code = BlobAttachments.TableRefCode " +
                          "AND BlobAttachments.TableRef = 0 AND BlobAttachments.ObjectType = 1 " +
                          "LEFT JOIN UserContact CreatedContact ON Contact.CreatedUserCode = CreatedContact.TableRefCode " +
                          "AND CreatedContact.TableRef = 1 " +
                          "WHERE Contact.Code = ? AND Contact.TableRefCode = ?",
    /* MODE_SEARCH_NOTES:     */ "SELECT Contact.Code FROM Contact " +
                          "WHERE Contact.TableRef = 100 " +
                          "AND Contact.TableRefCode = ? " +
                          "AND ( " +
                          "CAST(Contact.Notes AS VARCHAR_IGNORECASE) LIKE ? " +
                          "additionalSearchCritereaParam) AND Contact.Status < 128",
    /* MODE_SEARCH_ADDRESSES: */ "SELECT Contact.Code " +
                          "FROM Address " +
                          "INNER JOIN Contact ON Address.TableRefCode = Contact.Code " +
                          "AND Address.TableRef = 0 " +
                          "WHERE Contact.TableRef = 100 " +
                          "AND Contact.TableRefCode = ? " +
                          "AND ( " +
                          "CAST(Address.Address AS VARCHAR_IGNORECASE) LIKE ? OR " +
                          "CAST(Address.City AS VARCHAR_IGNORECASE) LIKE ? OR " +
                          "CAST(Address.Province AS VARCHAR_IGNORECASE) LIKE ? OR " +
                          "CAST(Address.PostalCode AS VARCHAR_IGNORECASE) LIKE ? OR " +
                          "CAST(Address.Country AS VARCHAR_IGNORECASE) LIKE ? OR " +
                          "CAST(Address.ProvinceText AS VARCHAR_IGNORECASE) LIKE ? OR " +
                          "CAST(Address.Notes AS VARCHAR_IGNORECASE) LIKE ? " +
                          "additionalSearchCritereaParam) AND Contact.Status < 128",
    };// please keep in sync with constants above
    /**
     * Extra OR branches spliced into the search templates. Entry 0 adds six contact-column LIKE
     * tests to the notes search; entry 1 adds five phone, fax, email and URL tests to the address
     * search. Each begins with OR so it chains after the template's last LIKE, and openLocal's
     * parameter loop binds every added ? to the same pattern.
     */
    private static final String[] searchClauses = new String[] {
                /* 0   */ " OR " +
                          "CAST(Contact.MiddleName AS VARCHAR_IGNORECASE) LIKE ? OR " +
                          "CAST(Contact.NickName AS VARCHAR_IGNORECASE) LIKE ? OR " +
                          "CAST(Contact.Company AS VARCHAR_IGNORECASE) LIKE ? OR " +
                          "CAST(Contact.Occupation AS VARCHAR_IGNORECASE) LIKE ? OR " +
                          "CAST(Contact.CategoryLinks AS VARCHAR_IGNORECASE) LIKE ? OR " +
                          "CAST(Contact.ContactLinks AS VARCHAR_IGNORECASE) LIKE ?",
                /* 1   */ " OR " +
                          "CAST(Address.Phone AS VARCHAR_IGNORECASE) LIKE ? OR " +
                          "CAST(Address.Fax AS VARCHAR_IGNORECASE) LIKE ? OR " +
                          "CAST(Address.Phone2 AS VARCHAR_IGNORECASE) LIKE ? OR " +
                          "CAST(Address.Email AS VARCHAR_IGNORECASE) LIKE ? OR " +
                          "CAST(Address.URL AS VARCHAR_IGNORECASE) LIKE ?",
    };
    /**
     * Full-row list SQL that openLocal picks for MODE_LIST. Values enter by text substitution of
     * userCodeParam, parentCodeParam, recordTypeParam, showPrivateParam and serverUserCodeParam,
     * so these statements carry no ? markers. Entry 0 lists one user's contacts. Entry 1 joins
     * chat permissions, and openLocal appends its code filter and ORDER BY. Entry 2 keeps contacts
     * linked to a parent with LinkType 2 or higher. A recordTypeParam of -1 turns off the record
     * type test.
     */
    private static final String[] listQueries = new String[] {
    /* 0  :  */ "SELECT Contact.Code, Contact.RecordType, Contact.Title, Contact.Name, Contact.MiddleName, Contact.Surname, Contact.NickName, " +
                          "Contact.Company, Contact.Occupation, " +
                          "Contact.Status, Contact.BitFlags, " +
                          "Contact.PersonalFlag, Contact.HomeFlag, " +
                          "Contact.BusinessFlag, Contact.OtherFlag, " +
                          "Contact.DateOfBirth, Contact.Notes, Contact.AccessType, " +
                          "Address.Code, Address.Address, Address.City, Address.Province, Address.ProvinceText, Address.PostalCode, " +
                          "Address.Country, Address.PhoneCountryCode, Address.Phone, Address.Phone2, Address.Fax, " +
                          "Address.Email, Address.Url, Address.PhoneTemplate, Address.Notes, " +
                          "Address2.Code, Address2.Address, Address2.City, Address2.Province, Address2.ProvinceText, Address2.PostalCode, " +
                          "Address2.Country, Address2.PhoneCountryCode, Address2.Phone, Address2.Phone2, Address2.Fax, " +
                          "Address2.Email, Address2.PhoneTemplate, Address2.Notes, " +
                          "Address3.Code, Address3.Address, Address3.City, Address3.Province, Address3.ProvinceText, Address3.PostalCode, " +
                          "Address3.Country, Address3.PhoneCountryCode, Address3.Phone, Address3.Phone2, Address3.Fax, " +
                          "Address3.Email, Address3.Url, Address3.PhoneExt, Address3.PhoneExt2, Address3.PhoneTemplate, Address3.Notes, " +
                          "Contact.CategoryLinks, Contact.ContactLinks, Contact.MailingAddressType, Contact.DisplayName, " +
                          "Contact.CustomFieldValues, " +
                          "Contact.FollowUpFlag, Contact.FollowUpMessage, Contact.FollowUpDate, " +
                          "{fn concat({fn concat(CreatedContact.Name, ' ')}, CreatedContact.Surname)}, " +
                          "Contact.TableRefCode, " +
                          "Address.Email2, Address.EmailType, Address.EmailType2, " +
                          "Address2.Email2, Address2.EmailType, Address2.EmailType2, " +
                          "Address3.Email2, Address3.EmailType, Address3.EmailType2 " +
                          "FROM Contact " +
                          "INNER JOIN Address ON Contact.Code = Address.TableRefCode " +
                          "AND Address.TableRef = 0 AND Address.RecordType = 0 " +
                          "INNER JOIN Address Address2 ON Contact.Code = Address2.TableRefCode " +
                          "AND Address2.TableRef = 0 AND Address2.RecordType = 1 " +
                          "INNER JOIN Address Address3 ON Contact.Code = Address3.TableRefCode " +
                          "AND Address3.TableRef = 0 AND Address3.RecordType = 2 " +
                          "LEFT JOIN Users ON Contact.CreatedUserCode = Users.Code " +
                          "LEFT JOIN UserContact CreatedContact ON Users.Code = CreatedContact.TableRefCode " +
                          "AND CreatedContact.TableRef = 1 " +
                          "WHERE Contact.TableRef = 100 " +
                          "AND (recordTypeParam = -1 OR Contact.RecordType = recordTypeParam) " +
                          "AND Contact.TableRefCode = userCodeParam " +
                          "AND (showPrivateParam = 1 OR Contact.AccessType = 0) " +
                          "AND Contact.Status < 128 " +
                          "ORDER BY UCASE(Contact.Name), UCASE(Contact.Surname)",
    /* 1  :  */ "SELECT Contact.Code, Contact.RecordType, Contact.Title, Contact.Name, Contact.MiddleName, Contact.Surname, Contact.NickName, " +
                          "Contact.Company, Contact.Occupation, " +
                          "Contact.Status, Contact.BitFlags, " +
                          "Contact.PersonalFlag, Contact.HomeFlag, " +
                          "Contact.BusinessFlag, Contact.OtherFlag, " +
                          "Contact.DateOfBirth, Contact.Notes, Contact.AccessType, " +
                          "Address.Code, Address.Address, Address.City, Address.Province, Address.ProvinceText, Address.PostalCode, " +
                          "Address.Country, Address.PhoneCountryCode, Address.Phone, Address.Phone2, Address.Fax, " +
                          "Address.Email, Address.Url, Address.PhoneTemplate, Address.Notes, " +
                          "Address2.Code, Address2.Address, Address2.City, Address2.Province, Address2.ProvinceText, Address2.PostalCode, " +
                          "Address2.Country, Address2.PhoneCountryCode, Address2.Phone, Address2.Phone2, Address2.Fax, " +
                          "Address2.Email, Address2.PhoneTemplate, Address2.Notes, " +
                          "Address3.Code, Address3.Address, Address3.City, Address3.Province, Address3.ProvinceText, Address3.PostalCode, " +
                          "Address3.Country, Address3.PhoneCountryCode, Address3.Phone, Address3.Phone2, Address3.Fax, " +
                          "Address3.Email, Address3.Url, Address3.PhoneExt, Address3.PhoneExt2, Address3.PhoneTemplate, Address3.Notes, " +
                          "Contact.CategoryLinks, Contact.ContactLinks, Contact.MailingAddressType, Contact.DisplayName, " +
                          "Contact.CustomFieldValues, " +
                          "Contact.FollowUpFlag, Contact.FollowUpMessage, Contact.FollowUpDate, " +
                          "{fn concat({fn concat(CreatedContact.Name, ' ')}, CreatedContact.Surname)}, " +
                          "Contact.TableRefCode, " +
                          "Address.Email2, Address.EmailType, Address.EmailType2, " +
                          "Address2.Email2, Address2.EmailType, Address2.EmailType2, " +
                          "Address3.Email2, Address3.EmailType, Address3.EmailType2 " +
                          "FROM Contact " +
                          "INNER JOIN Address ON Contact.Code = Address.TableRefCode " +
                          "AND Address.TableRef = 0 AND Address.RecordType = 0 " +
                          "INNER JOIN Address Address2 ON Contact.Code = Address2.TableRefCode " +
                          "AND Address2.TableRef = 0 AND Address2.RecordType = 1 " +
                          "INNER JOIN Address Address3 ON Contact.Code = Address3.TableRefCode " +
                          "AND Address3.TableRef = 0 AND Address3.RecordType = 2 " +
                          "LEFT JOIN Users ON Contact.CreatedUserCode = Users.Code " +
                          "LEFT JOIN UserContact CreatedContact ON Users.Code = CreatedContact.TableRefCode " +
                          "AND CreatedContact.TableRef = 1 " +
                          "INNER JOIN User_ChatContactPermissions ON Contact.TableRefCode = User_ChatContactPermissions.ContactUserCode " +
                          "WHERE User_ChatContactPermissions.UserCode = serverUserCodeParam " +
                          "AND ( Contact.TableRefCode = serverUserCodeParam OR " +
                          "( " +
                          "   User_ChatContactPermissions.ContactABModuleAccess IN (1,2,129,130) AND " +
                          "   (User_ChatContactPermissions.ContactABModuleAccess >= 128 OR Contact.AccessType = 0) " +
                          "   ) " +
                          ") " +
                          "AND (recordTypeParam = -1 OR Contact.RecordType = recordTypeParam) " +
                          "AND Contact.Status < 128 " ,
    /* 2  :  */ "SELECT Contact.Code, Contact.RecordType, Contact.Title, Contact.Name, Contact.MiddleName, Contact.Surname, Contact.NickName, " +
                          "Contact.Company, Contact.Occupation, " +
                          "Contact.Status, Contact.BitFlags, " +
                          "Contact.PersonalFlag, Contact.HomeFlag, " +
                          "Contact.BusinessFlag, Contact.OtherFlag, " +
                          "Contact.DateOfBirth, Contact.Notes, Contact.AccessType, " +
                          "Address.Code, Address.Address, Address.City, Address.Province, Address.ProvinceText, Address.PostalCode, " +
                          "Address.Country, Address.PhoneCountryCode, Address.Phone, Address.Phone2, Address.Fax, " +
                          "Address.Email, Address.Url, Address.PhoneTemplate, Address.Notes, " +
                          "Address2.Code, Address2.Address, Address2.City, Address2.Province, Address2.ProvinceText, Address2.PostalCode, " +
                          "Address2.Country, Address2.PhoneCountryCode, Address2.Phone, Address2.Phone2, Address2.Fax, " +
                          "Address2.Email, Address2.PhoneTemplate, Address2.Notes, " +
                          "Address3.Code, Address3.Address, Address3.City, Address3.Province, Address3.ProvinceText, Address3.PostalCode, " +
                          "Address3.Country, Address3.PhoneCountryCode, Address3.Phone, Address3.Phone2, Address3.Fax, " +
                          "Address3.Email, Address3.Url, Address3.PhoneExt, Address3.PhoneExt2, Address3.PhoneTemplate, Address3.Notes, " +
                          "Contact.CategoryLinks, Contact.ContactLinks, Contact.MailingAddressType, Contact.DisplayName, " +
                          "Contact.CustomFieldValues, " +
                          "Contact.FollowUpFlag, Contact.FollowUpMessage, Contact.FollowUpDate, " +
                          "{fn concat({fn concat(CreatedContact.Name, ' ')}, CreatedContact.Surname)}, " +
                          "Contact.TableRefCode, " +
                          "Address.Email2, Address.EmailType, Address.EmailType2, " +
                          "Address2.Email2, Address2.EmailType, Address2.EmailType2, " +
                          "Address3.Email2, Address3.EmailType, Address3.EmailType2 " +
                          "FROM Contact " +
                          "INNER JOIN Address ON Contact.Code = Address.TableRefCode " +
                          "AND Address.TableRef = 0 AND Address.RecordType = 0 " +
                          "INNER JOIN Address Address2 ON Contact.Code = Address2.TableRefCode " +
                          "AND Address2.TableRef = 0 AND Address2.RecordType = 1 " +
                          "INNER JOIN Address Address3 ON Contact.Code = Address3.TableRefCode " +
                          "AND Address3.TableRef = 0 AND Address3.RecordType = 2 " +
                          "LEFT JOIN Users ON Contact.CreatedUserCode = Users.Code " +
                          "LEFT JOIN UserContact CreatedContact ON Users.Code = CreatedContact.TableRefCode " +
                          "AND CreatedContact.TableRef = 1 " +
                          "INNER JOIN ContactLinks ON Contact.Code = ContactLinks.TableRefCode " +
                          "WHERE Contact.TableRef = 100 " +
                          "AND Contact.TableRefCode = userCodeParam " +
                          "AND (recordTypeParam = -1 OR Contact.RecordType = recordTypeParam) " +
                          "AND (showPrivateParam = 1 OR Contact.AccessType = 0) " +
                          "AND ContactLinks.LinkType >= 2 " +
                          "AND ContactLinks.ContactCodeTo = parentCodeParam " +
                          "AND ContactLinks.Status < 128 " +
                          "AND Contact.Status < 128 " +
                          "ORDER BY UCASE(Contact.Name), UCASE(Contact.Surname)",
    };
    
    /**
     * Every constructor overwrites this default. It picks the branch in openLocal and openRemote
     * and the name toString returns.
     */
    private int     mode = MODE_CONTACT;
    
    /**
     * In MODE_DETAILS this is the code of the contact to load, bound to Contact.Code. In MODE_LIST
     * it fills parentCodeParam and is the second remote parameter.
     */
    private int     parentCode;
    /**
     * Sent to the remote procedures as a short for the contact, address and notes modes, and as
     * the sixth list parameter. The local SQL never reads it and filters on recordTypeFilter
     * instead.
     */
    private final int recordType;
    /**
     * Decides which extra search clause is spliced in and whether searchText or the fixed
     * placeholder pattern is bound; the search branches of openLocal hold the exact values.
     */
    private int     searchMode;
    /**
     * openLocal upper-cases this field in place, so a later openRemote on the same object sends
     * the upper-cased text.
     */
    private String  searchText;

    // for list mode only:
    private String  contactCodes;
    /**
     * Substituted for recordTypeParam in the list SQL, where -1 disables the record type test;
     * remotely it is sent as a short.
     */
    private int     recordTypeFilter;
    /**
     * Becomes 1 or 0 for showPrivateParam. At 1, contacts whose AccessType is not 0 stay in the
     * result. Together with serverUserMode it also picks which list template is used.
     */
    private boolean showPrivate;
    /**
     * When true, openLocal uses listQueries[2] whatever showPrivate is. It is also the eighth
     * remote list parameter.
     */
    private boolean serverUserMode;
    
    /**
     * Acts only when local caching is on. It flags the four blobTableNames tables for that user so
     * the cached copies count as stale after a remote change. The online write paths below call
     * it; the offline branches stamp modification dates instead.
     */
    public static void markTablesDirty(GlobalPoolInterface globalPool, int contactUserCode)
    {
        if(globalPool.isLocalCachingEnabled())
            globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(contactUserCode, blobTableNames);
    }
    
    /**
     * Constructor for the contact, address, link and detail modes; for MODE_DETAILS, parentCode
     * must be the code of the contact to load. searchText stays null, so a search mode built this
     * way fails in openLocal when the text is upper-cased.
     */
    public ContactQuery(int mode, int parentCode, int userCode, int recordType, AbstractApplication application)
    {
        super(userCode, application, true, cacheTableNames, remoteProcedureNames);
        this.mode = mode;
        this.parentCode = parentCode;
        this.recordType = recordType;
    }
    
    /**
     * Constructor for the two search modes. parentCode keeps its default of 0 and the list-only
     * fields stay unset.
     */
    public ContactQuery(int mode, int userCode, int recordType, int searchMode, String searchText, AbstractApplication application)
    {
        super(userCode, application, true, cacheTableNames, remoteProcedureNames);
        this.mode = mode;
        this.recordType = recordType;
        this.searchMode = searchMode;
        this.searchText = searchText;
    }
    
    /**
     * Constructor for MODE_LIST. contactCodes is a comma-separated list of integer codes. Locally
     * it is read only in the branch with neither serverUserMode nor showPrivate; remotely it is
     * passed unchanged with ',' as its separator.
     */
    public ContactQuery(int mode, int parentCode, int userCode, String contactCodes, int recordTypeFilter, int recordType, boolean showPrivate, boolean serverUserMode, AbstractApplication application)
    {
        super(userCode, application, true, cacheTableNames, remoteProcedureNames);
        this.mode = mode;
        this.parentCode = parentCode;
        this.contactCodes = contactCodes;
        this.recordTypeFilter = recordTypeFilter;
        this.recordType = recordType;
        this.showPrivate = showPrivate;
        this.serverUserMode = serverUserMode;
    }
    
    /**
     * Builds and prepares the local SQL for the current mode, binds or substitutes its values, and
     * opens it through the inherited openResultSet, returning this object as the result set. Any
     * exception is logged, sets hasError, closes the query and yields null. That includes a
     * non-numeric entry in contactCodes and a null searchText.
     */
    @Override
    public ResultSetInterface openLocal()
    {
        try
        {
            PreparedStatement stmt = null;
            
            switch(mode)
            {
            // Each of these three templates takes only the owner's user code as its single
            // parameter. queryTemplates[mode] works because these mode values equal the array
            // indexes.
            case MODE_CONTACT:
            case MODE_ADDRESSES:
            case MODE_LINKS:
                stmt = prepareStatement(queryTemplates[mode]);
                stmt.setInt(1, userCode);
                break;
            // Binds the contact code first and the owner second, matching WHERE Contact.Code = ?
            // AND Contact.TableRefCode = ?. The template inner-joins Address rows of record types
            // 0, 1 and 2, so a contact missing any of them returns no row.
            case MODE_DETAILS:
                stmt = prepareStatement(queryTemplates[mode]);
                stmt.setInt(1, parentCode);
                stmt.setInt(2, userCode);
                break;
            case MODE_SEARCH_NOTES:
                {
                    String queryTemplate = queryTemplates[mode];
                    // Modes 0 and -1 widen the notes search to six more contact columns; any other
                    // mode leaves only the Notes test. With the clause the statement has eight
                    // parameters, without it two.
                    if (searchMode == 0 || searchMode == -1)
                        queryTemplate = StringUtils.replace(queryTemplate, "additionalSearchCritereaParam", searchClauses[0]);
                    else
                        queryTemplate = StringUtils.replace(queryTemplate, "additionalSearchCritereaParam", "");
                    stmt = prepareStatement(queryTemplate);

                    stmt.setInt(1, userCode);
                    // The text is upper-cased before binding, and the SQL casts each column to a
                    // case-ignoring type. No % wildcards are added, so the caller's text is the
                    // whole LIKE pattern.
                    searchText = searchText.toUpperCase();
                    // Search modes other than -1, 0 and 1 bind this fixed pattern to every LIKE
                    // instead of the user's text.
                    String searchPattern = "<skipme~!>";
                    if (searchMode == -1 || searchMode == 0 || searchMode == 1)
                        searchPattern = searchText;
                    // Counts the ? markers in the prepared statement, so the loop fills every LIKE
                    // whether or not the extra clause was spliced in. Parameter 1 is already the
                    // user code, so binding starts at 2.
                    int numParams = stmt.getParameterMetaData().getParameterCount();
                    for (int i = 2; i <= numParams; i++)
                    {
                        stmt.setString(i, searchPattern);
                    }
                }
                break;
            case MODE_SEARCH_ADDRESSES:
                {
                    String queryTemplate = queryTemplates[mode];
                    String query;
                    // Only mode -1 adds the phone, fax, email and URL tests. With them the
                    // statement has thirteen parameters (user code, seven address LIKEs and five
                    // added ones); without them it has eight.
                    if ( searchMode == -1 )
                        query = StringUtils.replace(queryTemplate, "additionalSearchCritereaParam", searchClauses[1]);
                    else
                        query = StringUtils.replace(queryTemplate, "additionalSearchCritereaParam", "");
                    
                    stmt = prepareStatement(query);
                    stmt.setInt(1, userCode);
                    searchText = searchText.toUpperCase();
                    String searchPattern = "<skipme~!>";
                    // Here modes -1, 0, 16 and 17 use the search text. Any other mode binds the
                    // fixed pattern, as in the notes branch.
                    if (searchMode == -1 || searchMode == 0 || searchMode == 16 || searchMode == 17)
                        searchPattern = searchText;
                    int numParams = stmt.getParameterMetaData().getParameterCount();
                    for (int i = 2; i <= numParams; i++)
                    {
                        stmt.setString(i, searchPattern);
                    }
                 }
                break;
            case MODE_LIST:
                String query;
                // Without serverUserMode, showPrivate picks listQueries[0]; otherwise
                // listQueries[1] gets an IN filter on contactCodes and the ORDER BY it lacks. In
                // listQueries[1] a row passes if its owner is the pool's user, or if the
                // permission access is 1, 2, 129 or 130 and either that access is at least 128 or
                // the contact's AccessType is 0. So access 2 exposes only AccessType 0 contacts
                // and access 130 exposes all.
                if(!serverUserMode && showPrivate)
                    query = listQueries[0];
                else if (!serverUserMode)
                    query = listQueries[1]+" AND Contact.Code IN ("+ toCodeList(contactCodes) + ") ORDER BY UCASE(Contact.Name), UCASE(Contact.Surname)";
                else
                    query = listQueries[2];
                
                // These values are written into the SQL text rather than bound, and each is an
                // integer rendered by Integer.toString or a literal 1 or 0. recordTypeParam
                // appears twice in every list template, and both places need the value.
                query = StringUtils.replace(query, "userCodeParam", Integer.toString(userCode));
                query = StringUtils.replace(query, "parentCodeParam", Integer.toString(parentCode));
                query = StringUtils.replace(query, "recordTypeParam", Integer.toString(recordTypeFilter));
                query = StringUtils.replace(query, "showPrivateParam", showPrivate?"1":"0");
                // Only listQueries[1] contains serverUserCodeParam. It is filled from the pool's
                // user ID code, not from userCode.
                query = StringUtils.replace(query, "serverUserCodeParam", Integer.toString(globalPool.getUserIDCode()));
                
                stmt = prepareStatement(query);
                break;
            }
            
            openResultSet(stmt);
            return this;
        }
        catch(Throwable e)
        {
            // hasError stays set after null is returned, so the failure remains visible on this
            // object.
            UVCLogger.logException(e, null, true);
            hasError = true;
            close();
        }

        return null;
    }

    /**
     * Turns a comma-separated code string into parsed integers for an IN clause: " 3, 17,42" gives
     * "3,17,42". Null gives the literal null and so IN (null), which matches no row. An empty or
     * non-numeric part makes parseInt throw, and openLocal's catch handles that.
     */
    private static String toCodeList(String codes)
    {
        if (codes == null)
            return "null";
        StringBuilder sb = new StringBuilder();
        for (String part : codes.split(","))
        {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(Integer.parseInt(part.trim()));
        }
        return sb.toString();
    }

    /**
     * Sets up the remote procedure for the current mode, executes it and returns it as the result
     * set. It returns null when the mode has no procedure or when execution fails.
     */
    @Override
    public ResultSetInterface openRemote()
    {
        // it's always local search
        if(mode == MODE_SEARCH_ADDRESSES)
            return null;
        
        // Only MODE_DETAILS asks executeQuery for a single primary-key result.
        boolean singlePkeyResult = false;
        RemoteProcedureInterface remoteProcedure = null;
        
        switch(mode)
        {
        case MODE_CONTACT:
        case MODE_ADDRESSES:
            // Contact and address lists send the user code and record type, with a record request
            // count of 500. The declared count of 2 matches the two setParamValue calls.
            remoteProcedure = globalPool.getRemoteProcedure(remoteProcedureNames[mode], 2, null);
            remoteProcedure.setRecordReqCount( 500);
            remoteProcedure.setParamValue(0, userCode);
            remoteProcedure.setParamValue(1, (short)recordType);
            break;
        case MODE_LINKS:
            // Links take only the user code, with a record request count of 1000.
            remoteProcedure = globalPool.getRemoteProcedure(remoteProcedureNames[mode], 1, null);
            remoteProcedure.setRecordReqCount( 1000);           
            remoteProcedure.setParamValue(0, userCode);
            break;
        case MODE_DETAILS:
            singlePkeyResult = true;
            remoteProcedure = globalPool.getRemoteProcedure(remoteProcedureNames[mode], 2, null);
            // Same order as the local detail query: contact code first, then owner.
            remoteProcedure.setParamValue(0, parentCode);
            remoteProcedure.setParamValue(1, userCode);
            break;
        case MODE_SEARCH_NOTES:
            // The notes search sends the text as one parameter. searchMode is not sent, so the
            // remote search does not vary with it the way the local one does.
            remoteProcedure = globalPool.getRemoteProcedure(remoteProcedureNames[mode], 3, null);
            remoteProcedure.setRecordReqCount( 1000);
            remoteProcedure.setParamValue(0, userCode);
            remoteProcedure.setParamValue(1, (short)recordType);
            remoteProcedure.setParamValue(2, searchText);
            break;
        case MODE_LIST:
            // Eight parameters in fixed positions: user, parent, the raw contactCodes string, the
            // ',' separator character, the record type filter and the record type as shorts, then
            // the two flags.
            remoteProcedure = globalPool.getRemoteProcedure(remoteProcedureNames[mode], 8, null);
            remoteProcedure.setParamValue(0, userCode);
            remoteProcedure.setParamValue(1, parentCode);
            remoteProcedure.setParamValue(2, contactCodes);
            remoteProcedure.setParamValue(3, ',');
            remoteProcedure.setParamValue(4, (short)recordTypeFilter);
            remoteProcedure.setParamValue(5, (short)recordType);
            remoteProcedure.setParamValue(6, showPrivate);
            remoteProcedure.setParamValue(7, serverUserMode);
            break;
        }
        
        // Reached for a mode value no case handles.
        if(remoteProcedure == null)
            return null;
        
        // A non-zero return means failure. The procedure is logged, closed and null is returned,
        // so the caller never receives a procedure whose execution failed.
        if (0 != remoteProcedure.executeQuery(singlePkeyResult))
        {
            UVCLogger.logException(null, "getRemoteResultSet failed for: " + remoteProcedure.toString(), false);

            remoteProcedure.close();
            return null;
        }

        return remoteProcedure;
    }
    
    /**
     * Saves a contact with its other, home and business addresses. Online, one transaction
     * procedure gets an operation flag followed by each record's field values packed in order.
     * Offline with caching, the rows are inserted or updated in the local Contact and Address
     * tables. Offline without caching nothing is written and false is returned.
     */
    public static boolean saveContact(GlobalPoolInterface globalPool, ContactRecordLoader rec, boolean newContact)
    {
        boolean result = false;
        // Online and offline are exclusive: a failed remote save does not fall back to the local
        // cache.
        if (!globalPool.isWorkingOffline())
        {
            // The parameter count is 1 plus every record's field count. With 40 contact fields and
            // 20 per address, the other address starts at parameter 41, home at 61 and business at
            // 81, for 101 in all. The offsets below must follow the same order.
            RemoteProcedureInterface remoteProcedure = globalPool.getRemoteProcedure("GV_ABContact_Trx_800", 1 + rec.contact.getNumFields() +
                                                                                   rec.otherAddress.getNumFields() + rec.homeAddress.getNumFields() +
                                                                                   rec.businessAddress.getNumFields(), null);
            remoteProcedure.setShowWarningMessage( false);
            // The first parameter is 0 for a new contact and 1 for an existing one.
            short trxOper = 0;
            if (!newContact)
                trxOper = 1;
            remoteProcedure.setParamValue( 0, trxOper);
            rec.contact.setParamValues(remoteProcedure, 1);
            rec.otherAddress.setParamValues(remoteProcedure, 1 + rec.contact.getNumFields());
            rec.homeAddress.setParamValues(remoteProcedure, 1 + rec.contact.getNumFields() + rec.otherAddress.getNumFields());
            rec.businessAddress.setParamValues(remoteProcedure, 1 + rec.contact.getNumFields() + rec.otherAddress.getNumFields() + rec.homeAddress.getNumFields());
            
            int executeResult = 0;
            if (newContact)
            {
                // A new contact's key comes back from executeSqlWithPKey and is stored on the
                // record, and 0 counts as failure. An update succeeds when executeSql returns 0.
                rec.contact.contactId = remoteProcedure.executeSqlWithPKey();
                result = (rec.contact.contactId != 0);
            }
            else
            {
                executeResult = remoteProcedure.executeSql(2);
                if (executeResult == 0)
                    result = true;
            }

            remoteProcedure.close();
            
            // Cached tables are marked dirty only after a successful remote save.
            if (result)
                markTablesDirty(globalPool, rec.contact.userCode);
        }
        else if (globalPool.isLocalCachingEnabled()) // Offline - Finally it's time to cache
        {
            boolean localErrorReported = false;
            Connection conn = globalPool.getLocalDatabaseManager().getPooledConnection(null, "ContactDb.addUpdateContact");
            try (Statement stmt = conn.createStatement())
            {
                // TableRef 100 is the value every local contact query filters on, so rows written
                // offline show up in later local reads.
                rec.contact.tableRef = 100;
                if (newContact)
                {
                    rec.contact.setAllFieldsDirty(true);
                    // New rows take keys from the local identity allocator. A 0 key skips the
                    // insert and fails the save.
                    rec.contact.contactId = globalPool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("Contact");
                    if (rec.contact.contactId != 0)
                      stmt.executeUpdate(rec.contact.buildAddQuery("Contact"));
                    result = (rec.contact.contactId != 0);
                    if (result)
                    {
                        rec.otherAddress.setAllFieldsDirty(true);
                        rec.homeAddress.setAllFieldsDirty(true);
                        rec.businessAddress.setAllFieldsDirty(true);
                        // Each address is tied to the new contact and its owner and given record
                        // type 0, 1 or 2. The detail and list queries inner-join exactly these
                        // three types, so all three rows are needed for the contact to appear
                        // there. An address whose key comes back 0 is not inserted, yet result
                        // stays true.
                        rec.otherAddress.userCode = rec.contact.userCode;
                        rec.homeAddress.userCode = rec.contact.userCode;
                        rec.businessAddress.userCode = rec.contact.userCode;
                        rec.otherAddress.recordType = 0;
                        rec.homeAddress.recordType = 1;
                        rec.businessAddress.recordType = 2;
                        rec.otherAddress.contactCode = rec.contact.contactId;
                        rec.homeAddress.contactCode = rec.contact.contactId;
                        rec.businessAddress.contactCode = rec.contact.contactId;
                        rec.otherAddress.code = globalPool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("Address");
                        if (rec.otherAddress.code != 0)
                            stmt.executeUpdate(rec.otherAddress.buildAddQuery("Address"));
                        rec.homeAddress.code = globalPool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("Address");
                        if (rec.homeAddress.code != 0)
                            stmt.executeUpdate(rec.homeAddress.buildAddQuery("Address"));
                        rec.businessAddress.code = globalPool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("Address");
                        if (rec.businessAddress.code != 0)
                            stmt.executeUpdate(rec.businessAddress.buildAddQuery("Address"));
                    }
                }
                else
                {
                    // For an existing contact, each record builds its own UPDATE that also stamps
                    // localLastModifiedDate. An empty string means there is nothing to write, and
                    // that statement is skipped. result becomes true once the statements run, even
                    // if none were needed.
                    String query = rec.contact.buildUpdateQuery("Contact", 0, "localLastModifiedDate = CURRENT_TIMESTAMP", null);
                    if (query.length() > 0)
                        stmt.executeUpdate(query);
                    query = rec.otherAddress.buildUpdateQuery("Address", 0, "localLastModifiedDate = CURRENT_TIMESTAMP", null);
                    if (query.length() > 0)
                        stmt.executeUpdate(query);
                    query = rec.homeAddress.buildUpdateQuery("Address", 0, "localLastModifiedDate = CURRENT_TIMESTAMP", null);
                    if (query.length() > 0)
                        stmt.executeUpdate(query);
                    query = rec.businessAddress.buildUpdateQuery("Address", 0, "localLastModifiedDate = CURRENT_TIMESTAMP", null);
                    if (query.length() > 0)
                        stmt.executeUpdate(query);
                    result = true;
                }
                stmt.close();
                // Table-level modification dates for both Contact and Address are stamped after
                // any offline save that did not throw.
                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Contact", Calendar.getInstance().getTime());
                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Address", Calendar.getInstance().getTime());
            }
            catch(Throwable e)
            {
                UVCLogger.logException(e, null, true);
                localErrorReported = true;
            }

            // The connection goes back to the pool with a flag that is true only if no exception
            // was logged.
            if(conn != null)
                globalPool.getLocalDatabaseManager().releaseConnection(conn, !localErrorReported);
        }

        return result;
    }
    
    /**
     * Writes one field on many contacts, taking the value for contactRecords[i] from newValues[i]
     * and skipping null entries; fieldNumber picks the column. Online, one procedure object is
     * reused for every record and the result is true if any call returns 0. Offline, only the
     * field numbers mapped below are handled, and any other number does nothing and returns false.
     */
    public static boolean updateInPlace(GlobalPoolInterface  globalPool, ContactRecord[] contactRecords,
    		                            String[] newValues, int fieldNumber)
    {
    	boolean result = false;
    	if (!globalPool.isWorkingOffline())
    	{
	    	RemoteProcedureInterface remoteProcedure;
	    	// Field 34 goes to the note procedure and every other number to the name procedure;
	    	// both receive the field number as parameter 0.
	    	if (fieldNumber == 34)
	        	remoteProcedure = globalPool.getRemoteProcedure("GV_UpdateInPlaceNote_380", 5, null);
	    	else
	        	remoteProcedure = globalPool.getRemoteProcedure("GV_UpdateInPlaceName_550", 5, null);
	        remoteProcedure.setShowWarningMessage( false);
	        for (int i=0; i < contactRecords.length; ++i)
	        {
	            if (contactRecords[i] != null)
	            {
		            remoteProcedure.setParamValue( 0, (short)fieldNumber);
		            remoteProcedure.setParamValue( 1, contactRecords[i].getCode());
		            remoteProcedure.setParamValue( 2, newValues[i]);
		            remoteProcedure.setParamValue( 3, contactRecords[i].getUserCode());
		            remoteProcedure.setParamValue( 4, 0);
		            if (0 == remoteProcedure.executeSql(2))
		                result = true;
	            }
	        }
	        remoteProcedure.close();
	        // Dirty marking uses the first record's user code for the whole batch and is skipped
	        // when that slot is null.
	        if (contactRecords[0] != null)
	            markTablesDirty(globalPool, contactRecords[0].getUserCode());
    	}
    	else if (globalPool.isLocalCachingEnabled()) // Offline - Finally it's time to cache
    	{
    		boolean localErrorReported = false;
    		PreparedStatement ps = null;
    		PreparedStatement ps2 = null;
    		Connection conn = globalPool.getLocalDatabaseManager().getPooledConnection(null, "ContactDb.updateInPlace");
    		try
    		{
    			String query = null;
    			// Field-number mapping: 31 FollowUpFlag, 33 CategoryLinks, 34 Notes, 36 Company,
    			// 40 to 42 Phone, 43 to 45 Fax, 46 to 48 Email, 49 to 51 URL.
    			if (fieldNumber == 31)
    				query = updateQueries[0];
    			else if (fieldNumber == 33)
    				query = updateQueries[1];
    			else if (fieldNumber == 34)
    				query = updateQueries[7];
    			else if (fieldNumber == 36)
    				query = updateQueries[2];
    			else if (fieldNumber >= 40 && fieldNumber <= 42)
    				query = updateQueries[3];
    			else if (fieldNumber >= 43 && fieldNumber <= 45)
    				query = updateQueries[4];
    			else if (fieldNumber >= 46 && fieldNumber <= 48)
    				query = updateQueries[5];
    			else if (fieldNumber >= 49 && fieldNumber <= 51)
    				query = updateQueries[6];

    			if(query != null)
    			{
    				ps = conn.prepareStatement(query);
    				// Address statements change only the Address row, so a second statement stamps
    				// the owning Contact row's localLastModifiedDate as well.
    				if (fieldNumber >= 40)
    					ps2 = conn.prepareStatement(touchContactQuery);

    				for(int i = 0; i < contactRecords.length; i++)
    				{
    					if(contactRecords[i] != null)
    					{
    						ps.clearParameters();
    						ps.setString(1, newValues[i]);
    						ps.setInt(2, contactRecords[i].getCode());
    						ps.setInt(3, contactRecords[i].getUserCode());
    						if(fieldNumber >= 40) // for Address updates only
    							ps.setInt(4, fieldNumber);
    						ps.executeUpdate();
    						if(ps2 != null)
    						{
    							ps2.clearParameters();
    							ps2.setInt(1, contactRecords[i].getCode());
    							ps2.setInt(2, contactRecords[i].getUserCode());
    							ps2.executeUpdate();
    						}
    						// Set after each record's UPDATE runs, whether or not it matched a
    						// row.
    						result = true;
    					}
    				}

    				// On success the statements are closed and nulled here; the catch block closes
    				// only those still open after a failure.
    				ps.close();
    				ps = null;
    				if(ps2 != null)
    				{
    					ps2.close();
    					ps2 = null;
    				}
    				globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Contact", Calendar.getInstance().getTime());
    				globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Address", Calendar.getInstance().getTime());
    			}
    		}
    		catch(Throwable e)
    		{
    			UVCLogger.logException(e, null, true);
    			localErrorReported = true;
    			if (ps != null) try { ps.close(); } catch (Throwable t) {}
    			if (ps2 != null) try { ps2.close(); } catch (Throwable t) {}
    		}

    		if(conn != null)
    			globalPool.getLocalDatabaseManager().releaseConnection(conn, !localErrorReported);
    	}

    	return result;
    }
    
    /**
     * Bumps a contact's local modification time when one of its address fields is edited in place.
     */
    private static final String touchContactQuery =
        "UPDATE Contact SET localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND TableRefCode = ?";
    
    /**
     * Indexed through the mapping in updateInPlace, not by field number. The address entries take
     * four parameters (value, contact code, user code, field number) and subtract the range start
     * to pick RecordType 0, 1 or 2. Entry 0 casts its string value to smallint because newValues
     * holds strings.
     */
    private static final String[] updateQueries = new String[]{
        /*  0 */ "UPDATE Contact SET FollowUpFlag = CAST(? AS smallint), localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND TableRefCode = ?",
        /*  1 */ "UPDATE Contact SET CategoryLinks = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND TableRefCode = ?",
        /*  2 */ "UPDATE Contact SET Company = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND TableRefCode = ?",
        /*  3 */ "UPDATE Address SET Phone = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Address.TableRef = 0 AND TableRefCode = ? " +
                   "AND UserCode = ? AND RecordType = (? - 40)",
        /*  4 */ "UPDATE Address SET Fax = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Address.TableRef = 0 AND TableRefCode = ? " +
                   "AND UserCode = ? AND RecordType = (? - 43)",
        /*  5 */ "UPDATE Address SET Email = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Address.TableRef = 0 AND TableRefCode = ? " +
                   "AND UserCode = ? AND RecordType = (? - 46)",
        /*  6 */ "UPDATE Address SET URL = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Address.TableRef = 0 AND TableRefCode = ? " +
                   "AND UserCode = ? AND RecordType = (? - 49)",
        /*  7 */ "UPDATE Contact SET Notes = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND TableRefCode = ?",
    };
    
    /**
     * Rewrites a contact's BitFlags as (old & keepMask) | setMask: with old 10, keepMask 8 and
     * setMask 1, the result is (10 & 8) | 1 = 9. Online, the masks go to the procedure as shorts,
     * which keeps their low 16 bits. Offline, the current value is read and written back, and the
     * result is false if no row has that code.
     */
    public static boolean updateBitFlags(GlobalPoolInterface  globalPool, int code, int keepMask, int setMask, int userCode)
    {
        boolean result = false;
        if (!globalPool.isWorkingOffline())
        {
            RemoteProcedureInterface remoteProcedure = globalPool.getRemoteProcedure("GV_UpdateContactBitFlags_320", 5, null);
            remoteProcedure.setParamValue( 0, (short)0);
            remoteProcedure.setParamValue( 1, code);
            remoteProcedure.setParamValue( 2, (short)keepMask);
            remoteProcedure.setParamValue( 3, (short)setMask);
            remoteProcedure.setParamValue( 4, userCode);
            
            if (0 == remoteProcedure.executeSql(2))
                result = true;
            
            remoteProcedure.close();
            
            // Online, the tables are marked dirty whether or not the procedure succeeded.
            markTablesDirty(globalPool, userCode);
        }
        else if (globalPool.isLocalCachingEnabled()) // Offline - Finally it's time to cache
        {
            boolean localErrorReported = false;
            Connection conn = globalPool.getLocalDatabaseManager().getPooledConnection(null, "ContactDb.updateContactBitFlags");
            try
            {
                try(Statement stmt1 = conn.createStatement())
                {
                    try(Statement stmt2 = conn.createStatement())
                    {
                        // The read filters by Code alone; the write below also filters by
                        // TableRefCode.
                        try(ResultSet rset = stmt2.executeQuery("SELECT BitFlags FROM Contact WHERE Code = " + code))
                        {
                            if(rset.next())
                            {
                                int newFlags = (rset.getShort(1) & keepMask) | setMask;
                                stmt1.executeUpdate("UPDATE Contact SET BitFlags = "+ newFlags + ", localLastModifiedDate = " +
                                    "CURRENT_TIMESTAMP WHERE Code = "+ code + " AND TableRefCode = " + userCode);
                                result = true;
                            }
                        }
                    }
                }
                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Contact", Calendar.getInstance().getTime());
            }
            catch(Throwable e)
            {
                UVCLogger.logException(e, null, true);
                localErrorReported = true;
            }

            if(conn != null)
                globalPool.getLocalDatabaseManager().releaseConnection(conn, !localErrorReported);
        }
        return result;
    }
    
    /**
     * Restores a deleted contact through the same procedure deleteContact uses, passing 10 where
     * deleteContact passes 0. There is no offline branch, so it always calls the remote procedure,
     * and it marks the user's tables dirty whatever the outcome.
     */
    public static boolean undeleteContact(GlobalPoolInterface  globalPool, int contactCode, int userCode)
    {
        boolean result = false;
        RemoteProcedureInterface remoteProcedure = globalPool.getRemoteProcedure("GV_DeleteUndeleteABContact_740", 3, null);
        remoteProcedure.setParamValue( 0, (short)10);
        remoteProcedure.setParamValue( 1, contactCode);
        remoteProcedure.setParamValue( 2, userCode);
        
        if (0 == remoteProcedure.executeSql(2))
            result = true;
        
        remoteProcedure.close();
        
        markTablesDirty(globalPool, userCode);
        return result;
    }
    
    /**
     * Deletes a contact. Online, the shared procedure runs with 0 as its first parameter. Offline,
     * no rows are removed: Status is set to 128 on the contact and its attachments, alerts and
     * links, and the Status below 128 filters in the queries then hide them.
     */
    public static boolean deleteContact(GlobalPoolInterface  globalPool, int contactCode, int userCode)
    {
        boolean result = false;
        if (!globalPool.isWorkingOffline())
        {
            RemoteProcedureInterface remoteProcedure = globalPool.getRemoteProcedure("GV_DeleteUndeleteABContact_740", 3, null);
            remoteProcedure.setParamValue( 0, (short)0);
            remoteProcedure.setParamValue( 1, contactCode);
            remoteProcedure.setParamValue( 2, userCode);
            
            if (0 == remoteProcedure.executeSql(2))
                result = true;
            
            remoteProcedure.close();
            
            markTablesDirty(globalPool, userCode);
        }
        else if (globalPool.isLocalCachingEnabled()) // Offline - Finally it's time to cache
        {
            boolean localErrorReported = false;
            Connection conn = globalPool.getLocalDatabaseManager().getPooledConnection(null, "ContactDb.deleteAddressBookContact");
            try (Statement stmt = conn.createStatement())
            {

                // Each dependent-table update has its own try, so a failure is logged and flagged
                // without stopping the others or the contact update. The EXISTS test limits
                // attachment changes to a contact owned by userCode.
                try
                {
                    stmt.executeUpdate("UPDATE ContactFileAttachments SET localLastModifiedDate = CURRENT_TIMESTAMP, Status = 128" +
                              " WHERE TableRef = 0 AND TableRefCode = " + contactCode + " AND Status < 128" +
                              " AND EXISTS(SELECT Code FROM Contact WHERE Contact.TableRefCode = " + userCode + " AND Contact.Code = " + contactCode + ")");
                    globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("ContactFileAttachments", Calendar.getInstance().getTime());
                }
                catch(Throwable e)
                {
                    UVCLogger.logException(e, null, true);
                    localErrorReported = true;
                }
                try
                {
                    stmt.executeUpdate("UPDATE Alert SET localLastModifiedDate = CURRENT_TIMESTAMP, Status = 128" +
                              " WHERE TableRef = 0 AND TableRefCode = " + contactCode + " AND UserCode = " + userCode + " AND Status < 128");
                    globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Alert", Calendar.getInstance().getTime());
                }
                catch(Throwable e)
                {
                    UVCLogger.logException(e, null, true);
                    localErrorReported = true;
                }
                try
                {
                    // AND binds tighter than OR, so this matches links owned by the contact with
                    // TableRef 0 and also links pointing at it through ContactCodeTo, all limited
                    // to userCode.
                    stmt.executeUpdate("UPDATE ContactLinks SET localLastModifiedDate = CURRENT_TIMESTAMP, Status = 128" +
                              " WHERE ((TableRef = 0 AND TableRefCode = " + contactCode + " OR ContactCodeTo = " + contactCode + "))" +
                              " AND UserCode = " + userCode + " AND Status < 128");
                    globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("ContactLinks", Calendar.getInstance().getTime());
                }
                catch(Throwable e)
                {
                    UVCLogger.logException(e, null, true);
                    localErrorReported = true;
                }
                // The contact row is updated outside any inner try. If this throws, control goes
                // to the outer catch and result stays false.
                stmt.executeUpdate("UPDATE Contact SET localLastModifiedDate = CURRENT_TIMESTAMP, Status = 128" +
                          " WHERE Code = " + contactCode + " AND TableRefCode = " + userCode + " AND Status < 128");
                // Becomes true once the UPDATE runs, even if no row matched because the contact
                // was already deleted.
                result = true;
                stmt.close();
                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Contact", Calendar.getInstance().getTime());
            }
            catch(Throwable e)
            {
                UVCLogger.logException(e, null, true);
                localErrorReported = true;
            }

            if(conn != null)
                globalPool.getLocalDatabaseManager().releaseConnection(conn, !localErrorReported);
        }
        return result;
    }

    /**
     * Moves a contact between users or record types. Online, the procedure gets the move type,
     * contact, source user, target user and new type, with warnings hidden when showError is
     * false. On success both users' tables are marked dirty, once if they are the same user.
     * Offline, only same-user changes are applied; a move to another user does nothing and returns
     * false.
     */
    public static boolean moveContact(GlobalPoolInterface  globalPool, int moveType, int contactCode, int userCode,
                                      int toUserCode, int contactType, boolean showError)
    {
        boolean result = false;
        if (!globalPool.isWorkingOffline())
        {
            RemoteProcedureInterface remoteProcedure = globalPool.getRemoteProcedure("GV_MoveAddressBookContact_650", 5, null);
            if (!showError)
                remoteProcedure.setShowWarningMessage(false);
            remoteProcedure.setParamValue( 0, (short)moveType);
            remoteProcedure.setParamValue( 1, contactCode);
            remoteProcedure.setParamValue( 2, userCode);
            remoteProcedure.setParamValue( 3, toUserCode);
            remoteProcedure.setParamValue( 4, (short)contactType);
            
            if (0 == remoteProcedure.executeSql(2))
                result = true;
            
            remoteProcedure.close();
            
            if (result)
            {
                markTablesDirty(globalPool, userCode);
                if (userCode != toUserCode)
                    markTablesDirty(globalPool, toUserCode);
            }
        }
        else if (globalPool.isLocalCachingEnabled()) // Offline - Finally it's time to cache
        {
            // offline, a contact can only be changed within the same user
            if (userCode == toUserCode)
            {
                boolean localErrorReported = false;
                Connection conn = globalPool.getLocalDatabaseManager().getPooledConnection(null, "ContactDb.copyAddressBookContact");
                try
                {
                    try(Statement stmt1 = conn.createStatement())
                    {
                        try(Statement stmt2 = conn.createStatement())
                        {
                            try(ResultSet rset = stmt2.executeQuery("SELECT BitFlags FROM Contact WHERE Code = " + contactCode))
                            {
                                if(rset.next())
                                {
                                    // OR with 1 sets the lowest flag bit and keeps the rest: flags
                                    // 6 become 7, and flags 7 stay 7.
                                    int newFlags = rset.getShort(1) | 1;
                                    stmt1.executeUpdate("UPDATE Contact SET RecordType = " + contactType + ", BitFlags = "+ newFlags + ", localLastModifiedDate = " +
                                        "CURRENT_TIMESTAMP WHERE Code = "+ contactCode + " AND TableRefCode = " + userCode);
                                    result = true;
                                }
                            }
                        }
                    }
                    globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Contact", Calendar.getInstance().getTime());
                }
                catch(Throwable e)
                {
                    UVCLogger.logException(e, null, true);
                    localErrorReported = true;
                }

                if(conn != null)
                    globalPool.getLocalDatabaseManager().releaseConnection(conn, !localErrorReported);
            }
        }
        
        return result;
    }

    /**
     * Copies a contact to another user, online only: the offline branch is empty, so offline it
     * returns false. On success the passed ContactRecord is changed in place to describe the copy.
     * It gets the new key as its id, toUserCode as its owner, contactType as its type unless that
     * is -1, and is marked preferred.
     */
    public static boolean copyContact(GlobalPoolInterface  globalPool, ContactRecord contact, int toUserCode, int contactType)
    {
        boolean result = false;
        if (!globalPool.isWorkingOffline())
        {
            RemoteProcedureInterface remoteProcedure = globalPool.getRemoteProcedure("GV_CopyAddressBookContact_301", 5, null);
            remoteProcedure.setParamValue( 0, (short)0);
            // Parameter 1 is fixed at 0 and parameter 2 carries the source contact's code.
            remoteProcedure.setParamValue( 1, 0);
            remoteProcedure.setParamValue( 2, contact.getCode());
            remoteProcedure.setParamValue( 3, toUserCode);
            remoteProcedure.setParamValue( 4, (short)contactType);
            
            // The returned key replaces the record's id, and success is then read back through
            // getCode, so a 0 key means failure.
            contact.setContactId(remoteProcedure.executeSqlWithPKey());
            
            result = (contact.getCode() != 0);
            
            remoteProcedure.close();
            
            if (result)
            {
                // Only the target user's tables are marked dirty.
                markTablesDirty(globalPool, toUserCode);
                contact.setUserCode(toUserCode);
                if (contactType != -1)
                    contact.setContactType(contactType);
                contact.setPreferred(true);
            }
        }
        else if (globalPool.isLocalCachingEnabled()) // Offline
        {
            // this functionality is disabled in offline/local mode
        }
        
        return result;
    }
    
    /**
     * Returns the remote procedure name for the mode, which is empty for MODE_SEARCH_ADDRESSES.
     */
    @Override
    public String toString()
    {
        return remoteProcedureNames[mode];
    }

}
