/*
 * Builds the options dialog for printing contact detail sheets and then acts as the page source
 * that lays those sheets out. The constructor only stores the caller's settings.
 * initializeComponents builds a General tab (new-page, range and option controls) and a Page Setup
 * tab, and doOk either saves the option checkboxes or starts printing. prepareDocument runs a
 * ContactQuery, loads each row into the shared entries list and returns a PagePrinter over this
 * panel. getPrintable, getPageHeader and hasPage take a flat section index in which contact n owns
 * indexes 3n, 3n+1 and 3n+2: details, custom fields and notes. The lazily filled customFields list
 * and cachedRenderer are reused across every contact in one print run.
 */
package app.contact.print;

import shared.ContactUtils;
import shared.CustomField;

import model.data.AddressRecord;
import model.data.Contact;

import contacts.ContactRecordLoader;

import app.contacts.ContactQuery;

import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetInterface;
import com.uvc.print.DocumentPane;
import com.uvc.print.PagePrinter;
import com.uvc.print.PrintDocumentSource;
import com.uvc.print.TextPrintable;
import com.uvc.ui.UvcCheckBox;
import com.uvc.ui.UvcRadioButton;
import com.uvc.ui.WizardPanel;
import com.uvc.ui.HtmlRenderer;
import com.uvc.ui.MarkupConverter;
import com.uvc.ui.html.HtmlUtils;
import com.uvc.ui.html.UvcEditorKit;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import labels.AddressFormat;
import common.PhoneFormatter;

import printing.BasePrintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.text.html.HTML;

import org.w3c.dom.Element;

public class ContactDetailPrintPanel extends BasePrintPanel implements PrintDocumentSource {

   /**
    * Only copies arguments into fields; no Swing component exists until initializeComponents runs.
    * selectedContacts must be non-null whenever selectedOnly is false, because
    * initializeComponents calls length() on it. printMode picks the title and is passed on to the
    * query.
    */
   public ContactDetailPrintPanel(AbstractApplication application, Properties settings, int userCode, String userName, String[] customFieldTemplates, int parentId, int selectedParent, String selectedContacts, int defaultPhoneTemplate, int printMode, boolean selectedOnly, boolean defaultPanel) {
      this.application = application;
      this.userCode = userCode;
      this.customFieldTemplates = customFieldTemplates;
      this.userName = userName;
      this.parentId = parentId;
      this.selectedOnly = selectedOnly;
      this.selectedParent = selectedParent;
      this.selectedContacts = selectedContacts;
      this.printMode = printMode;
      this.bDefaultPanel = defaultPanel;
      this.properties = settings;
      this.defaultPhoneTemplate = defaultPhoneTemplate;
   }

