package contacts;

import com.uvc.data.ContactInfoData;
import com.uvc.data.ContactInfoNodeData.ContactInfoNodeType;
import com.uvc.data.EmailInfoData;
import com.uvc.utils.LocaleUtils;

import common.AddressEntry;
import common.AddressKind;
import common.ContactDetail;
import common.ContactNode;
import model.data.AddressRecord;
import model.data.Contact;

import labels.AddressFormat;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

/**
 * All of the basic information about a contact.
 */
public final class ContactRecord extends ContactInfoData {

   /**
    * Constructs a new empty ContactRecord
    * @param contactId    the code of this contact.
    * @param name         the string to display as the name for this contact.
    */
   ContactRecord(int contactId, String name) {
      super(contactId, 0, 0, 0, name);
      nodes = new ArrayList<ContactNode>(6);
   }

   /**
    * Construct a new from an existing ContactRecord. Copies the
    * information from the existing ContactRecord; the name is rebuilt
    * with the given name format.
    */
   ContactRecord(ContactRecord existingContact, int contactId, int nameFormat) {
      // Only the name fields, flags and the values read back from nodes are passed on. Phone and
      // e-mail nodes come from the clone below.
      this(contactId, existingContact.getUserCode(), existingContact.getContactType(),
           existingContact.firstName, existingContact.lastName,
           existingContact.nickname, existingContact.company,
           existingContact.occupation, existingContact.displayName,
           existingContact.bitFlags,  existingContact.getCategoryLinks(),
           existingContact.flags, existingContact.getBirthDate(),
           existingContact.getServiceProfileId(), existingContact.getReviewDate(),
           existingContact.getCustomFieldValues(), nameFormat);
      // ArrayList.clone is shallow, so both records share the same ContactNode objects. Setting a
      // node's value through one record, as setCategoryLinks does, changes the other too. This
      // list replaces the one the delegated constructor built, which held only the category, birth
      // date, service profile, review date and custom field nodes.
      nodes = (ArrayList) existingContact.nodes.clone();
   }

   /**
    * Construct a new ContactRecord from the basic contact fields, without
    * phone, e-mail, URL or country nodes.
    */
   ContactRecord(int id, int userCode, int contactType,
                 String firstName, String lastName, String nickname,
                 String company, String occupation, String displayName,
                 int bitFlags, String groupingString,
                 int flags, Date birthDate, int serviceProfileId, Date reviewDate,
                 String customFields, int nameFormat) {
      // All phone, e-mail, URL and country values are null, so only the category, birth date,
      // service profile, review date and custom field nodes can be created.
      this(id, userCode, contactType,
            firstName, lastName, nickname,
            company, occupation, displayName,
            bitFlags, true, true, true,
            groupingString, flags, birthDate, serviceProfileId,
            reviewDate, customFields, null, null, null, null,
            null, null, null, null, null, null,
            null, null, null, null, null, null,
            null, null, null, null,
            0, 0, 0, 0, 0, 0,
            null, null, null, 0, 0, 0, 0,
            null, null, null, null, null, null, nameFormat);
   }

   /**
    * Construct a new ContactRecord from a contact and its home, business
    * and other address records.
    */
   ContactRecord(Contact contact, AddressRecord home,
                 AddressRecord business, AddressRecord other, int serviceProfileId, Date
                 reviewDate, int flags, int defaultPhoneOrder, int nameFormat) {
      // home, business and other must all be non-null. Each record's phoneCountryCode fills the
      // label slot of its phone nodes, and its phoneTemplate fills the phone order slot. The home
      // URL is passed as null, so no home URL node is made.
      this(contact.contactId, contact.userCode, contact.recordType, contact.firstName, contact.lastName,
           contact.nickName, contact.company, contact.occupation, contact.displayName,
           contact.bitFlags, contact.homeEnabled, contact.businessEnabled, contact.otherEnabled,
           contact.categoryLinks, flags, contact.birthDate,
           serviceProfileId, reviewDate, contact.customFieldValues,
           home.phoneCountryCode, home.phone, home.phone2, home.fax,
           business.phoneCountryCode, business.phone, business.phoneExtension, business.phone2,
           business.phone2Extension, business.fax,
           other.phoneCountryCode, other.phone, other.phone2, other.fax,
           home.email, business.email, other.email, home.email2, business.email2, other.email2,
           home.emailType, business.emailType, other.emailType,
           home.emailType2, business.emailType2, other.emailType2,
           null, business.url, other.url, home.phoneTemplate, business.phoneTemplate, other.phoneTemplate,
           defaultPhoneOrder,
           home.country, AddressFormat.format(home.country, home.provinceCode, home.provinceName),
           business.country, AddressFormat.format(business.country, business.provinceCode, business.provinceName),
           other.country, AddressFormat.format(other.country, other.provinceCode, other.provinceName),
           nameFormat);
   }

