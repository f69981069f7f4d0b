/*
 * Reads the signed-in user's contact settings from the remote preference store into public fields
 * when it is built. savePreferences writes back only the options the preference pages change.
 * Other methods parse tab- or line-separated preference strings into categories, service profiles,
 * forms and custom field templates. They also query the local database for the account's used
 * space and for address-book access rights. Used space is cached per user code until
 * updateUsedSpace drops it. notifyChange forwards changes to the registered refresh listeners.
 */
package common;

import com.uvc.UserContext;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.CategoryData;
import com.uvc.data.UserInfoData;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.ui.MessageDialogs;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.PreferenceProperties;
import com.uvc.utils.StringUtils;
import com.uvc.utils.UVCLogger;

import forms.FormRecord;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * The signed-in user's contact settings: names, display and phone
 * options, access to other users' address books, categories, service
 * profiles, saved search views and the account's storage space. The
 * options are kept in the user's preference store.
 */
public class ContactSettings implements UserPreferenceDataInterface {
    /** The storage space of an account, in bytes. */
    static final long ACCOUNT_SPACE = 50L * 1024 * 1024;
    /** The space one stored contact takes besides its notes and files. */
    static final int CONTACT_SPACE = 512;

    /**
     * Used when no categories are stored for a view; each entry is a name with underscores, an
     * '=', and an RGB integer.
     */
    private static final String[] defaultCategories = { "Business=3355647", "Personal=3381555",
            "Family=16737792", "Friends=16763904", "VIP=13382451", "Holiday_Cards=10053324", "Suppliers=6710886" };

    public String firstName;
    public String lastName;
    public String handle;
    public int userId;
    public Frame rootFrame;
    public int defaultContactType;
    public int defaultPhoneTemplate;
    public String defaultCountryCode;
    public String defaultCountry;
    public String defaultProvince;
    public int fontSizeIndex;
    /**
     * Indexed by fontSizeIndex; the default index 1 gives 12 points.
     */
    public final float[] fontSizes = { 11f, 12f, 14f, 16f };
    public String fontName;
    public int gridStyleIndex;
    public int contactTypeFlags;
    public String colorSettings;
    public int defaultAddressBookCode;
    public int extraUserCode1;
    public int extraUserCode2;
    public String attachmentDirectory;
    public int attachmentMode;
    public boolean crmPrintEnabled;
    public int nLogoRecordId;

    private final UserContext context;
    private final ArrayList<RefreshScreenInterface> listeners = new ArrayList<>();
    /**
     * Used bytes per user code, filled on demand by checkAvailableSpace; every access synchronizes
     * on this map.
     */
    private final HashMap<Integer, Long> usedSpace = new HashMap<>();

    public ContactSettings(UserContext context) {
        this.context = context;
        GlobalPoolInterface pool = context.getGlobalPool();
        userId = pool.getUserIDCode();
        String fullName = "";
        // Takes the directory entry whose code matches the signed-in user; fullName stays empty
        // when there is none.
        for (UserInfoData user : pool.getUserDirectory())
            if (user.getUserCode() == userId)
                fullName = user.toString();
        // The name splits at its first space, so "Ann Marie Lee" gives the first name "Ann", the
        // last name "Marie Lee" and the handle "annmarielee". Each one applies only when no value
        // is stored.
        int space = fullName.indexOf(' ');
        PreferenceProperties props = getUserProperties(StoreType.REMOTESTORE);
        firstName = props.property(null, "FirstName", space < 0 ? fullName : fullName.substring(0, space));
        lastName = props.property(null, "LastName", space < 0 ? "" : fullName.substring(space + 1));
        handle = props.property(null, "Handle", fullName.replace(" ", "").toLowerCase());
        rootFrame = context.getDesktopExtensions().getActiveFrame();
        defaultContactType = props.property(null, "ContactDefaultType", 0);
        defaultPhoneTemplate = props.property(null, "ContactPhoneTemplate", 0);
        defaultCountryCode = props.property(null, "ContactCountryCode", "1");
        defaultCountry = props.property(null, "ContactCountry", Locale.getDefault().getISO3Country());
        defaultProvince = props.property(null, "ContactProvince", "");
        fontSizeIndex = props.property(null, "ContactFontSize", 1);
        fontName = props.property(null, "ContactFontName", "");
        gridStyleIndex = props.property(null, "ContactGridStyle", 3);
        contactTypeFlags = props.property(null, "ContactAddressTypes", 3);
        colorSettings = props.property(null, "ContactColors", "");
        defaultAddressBookCode = props.property(null, "ContactDefaultAddressBook", 0);
        extraUserCode1 = props.property(null, "ContactExtraUser1", 0);
        extraUserCode2 = props.property(null, "ContactExtraUser2", 0);
        attachmentDirectory = props.property(null, "AttachmentDirectory", System.getProperty("java.io.tmpdir"));
        attachmentMode = props.property(null, "AttachmentMode", 0);
        // Stored as an integer; only 1 (the default) turns printing on.
        crmPrintEnabled = props.property(null, "CRMPrintEnabled", 1) == 1;
        nLogoRecordId = props.property(null, "LogoRecordId", 0);
    }