   /**
    * Lays out the General tab: a new-page checkbox, a titled range box of three mutually exclusive
    * radios, and a two-column grid with the custom-field and notes checkboxes. All Contacts is
    * preselected here, and initializeComponents may move that selection. The labels bundle is read
    * here, which works because it is set by a field initializer that runs before any method.
    */
   private void createComponents() {
      this.rangeGroup = new ButtonGroup();
      this.optionsGroup = new ButtonGroup();
      this.tabbedPane = new JTabbedPane();
      this.generalPanel = new WizardPanel();
      this.newPagePanel = new WizardPanel();
      this.newPageCheckBox = new UvcCheckBox();
      this.rangePanel = new WizardPanel();
      this.allContactsRadio = new UvcRadioButton();
      this.selectedContactsRadio = new UvcRadioButton();
      this.underParentRadio = new UvcRadioButton();
      this.optionsPanel = new WizardPanel();
      this.customFieldsCheckBox = new UvcCheckBox();
      this.notesCheckBox = new UvcCheckBox();
      this.setLayout(new BorderLayout());
      this.generalPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 15, 20));
      this.newPagePanel.setLayout(new GridLayout(0, 1, 0, 5));
      this.newPageCheckBox.setText(this.labels.getString("New_page_after_each_contact"));
      this.newPagePanel.add(this.newPageCheckBox);
      this.generalPanel.add(this.newPagePanel);
      this.rangePanel.setPreferredSize(new Dimension(440, 105));
      this.rangePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 25, 5));
      this.rangeGroup.add(this.allContactsRadio);
      this.allContactsRadio.setSelected(true);
      this.allContactsRadio.setText(this.labels.getString("All_Contacts"));
      this.rangePanel.add(this.allContactsRadio);
      this.rangeGroup.add(this.selectedContactsRadio);
      this.selectedContactsRadio.setText(this.labels.getString("Selected_Contacts"));
      this.rangePanel.add(this.selectedContactsRadio);
      this.rangeGroup.add(this.underParentRadio);
      this.underParentRadio.setText(this.labels.getString("Contacts_under_Selected_Parent"));
      this.rangePanel.add(this.underParentRadio);
      this.generalPanel.add(this.rangePanel);
      this.optionsPanel.setLayout(new GridLayout(0, 2, 10, 5));
      this.customFieldsCheckBox.setText(this.labels.getString("Print_Custom_Fields"));
      this.optionsPanel.add(this.customFieldsCheckBox);
      this.notesCheckBox.setText(this.labels.getString("Print_Notes"));
      this.optionsPanel.add(this.notesCheckBox);
      this.generalPanel.add(this.optionsPanel);
      this.tabbedPane.addTab(this.labels.getString("General"), this.generalPanel);
      this.add(this.tabbedPane, BorderLayout.CENTER);
   }

   /**
    * Must run after the base class has supplied properties, pageSetupPanel and parentDialog, since
    * each is dereferenced here.
    */
   protected void initializeComponents() {
      this.createComponents();
      String panelName = getPanelName();
      // A missing header, or one equal to the localized default title, is stored as an empty
      // string, so the stock title is never printed as a page header.
      if(this.properties.getProperty(panelName+".Header") == null || this.properties.getProperty(panelName+".Header").equals(this.labels.getString("Contact_Detail"))) {
         this.properties.setProperty(panelName+".Header", "");
      }

      this.setupPageDefaults(panelName, true, "", "Letter", false, 0.25D, 0.5D, 0.5D, 0.5D);
      this.rangePanel.setBorder(new TitledBorder(this.labels.getString("Print_Range")));
      // When only the caller's selection may be printed, the other two ranges are locked and
      // Selected Contacts is forced. Otherwise an empty selection string disables that radio, and
      // a non-empty one takes over from the default All Contacts. A selectedParent of 0 means
      // there is no parent to filter on.
      if(this.selectedOnly) {
         this.allContactsRadio.setEnabled(false);
         this.underParentRadio.setEnabled(false);
         this.selectedContactsRadio.setSelected(true);
      } else {
         if(this.selectedContacts.length() == 0) {
            this.selectedContactsRadio.setEnabled(false);
         } else {
            this.selectedContactsRadio.setSelected(true);
         }

         if(this.selectedParent == 0) {
            this.underParentRadio.setEnabled(false);
         }
      }

      // The Page Setup tab is added after setupPageDefaults, so it comes second, after General.
      this.tabbedPane.addTab(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Page_Setup"), this.pageSetupPanel);
      // Restores the options last saved by doOk(false), or the field defaults: new page off,
      // custom fields and notes on.
      this.newPageCheckBox.setSelected(this.printNewPageAfterEach);
      this.customFieldsCheckBox.setSelected(this.printCustomFields);
      this.notesCheckBox.setSelected(this.printNotes);
      this.applyComponentOrientation(this.parentDialog.getComponentOrientation());
      this.validate();
   }

   /**
    * The query parent defaults to the user code and switches to selectedParent only when the
    * under-parent range is chosen. The radio states are passed too, so the query can tell the
    * three ranges apart.
    */
   public Object prepareDocument(Object source, PageFormat format, int index) {
      int parentIndex = this.userCode;
      if(this.underParentRadio.isSelected()) {
         parentIndex = this.selectedParent;
      }

      ResultSetInterface results = (new ContactQuery(ContactQuery.MODE_LIST, parentIndex, this.userCode, this.selectedContacts, this.printMode, this.parentId, this.allContactsRadio.isSelected(), this.underParentRadio.isSelected(), this.application)).execute();
      int count = 0;
      // Cleared on each call so a second print or preview does not add the same contacts again. If
      // the query returns null the list stays empty, and every section index then resolves to no
      // entry.
      this.entries.clear();
      if(results != null) {
         while(results.moveNext()) {
            ContactRecordLoader record = new ContactRecordLoader(this.application);
            // A row that cannot be loaded is skipped, so entries may hold fewer contacts than the
            // query returned, and section indexes count only the loaded ones.
            if(!record.populate(results, 0)) {
               continue;
            }

            this.entries.add(record);
            ++count;
         }

         results.close();
      }

      return new PagePrinter(this, new MessageFormat("{1}"), 4, new MessageFormat("Page - {0}"), 0, format, -1);
   }

   /**
    * Writes a bold label line and then the address text. When the address is also the contact's
    * mailing address, the combined label is used. For example, addressType 2 with mailingType 2
    * picks the business-and-mailing label, while 2 with 1 picks the plain business label. A type
    * outside 1 to 3 leaves the label empty, but its newline is still inserted.
    */
   private void insertAddressLines(StyledDocument document, int addressType, int mailingType, AddressRecord address, Style labelStyle, Style textStyle) {
      try {
         String label = "";
         if(addressType == mailingType) {
            if(addressType == 1) {
               label = this.labels.getString("Home_&_Mailing_Address:");
            } else if(addressType == 2) {
               label = this.labels.getString("Business_&_Mailing_Address:");
            } else if(addressType == 3) {
               label = this.labels.getString("Mailing_Address:");
            }
         } else if(addressType == 1) {
            label = this.labels.getString("Home_Address:");
         } else if(addressType == 2) {
            label = this.labels.getString("Business_Address:");
         } else if(addressType == 3) {
            label = this.labels.getString("Other_Address:");
         }

         document.insertString(document.getLength(), label + '\n', labelStyle);
         document.insertString(document.getLength(), address.appendTo(null).toString() + '\n', textStyle);
      } catch (Throwable thrown) {
         // Insertion errors are passed on unchanged through rethrow, so they reach the try block
         // in buildContactPage, where they are logged.
         throw rethrow(thrown);
      }
   }

   /**
    * With print false, the checkbox states are copied into the fields that the section builders
    * read. With print true, printing starts without copying them, so the builders use whatever the
    * fields held before. Both paths return true.
    */
   public boolean doOk(boolean print) {
      if(!print) {
         this.printNewPageAfterEach = this.newPageCheckBox.isSelected();
         this.printCustomFields = this.customFieldsCheckBox.isSelected();
         this.printNotes = this.notesCheckBox.isSelected();
         return true;
      } else {
         this.print();
         return true;
      }
   }

   /**
    * Static so the property key prefix, such as "ContactDetailPrintPanel.Header", can be built
    * without an instance.
    */
   public static String getPanelName() {
      return "ContactDetailPrintPanel";
   }

   public String getTitle() {
      // printMode 1 selects the personal title, 2 the business title, and any other value the
      // general contact-details title.
      return this.printMode == 1?this.labels.getString("Contacts\\Personal_Contact_Detail"):(this.printMode == 2?this.labels.getString("Contacts\\Business_Contact_Detail"):this.labels.getString("Contacts\\Contact_Details"));
   }

   public Printable getPrintable(int index) {
      // Each contact takes three sections: details, custom fields and notes.
      if(index % 3 == 0) {
         return this.buildContactPage(index / 3);
      } else if(index % 3 == 1) {
         return this.buildCustomFieldsPage(index / 3);
      } else {
         ContactRecordLoader entry = this.getEntry(index / 3);
         // Past the last loaded contact there is no entry, and null is returned for the notes
         // section as it is for the other two.
         if(entry == null) {
            return null;
         } else if(this.selectedOnly && this.previewPanel != null && this.printNotes) {
            // For a selected-only print with notes enabled and a preview panel present, the
            // preview's HTML is rendered directly instead of the stored notes being converted.
            return this.previewPanel.render(null, this.previewPanel.getHtml(false), true);
         } else {
            UvcEditorKit editorKit = new UvcEditorKit();
            // A preview panel, when present, becomes the renderer. Otherwise one read-only
            // renderer is created on first use and reused for every later contact.
            if(this.previewPanel != null) {
               this.cachedRenderer = this.previewPanel;
            } else if(this.cachedRenderer == null) {
               this.cachedRenderer = new HtmlRenderer();
               this.cachedRenderer.setEditable(false);
               this.cachedRenderer.setEditorKit(editorKit);
            }

            String notes = entry.contact.notes;
            // With notes turned off, the notes section is still rendered, but from an empty
            // string.
            if(notes == null || !this.printNotes) {
               notes = "";
            }

            String html;
            // The format is detected in order: an HTML tag first, then an RTF marker, then plain
            // text. Because of that order, HTML that happens to contain the text "\rtf" is still
            // treated as HTML.
            if(HtmlUtils.findTag(notes, 0, false, false, new HTML.Tag[]{HTML.Tag.HTML}) != -1) {
               html = HtmlUtils.toText(notes, false);
            } else if(notes.contains("\\rtf")) {
               html = MarkupConverter.rtfToHtml(notes, editorKit);
            } else {
               html = MarkupConverter.convert(notes, null, true);
            }

            return this.cachedRenderer.render(editorKit, html, true);
         }
      }
   }

   private ContactRecordLoader getEntry(int index) {
      // Returns null for any index at or past the end. That null is what every section method uses
      // to detect the end of the document.
      return index < this.entries.size()? (ContactRecordLoader)this.entries.get(index):null;
   }

   public DocumentPane getPageHeader(int index, boolean firstOnPage) {
      // Only the details section (remainder 0) gets a header, and it is built the same way for
      // every contact.
      if(index % 3 > 0) {
         return null;
      } else {
         ContactRecordLoader entry = this.getEntry(index / 3);
         if(entry == null) {
            return null;
         } else {
            DocumentPane pane = new DocumentPane();
            pane.setEditable(false);
            StyledDocument document = pane.getStyledDocument();
            StyleContext context = new StyleContext();
            Style titleStyle = context.addStyle("titleAttr", null);
            StyleConstants.setFontSize(titleStyle, 18);
            StyleConstants.setBold(titleStyle, true);

            try {
               // When the contact does not start the page, a blank line comes first to separate
               // its name from the previous contact's text.
               if(!firstOnPage) {
                  document.insertString(document.getLength(), "\n", titleStyle);
               }

               // The name is printed in 18-point bold. An insertion error is only logged, and the
               // pane is still returned, possibly empty.
               document.insertString(document.getLength(), entry.contact.firstName + ' ' + entry.contact.lastName + "\n", titleStyle);
            } catch (Throwable thrown) {
               UVCLogger.logException(thrown, null, true);
            }

            return pane;
         }
      }
   }

   /**
    * Builds the details section as label-tab-value lines in a fixed order: names and personal
    * fields, creator, follow-up, addresses, phones and faxes, e-mails, then web addresses.
    * Optional fields print only when non-null and non-empty. All three address records are
    * dereferenced without a null check, so they must be present.
    */
   private Printable buildContactPage(int index) {
      ContactRecordLoader entry = this.getEntry(index);
      if(entry == null) {
         return null;
      } else {
         Contact contact = entry.contact;
         AddressRecord otherRecord = entry.otherAddress;
         AddressRecord homeRecord = entry.homeAddress;
         AddressRecord businessRecord = entry.businessAddress;
         DateFormat dateFormat = LocaleUtils.getDateFormat(DateFormat.LONG);
         // The business extensions are normalized in place on the shared entry, so the
         // null-to-empty change and the trim stay on the record for later calls.
         if(businessRecord.phoneExtension == null) {
            businessRecord.phoneExtension = "";
         } else {
            businessRecord.phoneExtension = businessRecord.phoneExtension.trim();
         }

         if(businessRecord.phone2Extension == null) {
            businessRecord.phone2Extension = "";
         } else {
            businessRecord.phone2Extension = businessRecord.phone2Extension.trim();
         }

         DocumentPane pane = new DocumentPane();
         pane.setEditable(false);
         StyledDocument document = pane.getStyledDocument();
         StyleContext context = new StyleContext();
         Style normalStyle = context.addStyle("normalAttr", null);
         StyleConstants.setFontSize(normalStyle, 9);
         // Values line up at the tab stops at 130 and 250 points. boldStyle has normalStyle as its
         // parent, so labels keep the 9-point size and the same tabs.
         StyleConstants.setTabSet(normalStyle, new TabSet(new TabStop[]{new TabStop(130.0F), new TabStop(250.0F)}));
         Style boldStyle = context.addStyle("nameAttr", normalStyle);
         StyleConstants.setBold(boldStyle, true);

         try {
            pane.setParagraphAttributes(normalStyle, false);
            document.insertString(document.getLength(), this.labels.getString("First_Name:") + '\t', boldStyle);
            document.insertString(document.getLength(), contact.firstName + '\n', normalStyle);
            if(contact.middleName != null && contact.middleName.length() > 0) {
               document.insertString(document.getLength(), this.labels.getString("Middle_Name:") + '\t', boldStyle);
               document.insertString(document.getLength(), contact.middleName + '\n', normalStyle);
            }

            document.insertString(document.getLength(), this.labels.getString("Last_Name:") + '\t', boldStyle);
            document.insertString(document.getLength(), contact.lastName + '\n', normalStyle);
            if(contact.displayName != null && contact.displayName.length() > 0) {
               document.insertString(document.getLength(), this.labels.getString("Display_Name:") + '\t', boldStyle);
               document.insertString(document.getLength(), contact.displayName + '\n', normalStyle);
            }

            if(contact.nickName != null && contact.nickName.length() > 0) {
               document.insertString(document.getLength(), this.labels.getString("Nick_Name:") + '\t', boldStyle);
               document.insertString(document.getLength(), contact.nickName + '\n', normalStyle);
            }

            if(contact.company != null && contact.company.length() > 0) {
               document.insertString(document.getLength(), this.labels.getString("Company:") + '\t', boldStyle);
               document.insertString(document.getLength(), contact.company + '\n', normalStyle);
            }

            if(contact.occupation != null && contact.occupation.length() > 0) {
               document.insertString(document.getLength(), this.labels.getString("Occupation:") + '\t', boldStyle);
               document.insertString(document.getLength(), contact.occupation + '\n', normalStyle);
            }

            if(contact.birthDate != null) {
               document.insertString(document.getLength(), this.labels.getString("Birthday:") + '\t', boldStyle);
               document.insertString(document.getLength(), dateFormat.format(contact.birthDate) + '\n', normalStyle);
            }

            if(contact.categoryLinks != null && contact.categoryLinks.length() > 0) {
               document.insertString(document.getLength(), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Linked_Categories:") + '\t', boldStyle);
               document.insertString(document.getLength(), contact.categoryLinks + '\n', normalStyle);
            }

            if(contact.contactLinks != null && contact.contactLinks.length() > 0) {
               document.insertString(document.getLength(), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Linked_Contacts:") + '\t', boldStyle);
               document.insertString(document.getLength(), contact.contactLinks + '\n', normalStyle);
            }

            document.insertString(document.getLength(), this.labels.getString("Created_By:") + '\t', boldStyle);
            document.insertString(document.getLength(), entry.createdByName + '\n', normalStyle);
            document.insertString(document.getLength(), "\n", normalStyle);
            // Only a positive status prints. The status is used directly as an index into the
            // FollowUpStatusText array, so it must be within that array's bounds.
            if(entry.followUpStatus > 0) {
               document.insertString(document.getLength(), AddressFormat.getStringArray("FollowUpStatusText")[entry.followUpStatus] + ':' + '\t', boldStyle);
               document.insertString(document.getLength(), (entry.followUpMessage != null?entry.followUpMessage:"") + '\n', normalStyle);
               if(entry.followUpDate != null) {
                  // The constructor's date is replaced at once by setTime. The calendar is only
                  // used to read the hour and minute of the follow-up date.
                  Calendar calendar = new GregorianCalendar(1970, 1, 1);
                  calendar.setTime(entry.followUpDate);
                  document.insertString(document.getLength(), LocaleUtils.getString("Resources/LocaleInfo", "Follow_up_date:") + '\t', boldStyle);
                  // A time of exactly midnight is treated as date-only and printed in the long
                  // date format. For example, 09:30 on the same day uses the full date with a
                  // medium time.
                  if(calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0) {
                     document.insertString(document.getLength(), dateFormat.format(entry.followUpDate) + '\n', normalStyle);
                  } else {
                     document.insertString(document.getLength(), LocaleUtils.getDateTimeFormat(DateFormat.FULL, DateFormat.MEDIUM).format(entry.followUpDate) + '\n', normalStyle);
                  }
               }

               document.insertString(document.getLength(), "\n", normalStyle);
            }

            // An address prints only when its section is enabled and it has a street or a city.
            // street and city are read without a null check.
            if(contact.homeEnabled && (homeRecord.street.length() > 0 || homeRecord.city.length() > 0)) {
               this.insertAddressLines(document, 1, contact.mailingAddressType, homeRecord, boldStyle, normalStyle);
            }

            if(contact.businessEnabled && (businessRecord.street.length() > 0 || businessRecord.city.length() > 0)) {
               this.insertAddressLines(document, 2, contact.mailingAddressType, businessRecord, boldStyle, normalStyle);
            }

            if(contact.otherEnabled && (otherRecord.street.length() > 0 || otherRecord.city.length() > 0)) {
               this.insertAddressLines(document, 3, contact.mailingAddressType, otherRecord, boldStyle, normalStyle);
            }

            document.insertString(document.getLength(), "\n", normalStyle);
            if(contact.homeEnabled && homeRecord.phone != null && homeRecord.phone.length() > 0) {
               document.insertString(document.getLength(), this.labels.getString("Home:") + '\t', boldStyle);
               // A stored template of 0 means the panel default is passed as is. Any other stored
               // value is shifted down by one, so template 3 is formatted with index 2. All three
               // home numbers use the home record's template.
               document.insertString(document.getLength(), PhoneFormatter.format(homeRecord.phone, homeRecord.phoneTemplate == 0?this.defaultPhoneTemplate:homeRecord.phoneTemplate - 1) + '\n', normalStyle);
            }

            if(contact.homeEnabled && homeRecord.phone2 != null && homeRecord.phone2.length() > 0) {
               document.insertString(document.getLength(), this.labels.getString("Home2:") + '\t', boldStyle);
               document.insertString(document.getLength(), PhoneFormatter.format(homeRecord.phone2, homeRecord.phoneTemplate == 0?this.defaultPhoneTemplate:homeRecord.phoneTemplate - 1) + '\n', normalStyle);
            }

            if(contact.homeEnabled && homeRecord.fax != null && homeRecord.fax.length() > 0) {
               document.insertString(document.getLength(), this.labels.getString("Home_Fax:") + '\t', boldStyle);
               document.insertString(document.getLength(), PhoneFormatter.format(homeRecord.fax, homeRecord.phoneTemplate == 0?this.defaultPhoneTemplate:homeRecord.phoneTemplate - 1) + '\n', normalStyle);
            }

            String phoneText;
            if(contact.businessEnabled && businessRecord.phone != null && businessRecord.phone.length() > 0) {
               // A business number gets a localized "Ext" and the extension appended when one is
               // present. The extension was already trimmed above, so a blank extension adds
               // nothing.
               phoneText = PhoneFormatter.format(businessRecord.phone, businessRecord.phoneTemplate == 0?this.defaultPhoneTemplate:businessRecord.phoneTemplate - 1);
               if(businessRecord.phoneExtension != null && businessRecord.phoneExtension.length() > 0) {
                  phoneText = phoneText + ' ' + LocaleUtils.getString("Resources/LocaleInfo", "Ext") + ' ' + businessRecord.phoneExtension;
               }

               document.insertString(document.getLength(), this.labels.getString("Business:") + '\t', boldStyle);
               document.insertString(document.getLength(), phoneText + '\n', normalStyle);
            }

            if(contact.businessEnabled && businessRecord.phone2 != null && businessRecord.phone2.length() > 0) {
               phoneText = PhoneFormatter.format(businessRecord.phone2, businessRecord.phoneTemplate == 0?this.defaultPhoneTemplate:businessRecord.phoneTemplate - 1);
               if(businessRecord.phone2Extension != null && businessRecord.phone2Extension.length() > 0) {
                  phoneText = phoneText + ' ' + LocaleUtils.getString("Resources/LocaleInfo", "Ext") + ' ' + businessRecord.phone2Extension;
               }

               document.insertString(document.getLength(), this.labels.getString("Business2:") + '\t', boldStyle);
               document.insertString(document.getLength(), phoneText + '\n', normalStyle);
            }

            if(contact.businessEnabled && businessRecord.fax != null && businessRecord.fax.length() > 0) {
               document.insertString(document.getLength(), this.labels.getString("Business_Fax:") + '\t', boldStyle);
               document.insertString(document.getLength(), PhoneFormatter.format(businessRecord.fax, businessRecord.phoneTemplate == 0?this.defaultPhoneTemplate:businessRecord.phoneTemplate - 1) + '\n', normalStyle);
            }

            // The other record's phone, phone2 and fax print as the Mobile, Direct and Pager
            // lines. Unlike the home and business lines, these are not gated by an enabled flag,
            // and neither are any e-mail or web lines.
            if(otherRecord.phone != null && otherRecord.phone.length() > 0) {
               document.insertString(document.getLength(), this.labels.getString("Mobile:") + '\t', boldStyle);
               document.insertString(document.getLength(), PhoneFormatter.format(otherRecord.phone, otherRecord.phoneTemplate == 0?this.defaultPhoneTemplate:otherRecord.phoneTemplate - 1) + '\n', normalStyle);
            }

            if(otherRecord.phone2 != null && otherRecord.phone2.length() > 0) {
               document.insertString(document.getLength(), this.labels.getString("Direct:") + '\t', boldStyle);
               document.insertString(document.getLength(), PhoneFormatter.format(otherRecord.phone2, otherRecord.phoneTemplate == 0?this.defaultPhoneTemplate:otherRecord.phoneTemplate - 1) + '\n', normalStyle);
            }

            if(otherRecord.fax != null && otherRecord.fax.length() > 0) {
               document.insertString(document.getLength(), this.labels.getString("Pager:") + '\t', boldStyle);
               document.insertString(document.getLength(), PhoneFormatter.format(otherRecord.fax, otherRecord.phoneTemplate == 0?this.defaultPhoneTemplate:otherRecord.phoneTemplate - 1) + '\n', normalStyle);
            }

            if(otherRecord.email != null && otherRecord.email.length() > 0) {
               document.insertString(document.getLength(), this.labels.getString("Email:") + '\t', boldStyle);
               document.insertString(document.getLength(), otherRecord.email + '\n', normalStyle);
            }

            if(homeRecord.email != null && homeRecord.email.length() > 0) {
               document.insertString(document.getLength(), this.labels.getString("Home_Email:") + '\t', boldStyle);
               document.insertString(document.getLength(), homeRecord.email + '\n', normalStyle);
            }

            if(businessRecord.email != null && businessRecord.email.length() > 0) {
               document.insertString(document.getLength(), this.labels.getString("Work_Email:") + '\t', boldStyle);
               document.insertString(document.getLength(), businessRecord.email + '\n', normalStyle);
            }

            if(businessRecord.url != null && businessRecord.url.length() > 0) {
               document.insertString(document.getLength(), this.labels.getString("Web:") + '\t', boldStyle);
               document.insertString(document.getLength(), businessRecord.url + '\n', normalStyle);
            }

            if(otherRecord.url != null && otherRecord.url.length() > 0) {
               document.insertString(document.getLength(), this.labels.getString("Web2:") + '\t', boldStyle);
               document.insertString(document.getLength(), otherRecord.url + '\n', normalStyle);
            }
         } catch (Throwable thrown) {
            // Any failure is logged and the text built so far is still returned as a printable, so
            // a contact can print partially.
            UVCLogger.logException(thrown, null, true);
         }

         return new TextPrintable(pane, false);
      }
   }

   /**
    * Each contact's custom-field XML is applied to a single shared list of field definitions, and
    * every visible field that has a value is printed as a label-tab-value line.
    */
   private Printable buildCustomFieldsPage(int index) {
      ContactRecordLoader entry = this.getEntry(index);
      if(entry == null) {
         return null;
      } else {
         // The field definitions are loaded from the templates only once, on the first call while
         // custom-field printing is on, and are reused for every later contact.
         if(this.printCustomFields && this.customFields == null) {
            this.customFields = ContactUtils.getCustomFields(this.customFieldTemplates, true);
         }

         DocumentPane pane = new DocumentPane();
         pane.setEditable(false);
         StyledDocument document = pane.getStyledDocument();
         StyleContext context = new StyleContext();
         Style normalStyle = context.addStyle("normalAttr", null);
         StyleConstants.setFontSize(normalStyle, 9);
         StyleConstants.setTabSet(normalStyle, new TabSet(new TabStop[]{new TabStop(130.0F), new TabStop(250.0F)}));
         Style boldStyle = context.addStyle("nameAttr", normalStyle);
         StyleConstants.setBold(boldStyle, true);

         try {
            pane.setParagraphAttributes(normalStyle, false);
            if(this.customFields != null) {
               Iterator fieldIterator = this.customFields.iterator();

               // Every value is reset before this contact's XML is applied, so a field that this
               // contact does not set cannot show the previous contact's value.
               while(fieldIterator.hasNext()) {
                  CustomField field = (CustomField)fieldIterator.next();
                  field.setValue("");
               }

               // The stored values are parsed as XML and searched for the "UVCFields1.0" element.
               // Without it, the pane stays empty but is still returned.
               Element fieldsElement = ContactUtils.findElement(ContactUtils.parseXml(entry.contact.customFieldValues), "UVCFields1.0");
               if(fieldsElement != null) {
                  ContactUtils.applyCustomFieldValues(this.customFields, fieldsElement);
                  Iterator valueIterator = this.customFields.iterator();

                  while(valueIterator.hasNext()) {
                     CustomField field = (CustomField)valueIterator.next();
                     String value = field.getValue();
                     // Hidden fields are never printed, even when they have a value.
                     if(value != null && !field.hidden) {
                        document.insertString(document.getLength(), ContactUtils.getFieldLabel(field.name) + '\t', boldStyle);
                        document.insertString(document.getLength(), value + '\n', normalStyle);
                     }
                  }
               }
            }
         } catch (Throwable thrown) {
            UVCLogger.logException(thrown, null, true);
         }

         return new TextPrintable(pane, false);
      }
   }

   /**
    * Returns false once the contact index runs past the loaded entries, and always true for the
    * custom-field and notes sections. For the details section, it is true only when the new-page
    * box is unchecked and offset is over 250. For example, index 3 with offset 300 gives true when
    * unchecked and false when checked. The checkbox is read directly here, not the saved
    * printNewPageAfterEach field.
    */
   public boolean hasPage(int index, int offset) {
      return this.getEntry(index / 3) == null?false:(index % 3 > 0?true:(!this.newPageCheckBox.isSelected() &&offset > 250));
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original Throwable, checked or not, is thrown unchanged.
      // The RuntimeException return type lets a caller write "throw rethrow(e)", so the compiler
      // treats that branch as ending.
      throw (T) thrown;
   }

    /**
     * Passed to both the contact query and each record loader.
     */
    private final AbstractApplication application;
    /**
     * The query's parent value unless the under-parent range is chosen.
     */
    private final int userCode;
    private final String[] customFieldTemplates;
    private final String userName;
    private final int parentId;
    private final int selectedParent;
    /**
     * An empty string disables the Selected Contacts choice when the range is not locked.
     */
    private final String selectedContacts;
    /**
     * Passed to the query, and 1 or 2 also selects the personal or business title.
     */
    private int printMode = 0;
    /**
     * Used as the formatter index whenever a record's own phone template is 0.
     */
    private final int defaultPhoneTemplate;
    private final boolean selectedOnly;
    /**
     * Filled by prepareDocument in query order, one loaded contact per element. Element n serves
     * section indexes 3n to 3n+2.
     */
    private final ArrayList entries = new ArrayList();
    /**
     * The label bundle used for all field labels and control texts, except the few strings read
     * through LocaleUtils.
     */
    private final ResourceBundle labels = AddressFormat.getBundle("Resources/Contact/LocaleInfo");
   /**
    * The lazily loaded custom-field definitions. Their values are overwritten for each contact in
    * turn.
    */
   private List customFields = null;
   /**
    * Saved option states, written by doOk(false) and used to restore the checkboxes in
    * initializeComponents.
    */
   private boolean printNewPageAfterEach;
   private boolean printCustomFields = true;
   private boolean printNotes = true;
   private HtmlRenderer previewPanel;
   /**
    * Kept across calls so the notes of every contact are rendered with one renderer.
    */
   private HtmlRenderer cachedRenderer;
   private ButtonGroup rangeGroup;
   private ButtonGroup optionsGroup;
   private JCheckBox customFieldsCheckBox;
   private JCheckBox newPageCheckBox;
   private JCheckBox notesCheckBox;
   private JPanel generalPanel;
   private JPanel newPagePanel;
   private JPanel rangePanel;
   private JPanel optionsPanel;
   /**
    * The three range choices share rangeGroup, so exactly one of them is selected.
    */
   private JRadioButton selectedContactsRadio;
   private JRadioButton allContactsRadio;
   private JRadioButton underParentRadio;
   private JTabbedPane tabbedPane;
}