   /**
    * Builds a record from every field, adding a node for each phone number,
    * e-mail address, URL and other value that is set. A phone order of 0
    * means the default phone order is used.
    */
   ContactRecord(int id, int userCode, int contactType,
                 String firstName, String lastName, String nickname,
                 String company, String occupation, String displayName,
                 int bitFlags, boolean homeEnabled, boolean businessEnabled, boolean otherEnabled,
                 String groupingString,
                 int flags, Date birthDate, int serviceProfileId, Date reviewDate,
                 String customFields, String homePhoneLabel,
                 String homePhone, String homePhone2, String homeFax,
                 String businessPhoneLabel, String businessPhone, String businessPhoneExtension,
                 String businessPhone2, String businessPhone2Extension, String businessFax,
                 String otherPhoneLabel, String mobilePhone, String directPhone, String pager,
                 String homeEmail, String businessEmail, String otherEmail,
                 String homeEmail2, String businessEmail2, String otherEmail2,
                 int homeEmailFlags, int businessEmailFlags, int otherEmailFlags,
                 int homeEmail2Flags, int businessEmail2Flags, int otherEmail2Flags,
                 String homeUrl, String businessUrl, String otherUrl,
                 int homePhoneOrder, int businessPhoneOrder, int otherPhoneOrder, int defaultPhoneOrder,
                 String homeCountry, String homeProvince, String businessCountry,
                 String businessProvince, String otherCountry, String otherProvince, int nameFormat) {
      // The name starts empty and is set by updateName below, once the name fields are assigned.
      super(id, userCode, contactType, bitFlags, "");
      nodes = new ArrayList<ContactNode>(6);
      if (homeEnabled) {
         if (homePhone != null && homePhone.length() > 0) {
            // A phone order of 0 selects defaultPhoneOrder; any other value is stored one lower,
            // so an order of 3 gives format 2.
            addAddressNode(ContactInfoNodeType.HPHONE, homePhoneLabel,
                           homePhone, null, (homePhoneOrder == 0) ? defaultPhoneOrder : homePhoneOrder - 1);
         }
         if (homePhone2 != null && homePhone2.length() > 0) {
            addAddressNode(ContactInfoNodeType.HPHONE2, homePhoneLabel,
                           homePhone2, null, (homePhoneOrder == 0) ? defaultPhoneOrder : homePhoneOrder - 1);
         }
         if (homeFax != null && homeFax.length() > 0) {
            addAddressNode(ContactInfoNodeType.HFAX, homePhoneLabel,
                           homeFax, null, (homePhoneOrder == 0) ? defaultPhoneOrder : homePhoneOrder - 1);
         }
      }
      // Mobile, direct and pager numbers are added whatever otherEnabled says; only home and
      // business numbers check their enabled flag.
      if (mobilePhone != null && mobilePhone.length() > 0) {
         addAddressNode(ContactInfoNodeType.MPHONE, otherPhoneLabel,
                        mobilePhone, null, (otherPhoneOrder == 0) ? defaultPhoneOrder : otherPhoneOrder - 1);
      }
      if (directPhone != null && directPhone.length() > 0) {
         addAddressNode(ContactInfoNodeType.DIRECTPHONE, otherPhoneLabel, directPhone,
                        null, (otherPhoneOrder == 0) ? defaultPhoneOrder : otherPhoneOrder - 1);
      }
      if (pager != null && pager.length() > 0) {
         addAddressNode(ContactInfoNodeType.MPAGER, otherPhoneLabel, pager,
                        null, (otherPhoneOrder == 0) ? defaultPhoneOrder : otherPhoneOrder - 1);
      }
      if (businessEnabled) {
         if (businessPhone != null && businessPhone.length() > 0) {
            addAddressNode(ContactInfoNodeType.BPHONE, businessPhoneLabel,
                           businessPhone, businessPhoneExtension,
                           (businessPhoneOrder == 0) ? defaultPhoneOrder : businessPhoneOrder - 1);
         }
         if (businessPhone2 != null && businessPhone2.length() > 0) {
            addAddressNode(ContactInfoNodeType.BPHONE2, businessPhoneLabel,
                           businessPhone2, businessPhone2Extension,
                           (businessPhoneOrder == 0) ? defaultPhoneOrder : businessPhoneOrder - 1);
         }
         if (businessFax != null && businessFax.length() > 0) {
            addAddressNode(ContactInfoNodeType.BFAX, businessPhoneLabel,
                           businessFax, null, (businessPhoneOrder == 0) ? defaultPhoneOrder : businessPhoneOrder - 1);
         }
      }
      // URLs are added whatever homeEnabled or businessEnabled says.
      if (businessUrl != null && businessUrl.length() > 0) {
         addNode(ContactInfoNodeType.BURL, businessUrl);
      }
      if (otherUrl != null && otherUrl.length() > 0) {
         addNode(ContactInfoNodeType.URL, otherUrl);
      }
      if (homeEmail != null && homeEmail.length() > 0) {
         addEmailNode(ContactInfoNodeType.EMAIL, homeEmail,
                      emailType(homeEmailFlags, AddressKind.HOME), AddressRecord.isPreferred(homeEmailFlags),
                      AddressRecord.isHidden(homeEmailFlags));
      }
      if (otherEmail != null && otherEmail.length() > 0) {
         addEmailNode(ContactInfoNodeType.EMAIL, otherEmail, emailType(otherEmailFlags, AddressKind.PERSONAL),
                      AddressRecord.isPreferred(otherEmailFlags), AddressRecord.isHidden(otherEmailFlags));
      }
      if (businessEmail != null && businessEmail.length() > 0) {
         addEmailNode(ContactInfoNodeType.EMAIL, businessEmail, emailType(businessEmailFlags, AddressKind.BUSINESS),
                      AddressRecord.isPreferred(businessEmailFlags), AddressRecord.isHidden(businessEmailFlags));
      }
      if (homeEmail2 != null && homeEmail2.length() > 0) {
         addEmailNode(ContactInfoNodeType.EMAIL, homeEmail2, emailType(homeEmail2Flags, AddressKind.HOME),
                      AddressRecord.isPreferred(homeEmail2Flags), AddressRecord.isHidden(homeEmail2Flags));
      }
      if (otherEmail2 != null && otherEmail2.length() > 0) {
         addEmailNode(ContactInfoNodeType.EMAIL, otherEmail2, emailType(otherEmail2Flags, AddressKind.PERSONAL),
                      AddressRecord.isPreferred(otherEmail2Flags), AddressRecord.isHidden(otherEmail2Flags));
      }
      if (businessEmail2 != null && businessEmail2.length() > 0) {
         addEmailNode(ContactInfoNodeType.EMAIL, businessEmail2, emailType(businessEmail2Flags, AddressKind.BUSINESS),
                      AddressRecord.isPreferred(businessEmail2Flags), AddressRecord.isHidden(businessEmail2Flags));
      }
      // Unlike the string values above, category links and custom fields get a node even when
      // empty; only null is skipped.
      if (groupingString != null) {
         addNode(ContactInfoNodeType.CATEGORYLINKS, groupingString);
      }
      if (birthDate != null) {
         addNode(ContactInfoNodeType.DATEOFBIRTH, birthDate);
      }
      // 0 means no service profile, which matches what getServiceProfileId returns when the node
      // is absent.
      if (serviceProfileId != 0) {
         addNode(ContactInfoNodeType.SERVICEPROFILE, Integer.valueOf(serviceProfileId));
      }
      if (reviewDate != null) {
         addNode(ContactInfoNodeType.REVIEWDATE, reviewDate);
      }
      if (customFields != null) {
         addNode(ContactInfoNodeType.CUSTOMFIELDVALUES, customFields);
      }
      // Nodes are sorted before the country and province nodes are added, so those nodes stay
      // after the sorted ones, in the order they were added.
      sortNodes();
      this.firstName = firstName;
      this.lastName = lastName;
      this.nickname = nickname;
      // formatName calls nickname.length(), so a null nickname is replaced here. firstName,
      // lastName and displayName get no such default and must be non-null for the formats that
      // read them.
      if (this.nickname == null) {
         this.nickname = "";
      }
      this.company = company;
      this.occupation = occupation;
      this.displayName = displayName;
      // Only the low 16 bits of flags are kept; getFlagLevel and isHidden read bits within that
      // range.
      this.flags = (short)flags;
      this.userCode = userCode;
      updateName(nameFormat);
      if (homeCountry != null && homeCountry.length() > 0) {
         addNode(ContactInfoNodeType.HCOUNTRY, homeCountry);
      }
      if (homeProvince != null && homeProvince.length() > 0) {
         addNode(ContactInfoNodeType.HPROVINCE, homeProvince);
      }
      if (businessCountry != null && businessCountry.length() > 0) {
         addNode(ContactInfoNodeType.BCOUNTRY, businessCountry);
      }
      if (businessProvince != null && businessProvince.length() > 0) {
         addNode(ContactInfoNodeType.BPROVINCE, businessProvince);
      }
      if (otherCountry != null && otherCountry.length() > 0) {
         addNode(ContactInfoNodeType.OCOUNTRY, otherCountry);
      }
      if (otherProvince != null && otherProvince.length() > 0) {
         addNode(ContactInfoNodeType.OPROVINCE, otherProvince);
      }
   }