    /** Stores the options the preference pages change. */
    public void savePreferences() {
        // Only these six options are written; the names, phone, country and attachment settings
        // are read-only here.
        PreferenceProperties props = getUserProperties(StoreType.REMOTESTORE);
        props.setProperty(null, "ContactDefaultType", defaultContactType);
        props.setProperty(null, "ContactFontSize", fontSizeIndex);
        props.setProperty(null, "ContactGridStyle", gridStyleIndex);
        props.setProperty(null, "ContactAddressTypes", contactTypeFlags);
        props.setProperty(null, "ContactColors", colorSettings);
        props.setProperty(null, "ContactDefaultAddressBook", defaultAddressBookCode);
    }

    public PreferenceProperties getUserProperties(StoreType type) {
        return context.getUserProperties(type);
    }

    public void addListener(RefreshScreenInterface listener) {
        listeners.add(listener);
    }

    public void removeListener(RefreshScreenInterface listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners that something of the user's data changed.
     * @param codes the codes of the changed items.
     */
    public void notifyChange(int infoType, int module, int userCode, int flags, String codes) {
        // Iterates over a copy, so a listener may add or remove listeners while being refreshed.
        // Each listener gets a normal refresh with the codes.
        for (RefreshScreenInterface listener : new ArrayList<>(listeners))
            listener.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, codes);
    }

    /**
     * Whether the account has the subscription level; tells the user when
     * it has not and showMessage is set.
     */
    public boolean isSubscribedUser(String level, boolean showMessage, String message, Object parent) {
        if (context.getSubscriptionLevels().contains(level))
            return true;
        if (showMessage) {
            String text = LocaleUtils.getString("Resources/LocaleInfo", "This_feature_requires_a_subscription");
            // The caller's message goes on its own line above the standard subscription text.
            if (message != null && message.length() > 0)
                text = message + "\n" + text;
            // The dialog is parented to the given object when it is a Component, otherwise to the
            // active frame.
            MessageDialogs.showMessage(parent instanceof Component ? (Component) parent : rootFrame, text,
                    LocaleUtils.getString("Resources/LocaleInfo", "Subscription"), JOptionPane.INFORMATION_MESSAGE,
                    false);
        }
        return false;
    }

    /** The categories: stored as "name=rgb" entries separated by tabs. */
    public CategoryData[] getCategoryData(CategoryData.ViewType viewType) {
        String stored = getUserProperties(StoreType.REMOTESTORE).property(null, "Categories." + viewType, "");
        // An empty stored value falls back to the default categories.
        String[] entries = stored.length() > 0 ? StringUtils.split(stored, '\t') : defaultCategories;
        CategoryData[] categories = new CategoryData[entries.length];
        for (int i = 0; i < entries.length; i++) {
            // Splits at the last '=', so a name may contain '='. Each category's code is its
            // 1-based position, so "Holiday_Cards" in sixth place gets code 6 and the name
            // "Holiday Cards".
            int split = entries[i].lastIndexOf('=');
            String name = entries[i].substring(0, split).replace('_', ' ');
            categories[i] = new CategoryData(i + 1, name, new Color(Integer.parseInt(entries[i].substring(split + 1))));
        }
        return categories;
    }

