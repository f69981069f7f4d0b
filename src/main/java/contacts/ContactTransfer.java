/*
 * Moves contact records between the application and files: CSV or XML export, vCard export, and
 * CSV or vCard import. Each export queries the selected contacts through ContactQuery, fills a
 * ContactRecordLoader row by row, writes each record through the shared writer, and finishes with
 * a completed or failed message dialog. importFiles hands this object to a ContactImportTask that
 * runs in the background. The per-record readers mapCsvRecord and applyVCardToContact read from
 * the reader that openInputStream sets up, so openInputStream must run before them and closeReader
 * after. setAddressFields turns free-text address parts into country codes, province codes and
 * extra street lines.
 */
package contacts;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.ContactInfoData;
import com.uvc.database.ResultSetInterface;
import com.uvc.ui.MessageDialogs;
import com.uvc.gui.RtfEditor;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.CSVParser;
import com.uvc.utils.DateUtils;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NetworkUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.StringUtils;
import com.uvc.utils.UVCLogger;

import shared.ContactUtils;
import shared.CustomField;
import model.data.AddressRecord;
import model.data.Contact;
import app.contacts.ContactQuery;
import labels.AddressFormat;
import common.PhoneFormatter;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.swing.JOptionPane;

import lombok.SneakyThrows;

import org.w3c.dom.Element;

/**
 * Keeps one reader for imports and one writer for exports as instance state, so the methods that
 * use each one share it across calls.
 */
public class ContactTransfer
{
  /**
   * Input set by openInputStream and read one record at a time by mapCsvRecord and
   * applyVCardToContact; it is package-private, so classes in this package can reach it.
   */
  BufferedReader reader;
  /**
   * Output of the export in progress; exportCsvOrXml and exportVCards each replace it with a
   * writer on their target file and close it when they finish.
   */
  private BufferedWriter writer;
  
  private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
  