   /**
    * Adds the phone, e-mail, URL, country and province nodes of one group.
    * @param groupType 0 for the other group, 2 for business, anything else
    * for home.
    */
   void addNodesForGroup(int groupType, String phoneCountryCode, String phone, String phoneExtension,
                         String phone2, String phone2Extension, String fax, String email,
                         String email2, int emailFlags, int email2Flags, String url,
                         int phoneOrder, int defaultPhoneOrder, String country, String province) {

      ContactInfoNodeType infoPN1 = ContactInfoNodeType.HPHONE;
      ContactInfoNodeType infoPN2 = ContactInfoNodeType.HPHONE2;
      ContactInfoNodeType infoFaxn = ContactInfoNodeType.HFAX;
      ContactInfoNodeType infoEMN = ContactInfoNodeType.BURL;
      AddressKind emailKind = AddressKind.HOME;
      ContactInfoNodeType infoCN = ContactInfoNodeType.HCOUNTRY;
      ContactInfoNodeType infoPVN = ContactInfoNodeType.HPROVINCE;

      // Group 0 selects the other-group types and 2 the business types. Every other value, 1
      // included, keeps the home types set above.
      if (groupType == 0) {
         infoPN1 = ContactInfoNodeType.MPHONE;
         infoPN2 = ContactInfoNodeType.DIRECTPHONE;
         infoFaxn = ContactInfoNodeType.MPAGER;
         infoEMN = ContactInfoNodeType.URL;
         emailKind = AddressKind.PERSONAL;
         infoCN = ContactInfoNodeType.OCOUNTRY;
         infoPVN = ContactInfoNodeType.OPROVINCE;
      } else if (groupType == 2) {
         infoPN1 = ContactInfoNodeType.BPHONE;
         infoPN2 = ContactInfoNodeType.BPHONE2;
         infoFaxn = ContactInfoNodeType.BFAX;
         infoEMN = ContactInfoNodeType.BURL;
         emailKind = AddressKind.BUSINESS;
         infoCN = ContactInfoNodeType.BCOUNTRY;
         infoPVN = ContactInfoNodeType.BPROVINCE;
      }

      if (phone != null && phone.length() > 0) {
         addAddressNode(infoPN1, phoneCountryCode, phone, phoneExtension,
                     (phoneOrder == 0) ? defaultPhoneOrder : phoneOrder - 1);
      }
      if (phone2 != null && phone2.length() > 0) {
         addAddressNode(infoPN2, phoneCountryCode, phone2, phone2Extension,
                      (phoneOrder == 0) ? defaultPhoneOrder : phoneOrder - 1);
      }
      if (fax != null && fax.length() > 0) {
         addAddressNode(infoFaxn, phoneCountryCode, fax, null,
                     (phoneOrder == 0) ? defaultPhoneOrder : phoneOrder - 1);
      }
      if (email != null && email.length() > 0) {
         // Bit 0x10 of the e-mail flags marks the address preferred, and bit 0x20 marks it hidden.
         addEmailNode(ContactInfoNodeType.EMAIL, email, emailType(emailFlags, emailKind),
                      (emailFlags & 0x10) > 0, (emailFlags & 0x20) > 0);
      }
      if (email2 != null && email2.length() > 0) {
         addEmailNode(ContactInfoNodeType.EMAIL, email2, emailType(email2Flags, emailKind),
                      (email2Flags & 0x10) > 0, (email2Flags & 0x20) > 0);
      }
      if (url != null && url.length() > 0) {
         addNode(infoEMN, url);
      }
      if (country != null && country.length() > 0) {
         addNode(infoCN, country);
      }
      if (province != null && province.length() > 0) {
         addNode(infoPVN, province);
      }
   }