    /**
     * Whether the account has room for another contact (when adding) or for
     * what it holds; tells the user when it has not and showMessage is set.
     */
    public boolean checkAvailableSpace(int module, int userCode, boolean showMessage, boolean adding) {
        long used;
        // The lookup, the database read on a miss and the store all happen under the lock, so
        // concurrent checks for a user read the database once.
        synchronized (usedSpace) {
            Long known = usedSpace.get(userCode);
            used = known != null ? known : readUsedSpace(userCode);
            usedSpace.put(userCode, used);
        }
        // The limit is 52,428,800 bytes. For example, 52,428,300 used plus 512 for a new contact
        // exceeds it and returns false, while the same usage passes when adding is false.
        if (used + (adding ? CONTACT_SPACE : 0) <= ACCOUNT_SPACE)
            return true;
        if (showMessage)
            MessageDialogs.showMessage(rootFrame,
                    LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "AccountMaintenaceAvailableResourceWarning"),
                    LocaleUtils.getString("Resources/LocaleInfo", "Warning"), JOptionPane.WARNING_MESSAGE, false);
        return false;
    }

    /** The account's stored data changed: its used space is read again. */
    public void updateUsedSpace(int module, int userCode, boolean showMessage) {
        synchronized (usedSpace) {
            // Dropping the cached value forces the next check to read the database again.
            usedSpace.remove(userCode);
        }
        // Checks with adding false, so a warning appears only when the stored data already exceeds
        // the limit.
        checkAvailableSpace(module, userCode, showMessage, false);
    }

    /** The used space of the account changed (files were removed). */
    public void notifyChanged(int module, int userCode, boolean showMessage, boolean refresh) {
        updateUsedSpace(module, userCode, showMessage);
        if (refresh)
            notifyChange(module, module, userCode, 0, "");
    }

    /** Marks the file attachments of a removed contact as removed. */
    public void setContactFlag(int module, int contactCode) {
        // Status 128 marks an attachment as removed, and "Status < 128" leaves rows already marked
        // alone.
        update("UPDATE ContactFileAttachments SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP "
                + "WHERE TableRefCode = ? AND Status < 128", contactCode);
    }

    private long readUsedSpace(int userCode) {
        GlobalPoolInterface pool = context.getGlobalPool();
        Connection conn = pool.getLocalDatabaseManager().getPooledConnection(null, "ContactSettings.usedSpace");
        boolean ok = true;
        // Returns one row: the number of contacts below status 128, the bytes of their notes, and
        // the bytes of the blob attachments joined to contacts of this user.
        try (PreparedStatement stmt = conn.prepareStatement("SELECT COUNT(*), COALESCE(SUM(OCTET_LENGTH(Notes)), 0), "
                + "(SELECT COALESCE(SUM(OCTET_LENGTH(ObjectData)), 0) FROM BlobAttachments INNER JOIN Contact C "
                + "ON BlobAttachments.TableRefCode = C.Code WHERE C.TableRefCode = ?) "
                + "FROM Contact WHERE TableRefCode = ? AND Status < 128")) {
            stmt.setInt(1, userCode);
            stmt.setInt(2, userCode);
            try (ResultSet rs = stmt.executeQuery()) {
                rs.next();
                // For example, 100 contacts with 2,000 note bytes and 10,000 attachment bytes give
                // 100 * 512 + 2,000 + 10,000 = 63,200.
                return rs.getLong(1) * CONTACT_SPACE + rs.getLong(2) + rs.getLong(3);
            }
        } catch (SQLException e) {
            ok = false;
            UVCLogger.logException(e, "ContactSettings.readUsedSpace: " + e, false);
            // On a database error the used space counts as 0 and is cached as that until
            // updateUsedSpace. The failure flag goes to releaseConnection, which runs in every
            // case.
            return 0;
        } finally {
            pool.getLocalDatabaseManager().releaseConnection(conn, ok);
        }
    }

    private void update(String sql, int code) {
        GlobalPoolInterface pool = context.getGlobalPool();
        Connection conn = pool.getLocalDatabaseManager().getPooledConnection(null, "ContactSettings.update");
        boolean ok = true;
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            // Every statement given to update takes its single parameter as the code.
            stmt.setInt(1, code);
            stmt.executeUpdate();
        } catch (SQLException e) {
            ok = false;
            UVCLogger.logException(e, "ContactSettings.update: " + e, false);
        } finally {
            pool.getLocalDatabaseManager().releaseConnection(conn, ok);
        }
    }

    /** The longest note a contact can keep. */
    public int getNoteSizeLimit(int module) {
        return 32000;
    }

    /** The custom field templates of a user's contacts, one a line. */
    public String[] getModuleCustomFieldsTemplates(int module, int userCode) {
        String stored = getUserProperties(StoreType.REMOTESTORE).property(null,
                "CustomFields." + module + '.' + userCode, "");
        // An empty setting gives an empty array rather than one empty template.
        return stored.length() == 0 ? new String[0] : stored.split("\n");
    }

    /** The signed-in user's access to the address book of userCode. */
    public UserAccess userAccess(int module, int userCode, boolean reload) {
        // Returns the first row found; with no row, the access is 0 with no name.
        for (UserAccess access : readUserAccess(userCode))
            return access;
        return new UserAccess(userCode, 0, null);
    }

    /** The signed-in user's access to the other users' address books. */
    public UserAccess[] getUserAccessList(int module) {
        // The code 0 asks for every user who granted access, except the signed-in user.
        List<UserAccess> list = readUserAccess(0);
        return list.toArray(new UserAccess[list.size()]);
    }

    /**
     * The users whose address book the signed-in user can open.
     * @param includeReadOnly also those opened read-only.
     * @param sorted sorted by name.
     */
    public List getUsers(int module, boolean includeReadOnly, boolean sorted) {
        ArrayList<UserInfoData> users = new ArrayList<>();
        for (UserAccess access : getUserAccessList(module))
            if (includeReadOnly || (access.accessType & 0xF) == 2) {
                UserInfoData user = new UserInfoData(access.userCode, access.userName);
                user.setAccessType(access.accessType);
                users.add(user);
            }
        if (sorted)
            Collections.sort(users);
        return users;
    }

    private List<UserAccess> readUserAccess(int userCode) {
        GlobalPoolInterface pool = context.getGlobalPool();
        ArrayList<UserAccess> list = new ArrayList<>();
        Connection conn = pool.getLocalDatabaseManager().getPooledConnection(null, "ContactSettings.userAccess");
        boolean ok = true;
        try (PreparedStatement stmt = conn.prepareStatement("SELECT P.ContactUserCode, P.ContactABModuleAccess, "
                + "TRIM(CONCAT(COALESCE(U.Name, ''), ' ', COALESCE(U.Surname, ''))) FROM User_ChatContactPermissions P "
                + "LEFT JOIN UserContact U ON U.TableRef = 1 AND U.TableRefCode = P.ContactUserCode "
                + "WHERE P.UserCode = ? AND (P.ContactUserCode = ? OR (? = 0 AND P.ContactUserCode <> P.UserCode))")) {
            // Parameter 1 is the signed-in user. Parameters 2 and 3 are the asked code: 0 matches
            // every other user, any other value just that user. A missing name becomes an empty
            // string.
            stmt.setInt(1, userId);
            stmt.setInt(2, userCode);
            stmt.setInt(3, userCode);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next())
                    list.add(new UserAccess(rs.getInt(1), rs.getInt(2), rs.getString(3)));
            }
        } catch (SQLException e) {
            ok = false;
            UVCLogger.logException(e, "ContactSettings.readUserAccess: " + e, false);
        } finally {
            pool.getLocalDatabaseManager().releaseConnection(conn, ok);
        }
        // After an error, the rows read before it are still returned.
        return list;
    }

    /** The saved search views of a module. */
    public SearchQuery[] getSearchViews(SearchScope scope) {
        return new SearchViewStore(context, 0).load(scope);
    }

    /** The service profiles: stored as "id=name" entries separated by tabs. */
    public ServiceProfile[] getProfiles(boolean reload, boolean includeNone) {
        String stored = getUserProperties(StoreType.REMOTESTORE).property(null, "ServiceProfiles", "");
        ArrayList<ServiceProfile> profiles = new ArrayList<>();
        // With includeNone, a profile with id 0 and an empty name comes first.
        if (includeNone)
            profiles.add(new ServiceProfile(0, ""));
        // Splits at the first '=', so "7=Support" gives id 7 and the name "Support". Entries with
        // no '=', or with it first, are skipped.
        for (String entry : StringUtils.split(stored, '\t'))
            if (entry.indexOf('=') > 0)
                profiles.add(new ServiceProfile(Integer.parseInt(entry.substring(0, entry.indexOf('='))),
                        entry.substring(entry.indexOf('=') + 1)));
        return profiles.toArray(new ServiceProfile[profiles.size()]);
    }

    public ServiceProfile getProfile(int id) {
        // Rereads the stored profiles on every call; returns null when no profile has that id.
        for (ServiceProfile profile : getProfiles(false, false))
            if (profile.id == id)
                return profile;
        return null;
    }

    /**
     * The forms of a module: stored under "Forms.<module>" as entries
     * "name=field template" separated by blank lines.
     */
    public FormRecord[] getFormRecords(int module, int userCode) {
        String stored = getUserProperties(StoreType.REMOTESTORE).property(null, "Forms." + module, "");
        ArrayList<FormRecord> forms = new ArrayList<>();
        // Entries are separated by an empty line. The name is the text before the first '=', and
        // the field template is the rest.
        for (String entry : stored.split("\n\n"))
            if (entry.indexOf('=') > 0) {
                FormRecord form = new FormRecord();
                form.name = entry.substring(0, entry.indexOf('='));
                form.code = entry.substring(entry.indexOf('=') + 1);
                forms.add(form);
            }
        return forms.toArray(new FormRecord[forms.size()]);
    }

    /**
     * One colour of the colour settings ("V1 basic\tdetailed\tgrid" as RGB
     * values), or null when it is not set.
     */
    public static Color getColor(String colorSettings, int index) {
        // The first three characters are a prefix and are skipped. For example, "V1 255\t65280"
        // with index 1 gives the colour 65280. A missing index or a non-number gives null.
        if (colorSettings == null || colorSettings.length() < 3)
            return null;
        String[] colors = StringUtils.split(colorSettings.substring(3), '\t');
        if (index >= colors.length)
            return null;
        try {
            return new Color(Integer.parseInt(colors[index].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The font of that name, or null when none is set. */
    public static Font getFont(String fontName) {
        if (fontName == null || fontName.length() == 0)
            return null;
        // The font is always plain at 12 points; fontSizes is not applied here.
        return new Font(fontName, Font.PLAIN, 12);
    }
}