  /**
   * Writes the contacts to file as CSV when exportFormat is 1, or as contact elements inside a
   * UVCContacts root when it is 2. It returns false if opening the file or writing the header
   * throws; that path shows no dialog. Later per-row errors are logged, that row is skipped and
   * the result is marked failed. Once the rows are done the user sees a completed or failed
   * message, and the return value matches it.
   */
  public boolean exportCsvOrXml(Frame frame, GlobalPoolInterface gpi, int defaultCountry, int exportFormat, File file, ContactInfoData[] contacts, Object[] columns, boolean writeHeader, boolean includeCustomFields, String encoding, AbstractApplication app)
  {
    // One buffer holds the header and then each row in turn; it is cleared at the start of every
    // row.
    StringBuilder builder = new StringBuilder();
    ArrayList<CustomField> customFields = null;
    // User code that the templates in customFields belong to; CSV rows add custom values only for
    // contacts of this user, so their cells line up with the header.
    int customFieldsUser = 0;
    int i;
    boolean failed = false;
    try
    {
      // A named encoding is used as given; with null, the platform default charset applies.
      if (encoding != null)
      {
        writer = new BufferedWriter(
          new OutputStreamWriter(new FileOutputStream(file), encoding));
        // UTF-8 output starts with U+FEFF, the byte order mark, which openInputStream looks for
        // when the file is imported.
        if (encoding.equals("UTF-8")) {
          writer.write(65279);
        }
      }
      else
      {
        writer = new BufferedWriter(
          new OutputStreamWriter(new FileOutputStream(file)));
      }
      // Format 2 opens the XML declaration and root element here, and the matching close tag is
      // written after all rows. Any other format writes the CSV header line only when writeHeader
      // is set.
      if (exportFormat == 2) {
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?> <UVCContacts>");
      } else if (writeHeader)
      {
        // Each column object gives its toString text as a quoted, comma-separated header cell; the
        // same text picks the value for each row below.
        for (i = 0; i < columns.length; i++)
        {
          if (i != 0) {
            builder.append(',');
          }
          builder.append(CSVParser.quote(columns[i].toString()));
        }
        // Custom-field headers come from the templates of the first contact's owner, so contacts
        // must not be empty here; every later row compares its own user with this one.
        if (includeCustomFields)
        {
          customFieldsUser = contacts[0].getUserCode();
          customFields = ContactUtils.getCustomFields(app.getUserPreferenceData()
            .getModuleCustomFieldsTemplates(0, customFieldsUser), false);
          if ((customFields != null) && (customFields.size() > 0)) {
            for (CustomField field : customFields)
            {
              builder.append(',');
              builder.append(CSVParser.quote(field.name));
            }
          }
        }
        // CSV lines end with CR LF, both the header and every row.
        builder.append("\r\n");
        writer.write(builder.toString());
        writer.flush();
      }
    }
    catch (Throwable e)
    {
      // A failure while opening the file or writing the header ends the export with false; writer
      // may still be null here, and any error from closing it is ignored.
      UVCLogger.logException(e, "Export: ", true);
      try
      {
        writer.close();
      }
      catch (Throwable e2) {}
      return false;
    }
    // Loads full records for the selected codes, passed as one comma-separated list; the current
    // user's code fills both user arguments.
    ResultSetInterface resultSet = new ContactQuery(ContactQuery.MODE_LIST, gpi.getUserIDCode(), gpi.getUserIDCode(), joinContactCodes(contacts), -1, 1, false, false, app).execute();
    // With a null result set no rows are written, but the writer is still closed, the XML root
    // still closed, and the completion dialog still shown.
    if (resultSet != null)
    {
      // Aliases to the loader's contact and three address records are taken once before the loop
      // and read after each populate call.
      ContactRecordLoader loader = new ContactRecordLoader(app);
      Contact contact = loader.contact;
      AddressRecord otherAddress = loader.otherAddress;
      AddressRecord homeAddress = loader.homeAddress;
      AddressRecord businessAddress = loader.businessAddress;
      // One date format, built from AddressFormat's date pattern 3, serves the Birthday column of
      // every row.
      DateFormat dateFormat = new SimpleDateFormat(
        AddressFormat.getDatePattern(3));
      
      // The mailing-address parts are chosen again for each row from whichever address the contact
      // marks as its mailing address.
      String mailStreet = null;
      String mailCity = null;
      String mailState = null;
      String mailCountry = null;
      String mailPostalCode = null;
      while (resultSet.moveNext()) {
        // Rows the loader cannot populate are skipped silently and do not mark the export failed.
        if (loader.populate(resultSet, 0)) {
          try
          {
            builder.delete(0, builder.length());
            // Extensions are made trimmed and non-null so the length checks in the phone columns
            // and in buildContactXml need no null test; this changes the loaded record itself.
            if (businessAddress.phoneExtension == null) {
              businessAddress.phoneExtension = "";
            } else {
              businessAddress.phoneExtension = businessAddress.phoneExtension.trim();
            }
            if (businessAddress.phone2Extension == null) {
              businessAddress.phone2Extension = "";
            } else {
              businessAddress.phone2Extension = businessAddress.phone2Extension.trim();
            }
            // A mailingAddressType of 1 selects home, 2 business and 3 other; any other value
            // leaves every Mailing column empty for this contact.
            switch (contact.mailingAddressType)
            {
            case 1: 
              mailStreet = homeAddress.street;
              mailCity = homeAddress.city;
              mailState = homeAddress.getProvince();
              mailCountry = homeAddress.country;
              mailPostalCode = homeAddress.postalCode;
              break;
            case 2: 
              mailStreet = businessAddress.street;
              mailCity = businessAddress.city;
              mailState = businessAddress.getProvince();
              mailCountry = businessAddress.country;
              mailPostalCode = businessAddress.postalCode;
              break;
            case 3: 
              mailStreet = otherAddress.street;
              mailCity = otherAddress.city;
              mailState = otherAddress.getProvince();
              mailCountry = otherAddress.country;
              mailPostalCode = otherAddress.postalCode;
              break;
            default: 
              mailStreet = null;
              mailCity = null;
              mailState = null;
              mailCountry = null;
              mailPostalCode = null;
            }
            // A CSV row matches each requested column name against the known names, several of
            // which accept a second spelling. The match is exact and case-sensitive, and a name
            // that is not recognised gives an empty cell.
            if (exportFormat == 1)
            {
              for (i = 0; i < columns.length; i++)
              {
                String column = columns[i].toString();
                String s = null;
                if (column.equals("ClientID")) {
                  s = Integer.toString(contact.contactId);
                } else if (column.equals("Title"))
                {
                  s = "";
                  // Only indexes 0 to 7 are looked up in TitleText; a negative index, which the
                  // imports set when no title matches, gives an empty title.
                  if ((contact.titleIndex >= 0) && (contact.titleIndex < 8)) {
                    s = AddressFormat.getStringArray("TitleText")[contact.titleIndex];
                  }
                }
                else if (column.equals("First Name"))
                {
                  s = contact.firstName;
                }
                else if (column.equals("Last Name"))
                {
                  s = contact.lastName;
                }
                else if (column.equals("Middle Name"))
                {
                  s = contact.middleName;
                }
                else if (column.equals("Nick Name"))
                {
                  s = contact.nickName;
                }
                else if (column.equals("Display Name"))
                {
                  s = contact.displayName;
                }
                else if ((column.equals("Company")) || (column.equals("Organization")))
                {
                  s = contact.company;
                }
                else if (column.equals("Job Title"))
                {
                  s = contact.occupation;
                }
                else if (column.startsWith("Birth"))
                {
                  // All Birth columns share this prefix test; with no birth date, or with a Birth
                  // name not listed below, the cell stays empty.
                  if (contact.birthDate != null)
                  {
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTime(contact.birthDate);
                    if (column.equals("Birthday")) {
                      s = dateFormat.format(contact.birthDate);
                    } else if (column.equals("Birth Year")) {
                      s = Integer.toString(calendar.get(Calendar.YEAR));
                    } else if (column.equals("Birth Month")) {
                      // Calendar counts months from 0, so a March birthday gives MONTH 2 and is
                      // written as 3.
                      s = Integer.toString(calendar.get(Calendar.MONTH) + 1);
                    } else if (column.equals("Birth Day")) {
                      s = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
                    }
                  }
                }
                else if (column.equals("Home Phone"))
                {
                  // A phone template of 0 means use the export's defaultCountry. Any other
                  // template is stored one above the country index, so template 3 formats with
                  // index 2.
                  s = PhoneFormatter.format(homeAddress.phone, 
                    homeAddress.phoneTemplate == 0 ? defaultCountry : homeAddress.phoneTemplate - 1);
                }
                else if ((column.equals("Business Phone")) || (column.equals("Work Phone")))
                {
                  s = PhoneFormatter.format(businessAddress.phone, 
                    businessAddress.phoneTemplate == 0 ? defaultCountry : businessAddress.phoneTemplate - 1);
                  // A non-empty extension is added after a space, the localised Ext label and
                  // another space, so extension 214 ends the cell with that label followed by 214.
                  if (businessAddress.phoneExtension.length() > 0) {
                    s = s + ' ' + LocaleUtils.getString("Resources/LocaleInfo", "Ext") + 
                      ' ' + businessAddress.phoneExtension;
                  }
                }
                else if ((column.equals("Business Phone 2")) || (column.equals("Work Phone 2")))
                {
                  // The second business phone is formatted with the template of the first business
                  // phone.
                  s = PhoneFormatter.format(businessAddress.phone2, 
                    businessAddress.phoneTemplate == 0 ? defaultCountry : businessAddress.phoneTemplate - 1);
                  if (businessAddress.phone2Extension.length() > 0) {
                    s = s + ' ' + LocaleUtils.getString("Resources/LocaleInfo", "Ext") + 
                      ' ' + businessAddress.phone2Extension;
                  }
                }
                else if ((column.equals("Mobile Phone")) || (column.equals("Mobile Number")))
                {
                  s = PhoneFormatter.format(otherAddress.phone, 
                    otherAddress.phoneTemplate == 0 ? defaultCountry : otherAddress.phoneTemplate - 1);
                }
                else if ((column.equals("Pager")) || (column.equals("Pager Number")))
                {
                  // Pager numbers are kept in the other address's fax slot and mobile numbers in
                  // its phone slot; the vCard and CSV imports map them the same way.
                  s = otherAddress.fax;
                }
                else if (column.equals("Home Fax"))
                {
                  s = homeAddress.fax;
                }
                else if ((column.equals("Business Fax")) || (column.equals("Fax Number")))
                {
                  s = businessAddress.fax;
                }
                else if (column.equals("Mailing Address"))
                {
                  s = mailStreet;
                }
                else if (column.equals("Mailing City"))
                {
                  s = mailCity;
                }
                else if (column.equals("Mailing State"))
                {
                  s = mailState;
                }
                else if (column.equals("Mailing Country"))
                {
                  s = mailCountry;
                }
                else if (column.equals("Mailing Postal Code"))
                {
                  s = mailPostalCode;
                }
                else if ((column.equals("Home Street")) || (column.equals("Home Address")))
                {
                  s = homeAddress.street;
                }
                else if (column.equals("Home City"))
                {
                  s = homeAddress.city;
                }
                else if (column.equals("Home State"))
                {
                  s = homeAddress.getProvince();
                }
                else if (column.equals("Home Country"))
                {
                  s = homeAddress.country;
                }
                else if ((column.equals("Home Postal Code")) || (column.equals("Home ZipCode")))
                {
                  s = homeAddress.postalCode;
                }
                else if ((column.equals("Business Street")) || (column.equals("Work Address")))
                {
                  s = businessAddress.street;
                }
                else if ((column.equals("Business City")) || (column.equals("Work City")))
                {
                  s = businessAddress.city;
                }
                else if ((column.equals("Business State")) || (column.equals("Work State")))
                {
                  s = businessAddress.getProvince();
                }
                else if ((column.equals("Business Country")) || (column.equals("Work Country")))
                {
                  s = businessAddress.country;
                }
                else if ((column.equals("Business Postal Code")) || (column.equals("Work ZipCode")))
                {
                  s = businessAddress.postalCode;
                }
                else if (column.equals("Other Street"))
                {
                  s = otherAddress.street;
                }
                else if (column.equals("Other City"))
                {
                  s = otherAddress.city;
                }
                else if (column.equals("Other State"))
                {
                  s = otherAddress.getProvince();
                }
                else if (column.equals("Other Country"))
                {
                  s = otherAddress.country;
                }
                else if (column.equals("Other Postal Code"))
                {
                  s = otherAddress.postalCode;
                }
                else if ((column.equals("Business URL")) || (column.equals("Web Page 1")))
                {
                  s = businessAddress.url;
                }
                else if ((column.equals("Personal URL")) || (column.equals("Web Page 2")))
                {
                  s = otherAddress.url;
                }
                else if ((column.equals("Personal Email")) || (column.equals("Primary Email")))
                {
                  // Each email column prefers the address's first email and uses the second only
                  // when the first is blank; if both are blank the cell stays empty.
                  if (!AddressRecord.isBlank(otherAddress.email)) {
                    s = otherAddress.email;
                  } else if (!AddressRecord.isBlank(otherAddress.email2)) {
                    s = otherAddress.email2;
                  }
                }
                else if ((column.equals("Business Email")) || (column.equals("Secondary Email")))
                {
                  if (!AddressRecord.isBlank(businessAddress.email)) {
                    s = businessAddress.email;
                  } else if (!AddressRecord.isBlank(businessAddress.email2)) {
                    s = businessAddress.email2;
                  }
                }
                else if (column.equals("Home Email"))
                {
                  if (!AddressRecord.isBlank(homeAddress.email)) {
                    s = homeAddress.email;
                  } else if (!AddressRecord.isBlank(homeAddress.email2)) {
                    s = homeAddress.email2;
                  }
                }
                else if (column.equals("Categories"))
                {
                  // Categories and notes are written as stored, so notes keep their stored form
                  // here, while the vCard export converts them to plain text.
                  s = contact.categoryLinks;
                }
                else if (column.equals("Notes"))
                {
                  s = contact.notes;
                }
                // The comma is added even when s is null, so each row has one cell per column,
                // empty where there is no value.
                if (i != 0) {
                  builder.append(',');
                }
                if (s != null) {
                  builder.append(CSVParser.quote(s));
                }
              }
              // Custom cells are added only when the header listed custom fields and this contact
              // belongs to the same user; rows of other users get no extra cells.
              if ((customFields != null) && (customFields.size() > 0) && 
                (contact.customFieldValues != null) && (customFieldsUser == contact.userCode))
              {
                // applyCustomFields clears the shared field objects and then fills them from this
                // contact's stored XML, so no value is carried over from the previous row.
                applyCustomFields(contact.customFieldValues, customFields);
                for (CustomField field : customFields)
                {
                  // A null value still gets its comma, which keeps the custom cells in line with
                  // the header.
                  String value = field.getValue();
                  builder.append(',');
                  if (value != null) {
                    builder.append(CSVParser.quote(value));
                  }
                }
              }
            }
            else
            {
              // XML rows name their own elements, so templates are reloaded whenever the owning
              // user changes. customFieldsUser starts at 0, so the first contact triggers a load
              // unless its user code is 0.
              if ((includeCustomFields) && (customFieldsUser != contact.userCode))
              {
                customFieldsUser = contact.userCode;
                customFields = ContactUtils.getCustomFields(app.getUserPreferenceData()
                  .getModuleCustomFieldsTemplates(0, customFieldsUser), false);
              }
              // The element is added to the shared builder; the string that buildContactXml
              // returns is not used here.
              buildContactXml(builder, contact, homeAddress, 
                businessAddress, otherAddress, customFields);
            }
            builder.append("\r\n");
            writer.write(builder.toString());
            writer.flush();
          }
          catch (Throwable e)
          {
            // A failure in one row is logged and marks the export failed, but the loop goes on
            // with the next row.
            UVCLogger.logException(e, "doExportCSV_XML: " + e, false);
            failed = true;
          }
        }
      }
      resultSet.close();
    }
    try
    {
      // The root element is closed even after rows have failed; an exception here or on close also
      // marks the export failed.
      if (exportFormat == 2) {
        writer.write("</UVCContacts>");
      }
      writer.close();
    }
    catch (Throwable e)
    {
      UVCLogger.logException(e, "doExportCSV_XML: " + e, false);
      failed = true;
    }
    // This dialog appears on every path that gets this far, including when the query found no
    // rows.
    MessageDialogs.showMessage(frame, 
      LocaleUtils.getString(
      "Resources/MainPackage/LocaleInfo", failed ? "Export_failed..." : "Export_completed..."), 
      LocaleUtils.getString(
      "Resources/MainPackage/LocaleInfo", failed ? "Error" : "Info"), failed ? 0 : 1, false);
    return !failed;
  }
  