   /**
    * Picks the address kind from the low bits of the e-mail flags, or the
    * given default when the flags are 0.
    */
   static AddressKind emailType(int emailFlags, AddressKind hotAddressType) {
      // Only a flags value of exactly 0 gives the default kind. Otherwise the low three bits
      // decide: 2 is business, 1 is home and anything else is personal. So 0x12 gives BUSINESS,
      // while 0x10, whose low bits are 0, gives PERSONAL rather than the default.
      if (emailFlags == 0) {
         return hotAddressType;
      }
      if ((emailFlags & 0x07) == 2) {
         return AddressKind.BUSINESS;
      }
      if ((emailFlags & 0x07) == 1) {
         return AddressKind.HOME;
      }
      return AddressKind.PERSONAL;
   }

   /**
    * Generates a string of the name in the specified format. Does not set the
    * name field; use updateName() to modify this instance.
    * @param nameFormat 0 first and last name, 1 last name then first name,
    * 2 nickname then first and last name, 3 first and last name (nickname), 4 the display
    * name if set. Other values give an empty string.
    */
   String formatName(int nameFormat) {
      String r = "";

      // With format 4 and an empty display name, the first-and-last form below is used. Take first
      // name F, last name L and nickname N: format 0 gives "F L", 1 gives "L, F", 2 gives "N - F
      // L" and 3 gives "F L (N)".
      if (nameFormat == 4 && displayName.length() > 0) {
         return displayName;
      }

      if (nameFormat == 2 && nickname.length() > 0) {
         r += nickname + " - ";
      }
      if ((nameFormat == 0) || (nameFormat == 2) || (nameFormat == 3) || (nameFormat == 4)) {
         // First name followed by last name.
         r += firstName.trim();
         if (lastName.length() > 0) {
            if (firstName.length() > 0) {
               r += " ";
            }
            r += lastName;
         }
      } else if (nameFormat == 1) {
         // Last name first, possibly followed by first name.
         if (lastName.length() > 0) {
            r = lastName;
            if (firstName.length() > 0) {
               r += ", ";
            }
         }
         // With an empty last name, format 1 gives the first name alone, without a comma.
         r += firstName;
      }
      if (nameFormat == 3 && nickname.length() > 0) {
         r += " (" + nickname + ')';
      }
      return r;
   }