  /**
   * Turns the selected records into the comma-separated code list that ContactQuery accepts; for
   * example, codes 12, 40 and 7 give "12,40,7". Null or empty input gives null.
   */
  public static String joinContactCodes(ContactInfoData[] recordData)
  {
    if ((recordData == null) || (recordData.length == 0)) {
      return null;
    }
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < recordData.length; i++)
    {
      if (i > 0) {
        stringBuilder.append(',');
      }
      stringBuilder.append(recordData[i].getCode());
    }
    return stringBuilder.toString();
  }
  
  /**
   * Writes one vCard per selected contact, in the same steps as exportCsvOrXml: open the file with
   * an optional encoding and byte order mark, run the query, fill and write each record, then
   * close the file and show the result dialog. Only an IOException while opening the file returns
   * false without a dialog.
   */
  public boolean exportVCards(Frame frame, GlobalPoolInterface gpi, File file, ContactInfoData[] recordData, String encoding, AbstractApplication app)
  {
    try
    {
      if (encoding != null)
      {
        writer = new BufferedWriter(
          new OutputStreamWriter(new FileOutputStream(file), encoding));
        if (encoding.equals("UTF-8")) {
          writer.write(65279);
        }
      }
      else
      {
        writer = new BufferedWriter(
          new OutputStreamWriter(new FileOutputStream(file)));
      }
    }
    catch (IOException e)
    {
      UVCLogger.logException(e, "Export: ", true);
      return false;
    }
    // One VCard object is reused for every contact; fillVCard overwrites the properties it assigns
    // each time.
    ContactRecordLoader loader = new ContactRecordLoader(app);
    VCard vCard = new VCard();
    boolean failed = false;
    String alphaCodes = joinContactCodes(recordData);
    ResultSetInterface resultSet = new ContactQuery(ContactQuery.MODE_LIST, gpi.getUserIDCode(), gpi.getUserIDCode(), alphaCodes, -1, 1, false, false, app).execute();
    if (resultSet != null)
    {
      while (resultSet.moveNext()) {
        if (loader.populate(resultSet, 0)) {
          try
          {
            fillVCard(loader, vCard);
            writer.write(vCard.toVCard(true));
            writer.flush();
          }
          catch (Throwable e)
          {
            UVCLogger.logException(e, "doExport: " + e, false);
            failed = true;
          }
        }
      }
      resultSet.close();
    }
    try
    {
      // A failure on close is not logged here, but it still makes the result false.
      writer.close();
    }
    catch (Throwable e) { failed = true; }
    MessageDialogs.showMessage(frame, 
      LocaleUtils.getString(
      "Resources/MainPackage/LocaleInfo", failed ? "Export_failed..." : "Export_completed..."), 
      LocaleUtils.getString(
      "Resources/MainPackage/LocaleInfo", failed ? "Error" : "Info"), failed ? 0 : 1, false);
    return !failed;
  }
  
  /**
   * Returns the vCard text for one contact of the given user. The result is an empty string when
   * the query finds nothing, the row cannot be populated, or fillVCard throws; such errors are
   * only logged.
   */
  public static String buildVCard(AbstractApplication app, int userCode, int contactCode)
  {
    StringBuilder builder = new StringBuilder();
    ContactRecordLoader loader = new ContactRecordLoader(app);
    VCard vCard = new VCard();
    String alphaCode = Integer.toString(contactCode);
    ResultSetInterface resultSet = new ContactQuery(ContactQuery.MODE_LIST, userCode, userCode, alphaCode, -1, 1, false, false, app).execute();
    if (resultSet != null)
    {
      while (resultSet.moveNext()) {
        if (loader.populate(resultSet, 0)) {
          try
          {
            fillVCard(loader, vCard);
            builder.append(vCard.toVCard(true));
          }
          catch (Throwable e)
          {
            UVCLogger.logException(e, "doExport: " + e, false);
          }
        }
      }
      resultSet.close();
    }
    return builder.toString();
  }
  
  @SneakyThrows
  private static void fillVCard(ContactRecordLoader loader, VCard vCard)
  {
    RtfEditor editor = new RtfEditor();
    GregorianCalendar calendar = new GregorianCalendar();
    Contact contact = loader.contact;
    AddressRecord otherAddress = loader.otherAddress;
    AddressRecord homeAddress = loader.homeAddress;
    AddressRecord businessAddress = loader.businessAddress;
    // The same extension clean-up as in exportCsvOrXml; it is needed because buildVCard reaches
    // this method without going through that loop.
    if (businessAddress.phoneExtension == null) {
      businessAddress.phoneExtension = "";
    } else {
      businessAddress.phoneExtension = businessAddress.phoneExtension.trim();
    }
    if (businessAddress.phone2Extension == null) {
      businessAddress.phone2Extension = "";
    } else {
      businessAddress.phone2Extension = businessAddress.phone2Extension.trim();
    }
    vCard.setName(contact.firstName, contact.lastName, contact.middleName, contact.titleIndex);
    vCard.title = contact.occupation;
    vCard.organization = contact.company;
    // Birthday and note are cleared first because the VCard object is reused from the previous
    // contact.
    vCard.birthday = null;
    if (contact.birthDate != null)
    {
      calendar.setTime(contact.birthDate);
      vCard.birthday = StringUtils.formatDate(calendar);
    }
    vCard.note = null;
    if ((contact.notes != null) && (contact.notes.length() > 0))
    {
      // notes are stored as RTF; the vCard gets the plain text
      editor.setRtfText(contact.notes);
      vCard.note = editor.getDocument().getText(0, editor.getDocument().getLength());
    }
    // Mobile and pager come from the other address's phone and fax, the same slots the CSV columns
    // use.
    vCard.cellPhone = otherAddress.phone;
    vCard.pagerPhone = otherAddress.fax;
    vCard.homePhone = homeAddress.phone;
    vCard.homePhone2 = homeAddress.phone2;
    vCard.workPhone = businessAddress.phone;
    if (businessAddress.phoneExtension.length() > 0) {
      vCard.workPhone = (vCard.workPhone + ' ' + LocaleUtils.getString("Resources/LocaleInfo", "Ext") + ' ' + businessAddress.phoneExtension);
    }
    vCard.workPhone2 = businessAddress.phone2;
    if (businessAddress.phone2Extension.length() > 0) {
      vCard.workPhone2 = (vCard.workPhone2 + ' ' + LocaleUtils.getString("Resources/LocaleInfo", "Ext") + ' ' + businessAddress.phone2Extension);
    }
    vCard.homeFax = homeAddress.fax;
    vCard.workFax = businessAddress.fax;
    // All three emails are cleared before the blank checks, so a contact with no email address
    // gets none in the card.
    vCard.workEmail = vCard.homeEmail = vCard.email = null;
    if (!AddressRecord.isBlank(businessAddress.email)) {
      vCard.workEmail = businessAddress.email;
    } else if (!AddressRecord.isBlank(businessAddress.email2)) {
      vCard.workEmail = businessAddress.email2;
    }
    if (!AddressRecord.isBlank(homeAddress.email)) {
      vCard.homeEmail = homeAddress.email;
    } else if (!AddressRecord.isBlank(homeAddress.email2)) {
      vCard.homeEmail = homeAddress.email2;
    }
    if (!AddressRecord.isBlank(otherAddress.email)) {
      vCard.email = otherAddress.email;
    } else if (!AddressRecord.isBlank(otherAddress.email2)) {
      vCard.email = otherAddress.email2;
    }
    vCard.workUrl = businessAddress.url;
    vCard.prefUrl = otherAddress.url;
    // These slot numbers pair with the getAddress calls in applyVCardToContact: 1 is home, 2
    // business and 0 other.
    vCard.setAddress(1, homeAddress);
    vCard.setAddress(2, businessAddress);
    vCard.setAddress(0, otherAddress);
  }
  
  /**
   * Reads the next vCard from reader into the loader's records and returns true, or returns false
   * once the input holds no further complete card. Fields the card lacks end up null, except that
   * first name, last name and the three emails become empty strings. Notes are cut to the user's
   * note size limit.
   */
  public boolean applyVCardToContact(ContactRecordLoader loader, AbstractApplication app)
  {
    VCard vCard = new VCard();
    String str = readVCardRecord(reader);
    if (str == null) {
      return false;
    }
    vCard.parse(str);
    Contact contact = loader.contact;
    AddressRecord otherAddress = loader.otherAddress;
    AddressRecord homeAddress = loader.homeAddress;
    AddressRecord businessAddress = loader.businessAddress;
    contact.middleName = null;
    // Middle name and title index are reset before extractName, so nothing left from earlier use
    // of the loader survives when the card has no value for them.
    contact.titleIndex = -1;
    vCard.extractName(contact);
    contact.displayName = vCard.formattedName;
    contact.company = vCard.organization;
    contact.occupation = vCard.title;
    if (vCard.birthday != null) {
      contact.birthDate = StringUtils.parseDate(vCard.birthday, null);
    } else {
      contact.birthDate = null;
    }
    contact.notes = vCard.note;
    // With a limit of 2000 characters, for example, a 2500-character note keeps only its first
    // 2000.
    if ((contact.notes != null) && (contact.notes.length() > app.getUserPreferenceData().getNoteSizeLimit(0))) {
      contact.notes = contact.notes.substring(0, app.getUserPreferenceData().getNoteSizeLimit(0));
    }
    // Phone and fax numbers are stored after VCard.stripPunctuation; emails and URLs are kept as
    // given.
    otherAddress.phone = VCard.stripPunctuation(vCard.cellPhone);
    otherAddress.fax = VCard.stripPunctuation(vCard.pagerPhone);
    
    homeAddress.phone = VCard.stripPunctuation(vCard.homePhone);
    homeAddress.phone2 = VCard.stripPunctuation(vCard.homePhone2);
    businessAddress.phone = VCard.stripPunctuation(vCard.workPhone);
    businessAddress.phone2 = VCard.stripPunctuation(vCard.workPhone2);
    
    homeAddress.fax = VCard.stripPunctuation(vCard.homeFax);
    businessAddress.fax = VCard.stripPunctuation(vCard.workFax);
    
    homeAddress.email = vCard.homeEmail;
    businessAddress.email = vCard.workEmail;
    otherAddress.email = vCard.email;
    businessAddress.url = vCard.workUrl;
    otherAddress.url = vCard.prefUrl;
    vCard.getAddress(1, homeAddress);
    vCard.getAddress(2, businessAddress);
    vCard.getAddress(0, otherAddress);
    // On success names and emails are never left null; other fields may be.
    if (contact.firstName == null) {
      contact.firstName = "";
    }
    if (contact.lastName == null) {
      contact.lastName = "";
    }
    if (otherAddress.email == null) {
      otherAddress.email = "";
    }
    if (homeAddress.email == null) {
      homeAddress.email = "";
    }
    if (businessAddress.email == null) {
      businessAddress.email = "";
    }
    return true;
  }
  
  /**
   * Reads the next CSV record from reader and maps its columns, by header name, onto the loader's
   * contact and addresses; it returns false at the end of input. Many fields accept several header
   * spellings through getFirstValue, which tries them in the order given. A bad birth date is
   * reported through errors, when errors is not null, and leaves the date null; it does not fail
   * the record.
   */
  public boolean mapCsvRecord(ContactRecordLoader loader, CSVParser parser, DateFormat dateFormat, ArrayList errors, AbstractApplication app)
  {
    Contact contact = loader.contact;
    AddressRecord otherAddress = loader.otherAddress;
    AddressRecord homeAddress = loader.homeAddress;
    AddressRecord businessAddress = loader.businessAddress;
    if (parser.readRecord(reader) == null) {
      return false;
    }
    contact.titleIndex = -1;
    
    String title = parser.getValue("Title");
    if (title != null)
    {
      String[] titles = AddressFormat.getStringArray("TitleText");
      // A trailing period is dropped before the case-insensitive match, so "Mr." and "mr" both
      // match an entry spelled Mr. With no match the index stays -1.
      if (title.endsWith(".")) {
        title = title.substring(0, title.length() - 1);
      }
      for (int k = 0; k < titles.length; k++) {
        if (titles[k].equalsIgnoreCase(title))
        {
          contact.titleIndex = k;
          break;
        }
      }
    }
    contact.firstName = parser.getValue("First Name");
    contact.middleName = parser.getValue("Middle Name");
    contact.lastName = parser.getValue("Last Name");
    contact.displayName = parser.getFirstValue("Display Name", "Full Name", null);
    contact.nickName = parser.getValue("Nick Name");
    
    contact.occupation = parser.getValue("Job Title");
    contact.company = parser.getFirstValue("Company", "Organization", null);
    // When there is no display name, one is built from the first name: "Ann" and "Lee" give "Ann
    // Lee", or just "Ann" when the last name column is absent.
    if (((contact.displayName == null) || (contact.displayName.isEmpty())) && (contact.firstName != null) && (contact.firstName.length() > 0)) {
      contact.displayName = contact.lastName == null ? contact.firstName : (contact.firstName + ' ' + contact.lastName);
    }
    businessAddress.street = parser.getFirstValue("Business Street", "Work Address", "Business Address");
    if (businessAddress.street == null)
    {
      businessAddress.street = parser.getValue("Address 2: Street 1");
      String street2 = parser.getValue("Address 2: Street 2");
      if ((businessAddress.street != null) && (street2 != null) && (street2.length() > 0)) {
        businessAddress.street = (businessAddress.street + '\r' + street2);
      }
    }
    // setAddressFields runs after street is set because it may add a long city, an unmatched
    // state, a long postal code or an unknown country to that street.
    setAddressFields(businessAddress, parser.getFirstValue("Business City", "Work City", "Address 2: City"), 
      parser.getFirstValue("Business State", "Work State", "Address 2: State/Province"), parser.getFirstValue("Business Postal Code", "Work ZipCode", "Address 2: ZIP/Postal Code"), parser.getFirstValue("Business Country", "Work Country", "Address 2: Country/Region"));
    
    // Home also accepts the plain Address, City, State and Country headers, and falls back to the
    // Address 1 columns.
    homeAddress.street = parser.getFirstValue("Home Street", "Home Address", "Address");
    if (homeAddress.street == null)
    {
      homeAddress.street = parser.getValue("Address 1: Street 1");
      String street2 = parser.getValue("Address 1: Street 2");
      if ((homeAddress.street != null) && (street2 != null) && (street2.length() > 0)) {
        homeAddress.street = (homeAddress.street + '\r' + street2);
      }
    }
    setAddressFields(homeAddress, parser.getFirstValue("Home City", "City", "Address 1: City"), 
      parser.getFirstValue("Home State", "State", "Address 1: State/Province"), parser.getFirstValue("Home Postal Code", "Home ZipCode", "Address 1: ZIP/Postal Code"), parser.getFirstValue("Home Country", "Country", "Address 1: Country/Region"));
    
    otherAddress.street = parser.getFirstValue("Other Street", null, null);
    setAddressFields(otherAddress, parser.getFirstValue("Other City", null, null), 
      parser.getFirstValue("Other State", null, null), parser.getFirstValue("Other Postal Code", null, null), 
      parser.getFirstValue("Other Country", null, null));
    
    otherAddress.phone = VCard.stripPunctuation(parser.getFirstValue("Mobile Phone", "Mobile Number", null));
    otherAddress.fax = VCard.stripPunctuation(parser.getFirstValue("Pager", "Pager Number", null));
    
    // The other address holds the primary email, with the bare E-mail header as the last choice.
    otherAddress.email = parser.getFirstValue("E-mail Address", "Primary Email", "Personal Email");
    if (otherAddress.email == null) {
      otherAddress.email = parser.getValue("E-mail");
    }
    otherAddress.url = parser.getFirstValue("Web Page", "Web Page 1", "Personal URL");
    
    homeAddress.phone = VCard.stripPunctuation(parser.getValue("Home Phone"));
    homeAddress.phone2 = VCard.stripPunctuation(parser.getValue("Home Phone 2"));
    homeAddress.fax = VCard.stripPunctuation(parser.getValue("Home Fax"));
    
    businessAddress.phone = VCard.stripPunctuation(parser.getFirstValue("Business Phone", "Work Phone", null));
    businessAddress.phone2 = VCard.stripPunctuation(parser.getFirstValue("Business Phone 2", "Work Phone 2", null));
    businessAddress.fax = VCard.stripPunctuation(parser.getFirstValue("Business Fax", "Fax Number", "Fax"));
    
    // birthDate is cleared first, so a failed parse below leaves it null.
    contact.birthDate = null;
    try
    {
      String birthday = parser.getFirstValue("Birthday", null, null);
      if ((birthday != null) && (birthday.length() > 0))
      {
        // A single Birthday column is parsed with the caller's date format; a date that parses but
        // fails DateUtils.isInRange is discarded and reported.
        contact.birthDate = dateFormat.parse(birthday);
        Calendar calendar = new GregorianCalendar(1970, 
          1, 1);
        calendar.setTime(contact.birthDate);
        if (!DateUtils.isInRange(calendar))
        {
          contact.birthDate = null;
          throw new Exception("Date out of range");
        }
      }
      else
      {
        // Otherwise separate day, month and year columns are used, each parsed with -1 as the
        // fallback. All three must be present, and a month of 3 becomes Calendar month 2.
        int day = NumberUtils.parseInt(parser.getFirstValue(
          "Birth Day", null, null), -1);
        int month = NumberUtils.parseInt(parser.getFirstValue(
          "Birth Month", null, null), -1);
        int year = NumberUtils.parseInt(parser.getFirstValue(
          "Birth Year", null, null), -1);
        if ((day != -1) && (month != -1) && (year != -1))
        {
          GregorianCalendar calendar = new GregorianCalendar(
            year, month - 1, day);
          if (!DateUtils.isInRange(calendar)) {
            throw new Exception("Date out of range");
          }
          contact.birthDate = calendar.getTime();
        }
      }
    }
    catch (Throwable e)
    {
      // Each invalid date adds one localised message naming the contact; the record is still
      // returned with the rest of its values.
      if (errors != null) {
        errors.add(LocaleUtils.getString(
          "Resources/Contact/LocaleInfo", "Invalid_date_of_birth_for:") + 
          ' ' + contact.firstName + ' ' + contact.lastName);
      }
    }
    contact.categoryLinks = parser.getFirstValue("Categories", null, null);
    
    homeAddress.email = parser.getFirstValue("Home Email", "Home E-mail Address", "E-mail Address 3");
    businessAddress.email = parser.getFirstValue("Business Email", "Secondary Email", "E-mail Address 2");
    if (businessAddress.email == null) {
      businessAddress.email = parser.getFirstValue("E-mail 2 Address", "Business E-mail Address", null);
    }
    businessAddress.url = parser.getFirstValue("Business URL", "Web Page 2", "Web Site");
    
    // Notes start empty, then receive the E-mail 3 Address value and a newline, if present,
    // followed by the Notes or Description text.
    contact.notes = "";
    String email3 = parser.getFirstValue("E-mail 3 Address", null, null);
    if ((email3 != null) && (email3.length() > 0)) {
      contact.notes = (contact.notes + email3 + '\n');
    }
    otherAddress.notes = parser.getValue("Family Notes");
    
    String notes = parser.getFirstValue("Notes", "Description", null);
    if ((notes != null) && (notes.length() > 0)) {
      contact.notes = (contact.notes + notes);
    }
    // The notes are cut with the same note size limit that the vCard import uses.
    if (contact.notes.length() > app.getUserPreferenceData().getNoteSizeLimit(0)) {
      contact.notes = contact.notes.substring(0, app.getUserPreferenceData().getNoteSizeLimit(0));
    }
    // A Private value of True, in any letter case, sets access type 1; anything else, including a
    // missing column, gives 0.
    contact.accessType = 0;
    if ("True".equalsIgnoreCase(parser.getFirstValue("Private", null, null))) {
      contact.accessType = 1;
    }
    if (contact.firstName == null) {
      contact.firstName = "";
    }
    if (contact.lastName == null) {
      contact.lastName = "";
    }
    return true;
  }
  
  /**
   * Opens file for import, stores a buffered reader in reader and returns the stream under it, or
   * logs any failure and returns null. For files with more than 5 bytes available, the first bytes
   * choose the charset: a UTF-16 byte order mark or a zero first byte selects UTF-16, the UTF-8
   * mark selects UTF-8, and anything else keeps the platform default.
   */
  public FileInputStream openInputStream(File file)
  {
    try
    {
      FileInputStream stream = new FileInputStream(file);
      reader = new BufferedReader(new InputStreamReader(stream), 
        1024);
      if (stream.available() > 5)
      {
        // look for a byte order mark and reopen with the matching charset
        reader.mark(5);
        // A separate stream reads the first three bytes, so the reader's own stream is not moved.
        FileInputStream head = new FileInputStream(file);
        int first = head.read();
        int second = head.read();
        int third = head.read();
        head.close();
        if ((first == 0) || ((first == 254) && (second == 255)) || (
          (first == 255) && (second == 254)))
        {
          reader.close();
          stream = new FileInputStream(file);
          // Java's UTF-16 decoder uses the mark, when present, to choose the byte order.
          reader = new BufferedReader(new InputStreamReader(
            stream, "UTF-16"), 1024);
        }
        else if ((first == 239) && (second == 187) && (third == 191))
        {
          reader.close();
          stream = new FileInputStream(file);
          reader = new BufferedReader(new InputStreamReader(
            stream, "UTF-8"), 1024);
          // After UTF-8 decoding the mark is the single character U+FEFF, which skip(1) drops so
          // that the first line starts at real data.
          reader.skip(1);
        }
        else
        {
          // Nothing has been read from the default reader yet, so the reset returns it to the
          // start of the file.
          reader.reset();
        }
      }
      // The returned stream is the one the current reader wraps, which changes when the file is
      // reopened.
      return stream;
    }
    catch (Throwable e)
    {
      UVCLogger.logException(e, "setupInputStream: ", true);
    }
    return null;
  }
  
  /**
   * Closes the import reader and ignores any error, including the case where reader was never
   * opened.
   */
  public void closeReader()
  {
    try
    {
      reader.close();
    }
    catch (Throwable e) {}
  }
  
  /**
   * Starts importing files in the background. For CSV input the user first confirms the expected
   * headers and can cancel. The dialog then switches to running mode with the total byte count,
   * and a ContactImportTask does the work on the application's thread pool. The file type is
   * decided by the first file's extension alone, and an empty array is treated as not CSV.
   */
  public void importFiles(GlobalPoolInterface gpi, int accountNumber, File[] files, ContactImportDialog dialog, String dateFormatPattern, boolean checkDuplicates, AbstractApplication app, RefreshScreenInterface refreshScreenInterface)
  {
    boolean isCsv = false;
    if (files.length > 0) {
      isCsv = files[0].getName().toLowerCase().endsWith(".csv");
    }
    if ((isCsv) && 
      (JOptionPane.showConfirmDialog(dialog, 
      LocaleUtils.getString("Resources/Contact/LocaleInfo", 
      "This_import_assumes_the_following_headers_are_defined_in_the_file..."), 
      LocaleUtils.getString(
      "Resources/MainPackage/LocaleInfo", "Info"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)) {
      return;
    }
    // Each file length is cast to int before it is added; for example, files of 1500 and 2500
    // bytes give 4000, which is passed to setImportRunning.
    int totalFileSize = 0;
    // The task receives its own copy of the array, so later changes to the caller's array do not
    // reach it.
    File[] filesCopy = new File[files.length];
    for (int k = 0; k < files.length; k++)
    {
      filesCopy[k] = files[k];
      totalFileSize += (int)filesCopy[k].length();
    }
    dialog.setImportRunning(true, totalFileSize);
    ContactImportTask importTask = new ContactImportTask(this, app, dateFormatPattern, filesCopy, dialog, gpi, accountNumber, checkDuplicates, refreshScreenInterface);
    app.getThreadPool().invokeInBackground(importTask);
  }
  
  /**
   * Fills one address from free-text CSV values. A country longer than three characters becomes
   * CAN for Canada or USA for text starting with united states, and is otherwise kept aside; a
   * shorter country is upper-cased as a code. A city over 50 characters, a postal code over 20, a
   * state not found for CAN or USA, and finally the kept-aside country are each added to the
   * street on a new line.
   */
  static void setAddressFields(AddressRecord address, String city, String state, String postalCode, String country)
  {
    // Country, city, province name and code, and postal code are reset on every call, so values
    // from an earlier record never survive; street is only ever added to.
    address.country = null;
    String unknownCountry = null;
    if (country != null) {
      if (country.length() > 3)
      {
        if (country.equalsIgnoreCase("CANADA")) {
          address.country = "CAN";
        } else if (country.toLowerCase().startsWith("united states")) {
          address.country = "USA";
        } else {
          unknownCountry = country;
        }
      }
      else {
        // Short values are taken as codes, so "us" becomes "US"; only the exact codes CAN and USA
        // turn on the province lookup below.
        address.country = country.toUpperCase();
      }
    }
    address.city = null;
    if (city != null) {
      if (city.length() > 50)
      {
        // A long city is added to the street after a newline, or becomes the whole street when
        // street is null.
        address.street = (address.street == null ? "" : address.street + '\n') + city;
      }
      else
      {
        address.city = city;
      }
    }
    address.provinceName = null;
    address.provinceCode = null;
    if (state != null) {
      // States are turned into codes only for CAN and USA; for any other country, or none, the
      // text is kept as a province name.
      if ((address.country != null) && ((address.country.equals("CAN")) || (address.country.equals("USA"))))
      {
        if (state.length() > 2)
        {
          String[] provinces = AddressFormat.getStringArray("ProvinceText");
          for (String province : provinces) {
            // Each ProvinceText entry is read as a two-character code at positions 0 and 1 and a
            // name from position 3 on; the state is compared with that name, ignoring case, and
            // the code is stored on a match.
            if (province.substring(3)
              .equalsIgnoreCase(state))
            {
              address.provinceCode = province.substring(0, 2);
              break;
            }
          }
          if (address.provinceCode == null) {
            address.street = (address.street == null ? "" : address.street + '\n') + state;
          }
        }
        else
        {
          // A state of one or two characters is taken as a code, so "on" becomes "ON".
          address.provinceCode = state.toUpperCase();
        }
      }
      else {
        address.provinceName = state;
      }
    }
    address.postalCode = null;
    if (postalCode != null) {
      if (postalCode.length() > 20)
      {
        address.street = (address.street == null ? "" : address.street + '\n') + postalCode;
      }
      else
      {
        address.postalCode = postalCode.toUpperCase();
      }
    }
    // The unmatched country is added last, after any city, state or postal lines; for example, a
    // street Main St with country Atlantis gives the two lines Main St and Atlantis.
    if (unknownCountry != null) {
      address.street = (address.street == null ? "" : address.street + '\n') + unknownCountry;
    }
  }
  
  /**
   * Collects lines up to and including the first one that contains END:VCARD, adds a newline after
   * each, and returns them as one record. If the input ends first it returns null, so the lines of
   * an unfinished card are dropped.
   */
  private static String readVCardRecord(BufferedReader bufferedReader)
  {
    StringBuilder builder = new StringBuilder();
    for (;;)
    {
      String str = NetworkUtils.readLine(bufferedReader, 100000);
      if (str == null) {
        return null;
      }
      builder.append(str).append('\n');
      if (str.contains("END:VCARD")) {
        return builder.toString();
      }
    }
  }
  
  /**
   * Loads one contact's stored custom-field XML into the shared field list: every value is first
   * set to empty, then the values found under the UVCFields1.0 element are filled in. With null
   * xml or an empty list nothing changes.
   */
  private void applyCustomFields(String xml, ArrayList<CustomField> customFieldRef)
  {
    if ((customFieldRef != null) && (customFieldRef.size() > 0))
    {
      Iterator<CustomField> iterator;
      CustomField field;
      if (xml != null)
      {
        // The reset matters because the same CustomField objects serve every contact of an export.
        iterator = customFieldRef.iterator();
        while (iterator.hasNext())
        {
          field = iterator.next();
          field.setValue("");
        }
        Element parentNode = ContactUtils.findElement(ContactUtils.parseXml(xml),
                "UVCFields1.0");
        if (parentNode != null)
        {
          ContactUtils.applyCustomFieldValues(customFieldRef, parentNode);
        }
      }
    }
  }
  
  /**
   * Appends one contact element to stringBuilder and returns the builder's whole content, not just
   * the new element. Elements with null values are left out, and empty ones are written as
   * self-closing tags. Province, postal code and country must be non-null for their trim calls,
   * and both phone extensions must already be non-null, as the export loop ensures.
   */
  public String buildContactXml(StringBuilder stringBuilder, Contact contact, AddressRecord homeAddress, AddressRecord businessAddress, AddressRecord otherAddress, ArrayList<CustomField> customFieldRef)
  {
    stringBuilder.append("<contact>");
    
    appendXmlElement(stringBuilder, "Body", contact.notes);
    // The same 0 to 7 guard as the CSV Title column; an index outside that range leaves the
    // element out.
    if ((contact.titleIndex >= 0) && (contact.titleIndex < 8)) {
      appendXmlElement(stringBuilder, "Title", 
        AddressFormat.getStringArray("TitleText")[contact.titleIndex]);
    }
    appendXmlElement(stringBuilder, "FirstName", contact.firstName);
    appendXmlElement(stringBuilder, "MiddleName", contact.middleName);
    appendXmlElement(stringBuilder, "LastName", contact.lastName);
    appendXmlElement(stringBuilder, "FileAs", contact.displayName);
    appendXmlElement(stringBuilder, "NickName", contact.nickName);
    if (contact.birthDate != null)
    {
      Calendar calendar = new GregorianCalendar(1970, 1, 1);
      calendar.setTime(contact.birthDate);
      // Birthday is formatted with StringUtils.formatDate, the same text form the vCard export
      // uses.
      appendXmlElement(stringBuilder, "Birthday", StringUtils.formatDate(calendar));
    }
    appendXmlElement(stringBuilder, "JobTitle", contact.occupation);
    appendXmlElement(stringBuilder, "CompanyName", contact.company);
    
    appendXmlElement(stringBuilder, "HomeAddressStreet", homeAddress.street);
    appendXmlElement(stringBuilder, "HomeAddressCity", homeAddress.city);
    appendXmlElement(stringBuilder, "HomeAddressState", homeAddress.getProvince().trim());
    appendXmlElement(stringBuilder, "HomeAddressPostalCode", homeAddress.postalCode.trim());
    appendXmlElement(stringBuilder, "HomeAddressCountry", homeAddress.country.trim());
    
    appendXmlElement(stringBuilder, "OtherAddressStreet", otherAddress.street);
    appendXmlElement(stringBuilder, "OtherAddressCity", otherAddress.city);
    appendXmlElement(stringBuilder, "OtherAddressState", otherAddress.getProvince().trim());
    appendXmlElement(stringBuilder, "OtherAddressPostalCode", otherAddress.postalCode.trim());
    appendXmlElement(stringBuilder, "OtherAddressCountry", otherAddress.country.trim());
    
    appendXmlElement(stringBuilder, "BusinessAddressStreet", businessAddress.street);
    appendXmlElement(stringBuilder, "BusinessAddressCity", businessAddress.city);
    appendXmlElement(stringBuilder, "BusinessAddressState", businessAddress.getProvince().trim());
    appendXmlElement(stringBuilder, "BusinessAddressPostalCode", businessAddress.postalCode.trim());
    appendXmlElement(stringBuilder, "BusinessAddressCountry", businessAddress.country.trim());
    
    appendXmlElement(stringBuilder, "WebPage", otherAddress.url);
    appendXmlElement(stringBuilder, "HomeWebPage", homeAddress.url);
    appendXmlElement(stringBuilder, "BusinessWebPage", businessAddress.url);
    
    appendXmlElement(stringBuilder, "HomeTelephoneNumber", homeAddress.phone);
    appendXmlElement(stringBuilder, "Home2TelephoneNumber", homeAddress.phone2);
    appendXmlElement(stringBuilder, "HomeFaxNumber", homeAddress.fax);
    // Extensions are joined here with the fixed text Ext, where the CSV and vCard output use the
    // localised label.
    if (businessAddress.phoneExtension.length() > 0) {
      appendXmlElement(stringBuilder, "BusinessTelephoneNumber", 
        businessAddress.phone + " Ext " + businessAddress.phoneExtension);
    } else {
      appendXmlElement(stringBuilder, "BusinessTelephoneNumber", businessAddress.phone);
    }
    if (businessAddress.phone2Extension.length() > 0) {
      appendXmlElement(stringBuilder, "Business2TelephoneNumber", 
        businessAddress.phone2 + " Ext " + businessAddress.phone2Extension);
    } else {
      appendXmlElement(stringBuilder, "Business2TelephoneNumber", businessAddress.phone2);
    }
    appendXmlElement(stringBuilder, "BusinessFaxNumber", businessAddress.fax);
    
    appendXmlElement(stringBuilder, "MobileTelephoneNumber", otherAddress.phone);
    appendXmlElement(stringBuilder, "PagerNumber", otherAddress.fax);
    
    // Email elements take only the first email slot of each address, without the fallback to the
    // second slot used in CSV and vCard output.
    appendXmlElement(stringBuilder, "Email1Address", otherAddress.email);
    appendXmlElement(stringBuilder, "Email2Address", homeAddress.email);
    appendXmlElement(stringBuilder, "Email3Address", businessAddress.email);
    
    appendXmlElement(stringBuilder, "Categories", contact.categoryLinks);
    // Bit 1 of accessType, which the CSV import sets for Private contacts, is written as
    // sensitivity 2; otherwise the value is 0.
    appendXmlElement(stringBuilder, "Sensitivity", (contact.accessType & 0x1) > 0 ? "2" : "0");
    if ((customFieldRef != null) && (customFieldRef.size() > 0) && (contact.customFieldValues != null))
    {
      applyCustomFields(contact.customFieldValues, customFieldRef);
      for (CustomField field : customFieldRef)
      {
        String value = field.getValue();
        if (value != null) {
          // Custom values become elements named after the fields themselves; null values are
          // skipped and empty strings become self-closing elements.
          appendXmlElement(stringBuilder, field.name, value);
        }
      }
    }
    stringBuilder.append("</contact>");
    
    return stringBuilder.toString();
  }
  
  /**
   * Writes the tag around the escaped value, a self-closing tag for an empty value, and nothing
   * for null; only the value is escaped, so tag must already be a valid element name.
   */
  private void appendXmlElement(StringBuilder stringBuilder, String tag, String value)
  {
    if (value != null) {
      if (value.length() > 0) {
        stringBuilder.append('<').append(tag).append('>')
          .append(com.uvc.text.XmlText.Encoder.escape(value)).append("</")
          .append(tag).append('>');
      } else {
        stringBuilder.append('<').append(tag).append("/>");
      }
    }
  }
}