   /**
    * Regenerates the name string in the given format and updates the
    * name field.
    * @param nameFormat see formatName().
    */
   void updateName(int nameFormat) {
      name = formatName(nameFormat);
   }

   /**
    * Whether the extra details from addMetaNodes() have been added to this
    * contact.
    */
   boolean isSynced() {
      return synced;
   }

   /**
    * Adds the nodes for details that are loaded separately: creator, follow-up,
    * service profile name, notes, contact links and the enabled addresses.
    */
   void addMetaNodes(Contact contact, AddressRecord home, AddressRecord business,
                     AddressRecord other, String serviceProfileName, String createdByName,
                     String followUpMessage, Date followUpDate) {
      // The flag is set before any node is added, so a failure part-way still leaves the record
      // marked as synced.
      synced = true;

      if (createdByName != null) {
         addNode(ContactInfoNodeType.CREATEDBYNAME, createdByName);
      }
      if (followUpMessage != null) {
         addNode(ContactInfoNodeType.FOLLOWUPMESSAGE, followUpMessage);
      }
      if (followUpDate != null) {
         // setTime replaces the starting date given here; the node holds a Calendar, not the Date
         // itself.
         Calendar cal = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
         cal.setTime(followUpDate);
         addNode(ContactInfoNodeType.FOLLOWUPDATE, cal);
      }
      if (serviceProfileName != null) {
         addNode(ContactInfoNodeType.SERVICEPROFILENAME, serviceProfileName);
      }
      if (contact.notes != null && contact.notes.length() > 0) {
         addNode(ContactInfoNodeType.NOTES, contact.notes);
      }
      if (contact.contactLinks != null && contact.contactLinks.length() > 0) {
         addNode(ContactInfoNodeType.CONTACTLINKS, contact.contactLinks);
      }
      // When a group is enabled, its address record and that record's street and city must be
      // non-null. An address counts when its street or city is non-empty; the other address also
      // counts when it has notes.
      if (contact.homeEnabled && ((home.street.length() > 0) || (home.city.length() > 0))) {
         addNodeOfType(ContactInfoNodeType.HADDRESS, home, null, contact.mailingAddressType);
      }
      if (contact.businessEnabled && ((business.street.length() > 0) || (business.city.length() > 0))) {
         addNodeOfType(ContactInfoNodeType.BADDRESS, business, null, contact.mailingAddressType);
      }
      if (contact.otherEnabled && ((other.street.length() > 0) || (other.city.length() > 0) ||
                    ((other.notes != null) && (other.notes.length() > 0)))) {
         addNodeOfType(ContactInfoNodeType.OADDRESS, other, null, contact.mailingAddressType);
      }
   }

   /**
    * Updates the flags of this contact.
    */
   void setFlags(int f) {
      flags = (short) f;
   }

   /** Retrieves only the low three bits of the flags of this contact. */
   public int getFlagLevel() {
      // For flags 0x85 this gives 5, and isHidden is true because bit 0x80 is set.
      return flags & 0x07;
   }

   /** Returns whether this contact is marked hidden. */
   public boolean isHidden() {
      return (flags & 0x080) > 0;
   }

   /**
    * Overrides the user code with a new value.
    */
   public void setUserCode(int userCode) {
      this.userCode = userCode;
   }

   /**
    * Updates the contact ID to the new value.
    */
   public void setContactId(int contactId) {
      contactID = contactId;
   }

   /** Retrieves the contact type for this record. */
   int getContactType() {
      return contactType;
   }

   /**
    * Updates the contact type for this record.
    */
   public void setContactType(int type) {
      contactType = (short)type;
   }

   /**
    * Retrieves the bit flags associated with this record.
    */
   public int getBitFlags() {
      return bitFlags;
   }

   /**
    * Indicates whether this contact has file attachments (bit 0x1000).
    */
   public boolean hasAttachments() {
      return (getBitFlags() & 0x01000) > 0;
   }

   /**
    * Sets whether or not this contact has file attachments (bit 0x1000).
    */
   public void setHasAttachments(boolean on) {
      // The bit is cleared first, so the result depends only on the argument, not on the previous
      // value.
      bitFlags &= ~0x01000;
      if (on)
         bitFlags |= 0x01000;
   }

   /**
    * Sets or clears the flag marking this contact as preferred.
    */
   public void setPreferred(boolean on) {
      // The mask clears bit 0 and also every bit above bit 15. So 0x11001 becomes 0x01000, or
      // 0x01001 when on is true.
      bitFlags &= 0x0FFFE;
      if (on)
         bitFlags |= 0x00001;
   }

   /**
    * Gets the type of address that is preferred by default
    * for this contact.
    */
   public AddressKind getAddressType() {
      // Bits 4 and 5 select the kind: 0x10 is personal, 0x20 home and 0x30 business, and neither
      // bit set gives none.
      int zone = (bitFlags >> 4) & 0x03;
      if (zone == 1)
         return AddressKind.PERSONAL;
      else if (zone == 2)
         return AddressKind.HOME;
      else if (zone == 3)
         return AddressKind.BUSINESS;
      else
         return AddressKind.NONE;
   }

   /**
    * Returns the first name of this contact.
    */
   String getFirstName() {
      return firstName;
   }

   /**
    * Returns the last name of this contact.
    */
   String getLastName() {
      return lastName;
   }

   /**
    * Sets the company of this contact.
    */
   void setCompany(String company) {
      this.company = company;
   }

   /**
    * Returns the company of this contact.
    */
   public String getCompany() {
      return company;
   }

   /**
    * Returns the occupation (job title) of this contact.
    */
   public String getOccupation() {
      return occupation;
   }

   /**
    * Returns the display name of this contact.
    */
   public String getDisplayName() {
      return displayName;
   }

   /**
    * Gets the nickname of this contact. A record built without
    * a nickname has an empty string here.
    */
   public String getNickname() {
      return nickname;
   }

   /**
    * Returns the date of birth associated with this contact, or
    * null if no such date has been set.
    */
   public Date getBirthDate() {
      ContactNode node = findNode(ContactInfoNodeType.DATEOFBIRTH);
      if (node == null) {
         return null;
      }
      // The cast relies on DATEOFBIRTH nodes holding a Date, as the constructor adds them; any
      // other value throws ClassCastException.
      return (Date)node.getValue();
   }

   /**
    * Returns the date of next review associated with this contact, or
    * null if no such date has been set.
    */
   public Date getReviewDate() {
      ContactNode node = findNode(ContactInfoNodeType.REVIEWDATE);
      if (node == null) {
         return null;
      }
      return (Date)node.getValue();
   }

   /**
    * Returns the service profile id associated with this contact, or 0
    */
   public int getServiceProfileId() {
      ContactNode node = findNode(ContactInfoNodeType.SERVICEPROFILE);
      if (node == null) {
         return 0;
      }
      // The value is unboxed from the Integer stored by the constructor.
      return ((Integer)node.getValue());
   }

   /**
    * Returns the service profile name associated with this contact
    */
   public String getServiceProfileName() {
      ContactNode node = findNode(ContactInfoNodeType.SERVICEPROFILENAME);
      if (node == null) {
         return null;
      }
      return node.getDisplayText(false, false);
   }

   /**
    * Returns the custom field values associated with this contact
    */
   public String getCustomFieldValues() {
      ContactNode node = findNode(ContactInfoNodeType.CUSTOMFIELDVALUES);
      if (node == null) {
         return null;
      }
      return node.getDisplayText(false, false);
   }

   /**
    * Returns the category links associated with this contact, or null.
    */
   public String getCategoryLinks() {
      ContactNode node = findNode(ContactInfoNodeType.CATEGORYLINKS);
      if (node == null) {
         return null;
      }
      return node.getDisplayText(false, false);
   }

   /**
    * Sets list of category links (ie. what groups this contact belongs to).
    */
   public void setCategoryLinks(String links) {
      ContactNode node = findNode(ContactInfoNodeType.CATEGORYLINKS);
      // Only the first category node is changed, and it is changed in place. Records copied with
      // the cloning constructor share that node and see the change.
      if (node != null) {
         node.setValue(links);
      } else {
         addNode(ContactInfoNodeType.CATEGORYLINKS, links);
      }
   }

   String getSubtitle() {
      return null;
   }

   /**
    * Two different records are equal when their codes match.
    */
   @Override
   public boolean equals(Object kobject) {
      // Distinct ContactRecords compare by code alone; any other argument, including this record
      // itself, goes to the superclass.
      if (kobject != this && (kobject instanceof ContactRecord)) {
         return (getCode() == ((ContactRecord)kobject).getCode());
      }
      return super.equals(kobject);
   }

   /**
    * Exports this record as a plain ContactInfoData, with the company
    * appended to the name when there is one.
    */
   ContactInfoData toContactInfoData() {
      String toDisplay = toString();
      if (company != null && company.length() > 0) {
         toDisplay += " (" + company + ")";
      }
      return new ContactInfoData(getCode(), getUserCode(), getContactType(), getBitFlags(), toDisplay);
   }

   /**
    * Returns the nodes of this contact.
    * @return the ContactNode objects associated with this contact, or an
    * empty array if there is no node list.
    */
   ContactNode[] getNodes() {
      if (nodes == null) {
         return new ContactNode[0];
      }
      // The array is new, but its nodes are the ones held by this record.
      return (ContactNode[])nodes.toArray(new ContactNode[nodes.size()]);
   }

   /**
    * Exports the e-mail data of one e-mail node of this contact record.
    * @param email the e-mail node; null gives null.
    * @param nameFormat the name format, or -1 to add the address kind and
    * e-mail address to the display string.
    * @param showAll Whether to mark this address as preferred even if it's not.
    */
   EmailInfoData toEmailInfoData(ContactDetail email, int nameFormat, boolean showAll) {
      if (email == null) {
         return null;
      }

      String sortString = toString();
      // Format -1 builds a sort string of the name, " - ", a localized work or home prefix and the
      // address; personal addresses get no prefix. The display name then uses format 0.
      if (nameFormat == -1) {
         String sub = sortString + " - ";
         if (email.getKind() == AddressKind.BUSINESS) {
            sub += LocaleUtils.getString("Resources/LocaleInfo", "W:") + ' ';
         } else if (email.getKind() == AddressKind.HOME) {
            sub += LocaleUtils.getString("Resources/LocaleInfo", "H:") + ' ';
         }
         sortString = sub + email.getName();
         nameFormat = 0;
      }

      return new EmailInfoData(getCode(), getUserCode(),
                              getContactType(), getBitFlags(),
                               formatName(nameFormat), sortString,
                               email.getName(), email.getKind(),
                               email.isPreferred() || showAll, email.isHidden());
   }

   /**
    * Adds a node of the given type and value to this contact record.
    * @param type The type of node to insert
    * @param value The value to store
    */
   void addNode(ContactInfoNodeType type, Object value) {
      // Plain nodes take a null label and address format 0.
      addNodeOfType(type, value, null, 0);
   }

   /**
    * Adds an e-mail node to this contact record.
    * @param type The type of node to insert
    * @param value The e-mail address
    */
   void addEmailNode(ContactInfoNodeType type, Object value, AddressKind kind,
                     boolean preferred, boolean hidden) {
      nodes.add(new ContactDetail(type, value, kind, preferred, hidden));
   }

   /**
    * Adds a phone number node to this contact record.
    * @param type The type of node to insert
    * @param value The number to store
    */
   void addAddressNode(ContactInfoNodeType type, String countryCode, Object value, String extension, int format) {
      nodes.add(new AddressEntry(type, countryCode, value, extension, format));
   }

   /**
    * Adds a node for the given type: a postal address node for the address
    * types, a plain node for everything else.
    */
   void addNodeOfType(ContactInfoNodeType type, Object value, String label, int addressFormat) {
      // A null type cannot be switched on.
      if (null == type) {
         nodes.add(new DateEntry(type, value));
         return;
      }

      switch (type) {
         case BURL:
         // Links get the same plain entry as the default case.
         case URL:
            // Links.
            nodes.add(new DateEntry(type, value));
            break;
         case HADDRESS:
         case BADDRESS:
         case OADDRESS:
            // The qualified name picks the class in the contacts package, not the imported
            // common.AddressEntry used for phone nodes.
            nodes.add(new contacts.AddressEntry(type, value, addressFormat));
            break;
         default:
            nodes.add(new DateEntry(type, value));
            break;
      }
   }

   /**
    * Locates the ContactNode with the specified type in this contact.
    * @param type The node type to look for.
    * @return The first node of the specified type, or null.
    */
   ContactNode findNode(ContactInfoNodeType type) {
      Iterator loop = nodes.iterator();
      while (loop.hasNext()) {
         ContactNode item = (ContactNode) loop.next();
         // Only the first node of the type is returned; later nodes of the same type are not
         // reached.
         if (item.getEntryType() == type) {
            return item;
         }
      }

      return null;
   }

   /**
    * Returns the AddressEntry nodes of this contact.
    * @return The Nodes, or an empty array if none are found.
    */
   AddressEntry[] getAddressNodes() {
      ArrayList queryM = new ArrayList(6);
      Iterator loop = nodes.iterator();
      while (loop.hasNext()) {
         ContactNode node = (ContactNode)loop.next();
         // This matches the imported common.AddressEntry, the type that addAddressNode creates for
         // phone numbers.
         if (node instanceof AddressEntry) {
            queryM.add((AddressEntry)node);
         }
      }
      return (AddressEntry[])queryM.toArray(new AddressEntry[queryM.size()]);
   }

   /**
    * Returns the preferred e-mail node of the specified kind that is not
    * hidden, else the last such node of that kind, or null if there is none.
    * @param addressKind The type of address to return.
    */
   ContactDetail findEmailNode(AddressKind addressKind) {
      ContactDetail last = null;
      Iterator loop = nodes.iterator();
      while (loop.hasNext()) {
         ContactNode node = (ContactNode)loop.next();
         if (!(node instanceof ContactDetail)) {
            continue;
         }

         ContactDetail email = (ContactDetail)node;

         // The loop stops at the first visible preferred address; otherwise the last visible
         // address of the kind wins. The order is that of the list after sortNodes and any later
         // additions.
         if ((email.getKind() == addressKind) && (!email.isHidden())) {
            last = email;
            if (email.isPreferred()) {
               break;
            }
         }
      }
      return last;
   }

   /**
    * Returns the e-mails configured for this contact.
    * @param includeHidden Whether hidden e-mails are returned too.
    * @return the E-mails on this contact, or an empty array if none are found.
    */
   ContactDetail[] getEmailNodes(boolean includeHidden) {
      ArrayList queryM = new ArrayList(6);
      Iterator loop = nodes.iterator();
      while (loop.hasNext()) {
         ContactNode node = (ContactNode)loop.next();
         if (!(node instanceof ContactDetail)) {
            continue;
         }
         ContactDetail email = (ContactDetail)node;

         if (includeHidden || !email.isHidden()) {
            queryM.add(email);
         }
      }
      return (ContactDetail[])queryM.toArray(new ContactDetail[queryM.size()]);
   }

   /**
    * Sorts the nodes attached to this record in their natural order.
    */
   void sortNodes() {
      if (nodes != null) {
         // Collections.sort needs every node to be comparable with the others; the order comes
         // from the node classes.
         Collections.sort(nodes);
      }
   }

   /** The last name. */
   private String lastName;

   /** The first name. */
   private String firstName;

   /** The company name. */
   private String company;

   /** The nickname. */
   private String nickname;

   /** The occupation (job title). */
   private String occupation;

   /** The display name. */
   private String displayName;

   /** The state flags associated with this record. */
   private short flags;

   /** The info nodes of this contact. */
   private ArrayList nodes;

   /** Whether the extra details from addMetaNodes() have been added. */
   private boolean synced = false;

   static Font defaultFont;
}
