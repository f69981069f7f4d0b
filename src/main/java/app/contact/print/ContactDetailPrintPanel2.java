/*
 * Builds a Swing panel that configures and then lays out a printed contact-detail report, one
 * header-titled table per contact, through the JClass page flow. initializeComponents must run
 * first: it builds the tabs, sets defaults and enables print-range radios from the selection
 * state, and loads the stored option flags into the checkboxes. doOk(false) copies the checkboxes
 * back into those flags. prepareDocument then queries the contacts for the chosen range and
 * writes, for each record, names, follow-up, addresses, phones, emails, custom fields and notes.
 * The label and value text styles are rebuilt for each contact and shared with printLabeled and
 * printAddress.
 */
package app.contact.print;

import shared.ContactUtils;
import shared.CustomField;
import model.data.AddressRecord;
import model.data.Contact;

import contacts.ContactRecordLoader;

import app.contacts.ContactQuery;

import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTableStyle;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetInterface;
import com.uvc.ui.CheckBox;
import com.uvc.ui.WizardPanel;
import com.uvc.ui.RadioButton;
import com.uvc.ui.HtmlEditor;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.print.PageFormat;
import java.text.DateFormat;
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

import printing.BasePrintPanel;
import labels.AddressFormat;
import common.PhoneFormatter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Print panel for contact details.
 */
public class ContactDetailPrintPanel2 extends BasePrintPanel {
    //-------------------------------------------------------------------------------------------------------------------------
    // Contact type
    //-------------------------------------------------------------------------------------------------------------------------
    private int                             contactType              = 0;

    //-------------------------------------------------------------------------------------------------------------------------
    // Data
    //-------------------------------------------------------------------------------------------------------------------------
    private final ResourceBundle            localeBundle             = AddressFormat.getBundle("Resources/Contact/LocaleInfo"); //current locale
    /**
     * Assigned fresh for every contact inside prepareDocument; printLabeled and printAddress read
     * it, so both must only be called after that assignment.
     */
    private JCTextStyle                     labelStyle               = null;
    /**
     * Like labelStyle, replaced per contact in prepareDocument; it also carries the tab stops that
     * position values beside labels.
     */
    private JCTextStyle                     valueStyle               = null;
    /**
     * Report options: initializeComponents copies these into the checkboxes, doOk(false) copies
     * the checkboxes back, and prepareDocument reads the fields, not the checkboxes.
     */
    private boolean                         newPageAfterEach;
    private boolean                         printCustomFields        = true;
    private boolean                         printNotes               = true;
    /**
     * Query inputs handed to ContactQuery in prepareDocument together with the range radio states.
     */
    private final int                       parentId;
    /**
     * Templates passed to ContactUtils.getCustomFields to build the list of custom fields printed
     * per contact.
     */
    private final String[]                  customFieldTemplates;
    private final String                    parentName;
    private final int                       groupId;
    /**
     * Zero disables the "contacts under selected parent" radio in initializeComponents.
     */
    private final int                       childCount;
    /**
     * An empty path disables the "selected contacts" radio when there is no selection; it is also
     * passed to the query.
     */
    private final String                    parentPath;
    /**
     * When true, only the "selected contacts" range can be chosen.
     */
    private final boolean                   hasSelection;

    /**
     * Phone format index used whenever an address's phoneTemplate is 0; otherwise the index is
     * phoneTemplate - 1.
     */
    private final int                       fallbackIndex;
    /**
     * Handed to the record loader and the contact query; both need the running application.
     */
    private final AbstractApplication application;
    //-------------------------------------------------------------------------------------------------------------------------
    // user interface components
    //-------------------------------------------------------------------------------------------------------------------------
    private ButtonGroup                     rangeGroup, optionGroup;
    /**
     * Three report options; their states only reach the option fields through doOk(false).
     */
    private JCheckBox                       customFieldsBox, newPageBox, notesBox;
    private JPanel                          generalPanel, newPagePanel, rangePanel, optionsPanel;
    /**
     * Mutually exclusive print-range choices; their selection states go straight into the
     * ContactQuery built in prepareDocument.
     */
    private JRadioButton                    allRadio, selectedRadio, parentRadio;
    private JTabbedPane                     tabbedPane;

    /**
     * Creates the panel.
     */
    public ContactDetailPrintPanel2(AbstractApplication application, Properties preferences, int parentId, String parentName, String[] customFieldTemplates, int groupId, int childCount,
                                    String parentPath, int fallbackIndex, int contactType, boolean hasSelection, boolean bDefaultPanel) {
        //set vars
        this.application = application;
        // The constructor only stores its arguments and builds no components, so
        // initializeComponents has to run before doOk or prepareDocument touch the radios and
        // checkboxes.
        this.parentId = parentId;
        this.customFieldTemplates = customFieldTemplates;
        this.parentName = parentName;
        this.groupId = groupId;
        this.hasSelection = hasSelection;
        this.childCount = childCount;
        this.parentPath = parentPath;
        this.contactType = contactType;
        // bDefaultPanel and properties are inherited fields; properties is read and written under
        // keys prefixed with getPanelName().
        this.bDefaultPanel = bDefaultPanel;
        this.properties = preferences;
        this.fallbackIndex = fallbackIndex;
    }

    /**
     * Custom method to initialize the components.
     */
    private void buildComponents() {
        // Adding the radios to this group is what makes the three range choices exclusive.
        rangeGroup = new ButtonGroup();
        optionGroup = new ButtonGroup();

        tabbedPane = new JTabbedPane();
        // All widgets are created before any of them is configured or nested, so the layout code
        // below can refer to any of them.
        generalPanel = new WizardPanel();
        newPagePanel =new WizardPanel();
        newPageBox = new CheckBox();
        rangePanel = new WizardPanel();
        allRadio = new RadioButton();
        selectedRadio = new RadioButton();
        parentRadio = new RadioButton();
        optionsPanel = new WizardPanel();
        customFieldsBox = new CheckBox();
        notesBox = new CheckBox();

        //general panel
        setLayout(new BorderLayout());
        // Leading alignment with 15-pixel horizontal and 20-pixel vertical gaps between the three
        // sub-panels.
        generalPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 15, 20));

        //new page option
        newPagePanel.setLayout(new GridLayout(0, 1, 0, 5));
        // Every label text comes from the contact locale bundle; a missing key throws
        // MissingResourceException from getString.
        newPageBox.setText(localeBundle.getString("New_page_after_each_contact"));
        newPagePanel.add(newPageBox);
        generalPanel.add(newPagePanel);

        //print range
        rangePanel.setPreferredSize(new Dimension(440, 105));
        rangePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 25, 5));
        rangeGroup.add(allRadio);
        // "All contacts" starts selected; initializeComponents may change this to "selected" and
        // disable other choices.
        allRadio.setSelected(true);
        allRadio.setText(localeBundle.getString("All_Contacts"));
        rangePanel.add(allRadio);
        rangeGroup.add(selectedRadio);
        selectedRadio.setText(localeBundle.getString("Selected_Contacts"));
        rangePanel.add(selectedRadio);
        rangeGroup.add(parentRadio);
        parentRadio.setText(localeBundle.getString("Contacts_under_Selected_Parent"));
        rangePanel.add(parentRadio);
        generalPanel.add(rangePanel);

        //options
        optionsPanel.setLayout(new GridLayout(0, 2, 10, 5));
        customFieldsBox.setText(localeBundle.getString("Print_Custom_Fields"));
        optionsPanel.add(customFieldsBox);
        notesBox.setText(localeBundle.getString("Print_Notes"));
        optionsPanel.add(notesBox);
        generalPanel.add(optionsPanel);

        // Only the General tab is added here; initializeComponents adds Page Setup afterwards,
        // making it the second tab.
        tabbedPane.addTab(localeBundle.getString("General"), generalPanel);
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Custom initialization for report panels.
     */
    protected void initializeComponents() {
        //initialize components
        buildComponents();

        //get panel name this needs to be unique
        String panelName = getPanelName();

        //set defaults
        if (properties.getProperty(panelName + ".Header") == null || properties.getProperty(panelName + ".Header").equals(localeBundle.getString("Contact_Detail"))) {
            // The key is the panel name plus ".Header", for example
            // "ContactDetailPrintPanel.Header".
            properties.setProperty(panelName + ".Header", "");
        }
        setupPageDefaults(panelName, true, "", "Letter", false, .25, .5, .5, .5);

        // The range panel's border is set here, after buildComponents, using the localized
        // "Print_Range" title.
        rangePanel.setBorder(new TitledBorder(localeBundle.getString("Print_Range")));
        // With a selection, only "Selected" stays usable and is chosen; "All" and "Parent" are
        // both disabled.
        if (hasSelection) {
            allRadio.setEnabled(false);
            parentRadio.setEnabled(false);
            selectedRadio.setSelected(true);
        } else {
            // Without a selection, an empty parent path disables "Selected" and leaves "All"
            // selected from buildComponents; a non-empty path preselects "Selected".
            if (parentPath.length() == 0)
            {
                selectedRadio.setEnabled(false);
            } else {
                selectedRadio.setSelected(true);
            }
            // Independent of the path check: with childCount 0 the parent range is disabled
            // whatever else was chosen.
            if (childCount == 0) {
                parentRadio.setEnabled(false);
            }
        }

        // pageSetupPanel is inherited; its settings are read back in prepareDocument through
        // getSettings.
        tabbedPane.addTab(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Page_Setup"), pageSetupPanel);

        //update components
        newPageBox.setSelected(newPageAfterEach);
        customFieldsBox.setSelected(printCustomFields);
        notesBox.setSelected(printNotes);

        // Mirrors the owning dialog's orientation onto this panel and all its children, flipping
        // the layout for right-to-left locales.
        applyComponentOrientation(parentDialog.getComponentOrientation());

        //update ui
        validate();
    }

    //-------------------------------------------------------------------------------------------------------------------------
    // Utilities
    //-------------------------------------------------------------------------------------------------------------------------
    protected void printLabeled(JCFrame frame, String label, String value, boolean rightToLeft) {
        // Forwards to the inherited printField with the current per-contact styles; calling it
        // before prepareDocument has set them passes null styles.
        printField(frame, label, value, labelStyle, valueStyle, rightToLeft);
    }

    //-------------------------------------------------------------------------------------------------------------------------
    // Prepare doc
    //-------------------------------------------------------------------------------------------------------------------------
    public Object prepareDocument(Object document, PageFormat pageFormat, int firstPage) {
        // Configures the inherited document from the page setup settings and page format; the flow
        // below writes into this.document, which is also what is returned.
        setupDocument(document, false, pageSetupPanel.getSettings(), null, null, null, null, pageFormat, firstPage);

        JCFlow flow = new JCFlow(this.document);

        //loader for the contact records
        ContactRecordLoader rs = new ContactRecordLoader(application);

        int queryParentId = parentId;
        if (parentRadio.isSelected()) {
            queryParentId = childCount;
        }
        // The query receives the range radio states directly, so the result set follows whichever
        // of All, Selected or Parent is chosen at print time.
        ResultSetInterface results = new ContactQuery(ContactQuery.MODE_LIST, queryParentId, parentId,
                                                      parentPath, contactType, groupId, allRadio.isSelected(),
                                                      parentRadio.isSelected(), application).execute();

        //get info about each custom field
        List fieldList = ContactUtils.getCustomFields(customFieldTemplates, true);

        // These references are read once before the loop; each iteration reads whatever these same
        // objects hold after populate has run.
        Contact contact = rs.contact;
        AddressRecord fallback = rs.otherAddress;
        AddressRecord home = rs.homeAddress;
        AddressRecord business = rs.businessAddress;
        DateFormat dateFormat = LocaleUtils.getDateFormat(DateFormat.LONG);
        HtmlEditor htmlEditor = new HtmlEditor();
        int count = 0;

        // A null result set produces the document with nothing added, and close is only called
        // when results exist.
        if (results != null) {
            while (results.moveNext()) {
                try {
                    // A row that populate rejects is skipped before any table is created, so it
                    // leaves no trace in the output.
                    if (!rs.populate(results, 0)) {
                        continue;
                    }
                    //normalize extensions
                    if (business.phoneExtension == null) {
                        business.phoneExtension = "";
                    }
                    else {
                        business.phoneExtension = business.phoneExtension.trim();
                    }
                    if (business.phone2Extension == null) {
                        business.phone2Extension = "";
                    }
                    else {
                        business.phone2Extension = business.phone2Extension.trim();
                    }

                    // Empty emails and URLs are turned into null, so the output section below only
                    // needs a null check for each.
                    if (fallback.email.length() == 0) {
                        fallback.email = null;
                    }
                    if (fallback.url.length() == 0) {
                        fallback.url = null;
                    }
                    if (home.email.length() == 0) {
                        home.email = null;
                    }
                    if (business.email.length() == 0) {
                        business.email = null;
                    }
                    if (business.url.length() == 0) {
                        business.url = null;
                    }

                    // A single 5-inch column: each contact is one table with one body cell that
                    // all fields are printed into.
                    double[] colW = new double[]{5};

                    //create table
                    JCPageTable table = new JCPageTable(this.document, JCUnit.doublesToMeasures(JCUnit.INCHES, colW), JCTableStyle.STYLE_1);

                    //create header
                    JCPageTable header = table.createHeaders();

                    // Styles the table against the flow's current frame and text style before
                    // anything is printed into it.
                    setupTable(table, flow.getCurrentFrame(), flow.getCurrentTextStyle());
                    // The header row shows first and last name joined by one space, for example
                    // "Ann Lee".
                    header.getCellFrame(0, 0).print(JCTextStyle.HEADING5, contact.firstName + ' ' + contact.lastName);
                    JCFrame frame = table.getCellFrame(0, 0);

                    // setup styles
                    labelStyle = (JCTextStyle) JCTextStyle.BOLD.clone();
                    valueStyle = (JCTextStyle) JCTextStyle.NORMAL.clone();

                    // The flag holds isLeftToRight(), so it is true for left-to-right orientation;
                    // the tab branch below runs when it is false.
                    boolean rightToLeft = LocaleUtils.getComponentOrientation().isLeftToRight();
                    if (!rightToLeft) {
                        labelStyle.setAlignment(3);
                        valueStyle.setAlignment(3);
                        // Tab stops are measured from the column width: with a 5-inch cell they
                        // fall at 3 and 5 inches, aligning values toward the right edge.
                        valueStyle.addTab(2, new JCUnit.Measure(JCUnit.INCHES,
                                                                              frame.getColumnWidth().getAs(JCUnit.
                                INCHES) -
                                2));
                        valueStyle.addTab(2, new JCUnit.Measure(JCUnit.INCHES,
                                                                              frame.getColumnWidth().getAs(JCUnit.
                                INCHES)));
                    } else {
                        // For the other case fixed stops at 2 and 4 inches place values after the
                        // labels.
                        valueStyle.addTab(1, new JCUnit.Measure(JCUnit.INCHES, 2));
                        valueStyle.addTab(1, new JCUnit.Measure(JCUnit.INCHES, 4));
                    }

                    //generate and print report
                    printLabeled(frame, localeBundle.getString("First_Name:"), contact.firstName, rightToLeft);

                    if (contact.middleName != null && contact.middleName.length() > 0) {
                        printLabeled(frame, localeBundle.getString("Middle_Name:"), contact.middleName, rightToLeft);
                    }

                    printLabeled(frame, localeBundle.getString("Last_Name:"), contact.lastName, rightToLeft);

                    if (contact.displayName != null && contact.displayName.length() > 0) {
                        printLabeled(frame, localeBundle.getString("Display_Name:"), contact.displayName, rightToLeft);
                    }

                    if (contact.nickName != null && contact.nickName.length() > 0) {
                        printLabeled(frame, localeBundle.getString("Nick_Name:"), contact.nickName, rightToLeft);
                    }

                    if (contact.company != null && contact.company.length() > 0) {
                        printLabeled(frame, localeBundle.getString("Company:"), contact.company, rightToLeft);
                    }

                    if (contact.occupation != null && contact.occupation.length() > 0) {
                        printLabeled(frame, localeBundle.getString("Occupation:"), contact.occupation, rightToLeft);
                    }

                    if (contact.birthDate != null) {
                        // Birthdays use the long date format set up before the loop.
                        printLabeled(frame, localeBundle.getString("Birthday:"), dateFormat.format(contact.birthDate), rightToLeft);
                    }

                    if (contact.categoryLinks != null && contact.categoryLinks.length() > 0) {
                        printLabeled(frame, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Linked_Categories:"),
                                     contact.categoryLinks, rightToLeft);
                    }

                    if (contact.contactLinks != null && contact.contactLinks.length() > 0) {
                        printLabeled(frame, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Linked_Contacts:"),
                                     contact.contactLinks, rightToLeft);
                    }

                    // Creator name always prints, followed by a blank line that separates the
                    // identity block from the follow-up section.
                    printLabeled(frame, localeBundle.getString("Created_By:"), rs.createdByName, rightToLeft);
                    frame.newLine(labelStyle);

                    //put follow up type
                    if (rs.followUpStatus > 0) {
                        String followupText = AddressFormat.getStringArray("FollowUpStatusText")[rs.followUpStatus];
                        String resolutionText = "";
                        // A null follow-up message prints as an empty value next to the status
                        // label.
                        if (rs.followUpMessage != null) {
                            resolutionText = rs.followUpMessage;
                        }

                        printLabeled(frame, followupText + ':', resolutionText, rightToLeft);

                        //put follow up date
                        if (rs.followUpDate != null) {
                            // The constructor's date is replaced at once by setTime; only the hour
                            // and minute of the follow-up date are examined.
                            java.util.Calendar cal = new GregorianCalendar(1970, 1, 1);
                            cal.setTime(rs.followUpDate);

                            //IT IS A DATE (not date and time)
                            if (cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0) {
                                printLabeled(frame, LocaleUtils.getString("Resources/LocaleInfo", "Follow_up_date:"),
                                             dateFormat.format(rs.followUpDate), rightToLeft);
                            } else //IT IS A DATE AND TIME
                            {
                                printLabeled(frame, LocaleUtils.getString("Resources/LocaleInfo", "Follow_up_date:"),
                                             LocaleUtils.getDateTimeFormat(DateFormat.FULL, DateFormat.MEDIUM).format(rs.followUpDate),
                                             rightToLeft);
                            }
                        }

                        frame.newLine(labelStyle);
                    }

                    //note that if we don't have any address text, then we don't print the name - because an address with no address text is just the name
                    if (contact.homeEnabled &&
                        (home.street.length() > 0 || home.city.length() > 0)) {
                        printAddress(frame, 1, contact.mailingAddressType, home, rightToLeft);
                    }
                    if (contact.businessEnabled &&
                        (business.street.length() > 0 || business.city.length() > 0)) {
                        printAddress(frame, 2, contact.mailingAddressType, business, rightToLeft);
                    }
                    if (contact.otherEnabled &&
                        (fallback.street.length() > 0 || fallback.city.length() > 0)) {
                        printAddress(frame, 3, contact.mailingAddressType, fallback, rightToLeft);
                    }

                    // Phones are formatted with the address's phoneTemplate minus one, or
                    // fallbackIndex when the template is 0; template 3 selects format index 2.
                    frame.newLine(labelStyle);
                    if (contact.homeEnabled && home.phone != null && home.phone.length() > 0) {
                        printLabeled(frame, localeBundle.getString("Home:"),
                                     PhoneFormatter.format(home.phone, home.phoneTemplate ==
                                        0 ?
                                        fallbackIndex : home.phoneTemplate - 1),
                                     rightToLeft);
                    }
                    // Second phone and fax reuse the home address's single phoneTemplate.
                    if (contact.homeEnabled && home.phone2 != null && home.phone2.length() > 0) {
                        printLabeled(frame, localeBundle.getString("Home2:"),
                                     PhoneFormatter.format(home.phone2, home.phoneTemplate ==
                                        0 ?
                                        fallbackIndex : home.phoneTemplate - 1),
                                     rightToLeft);
                    }
                    if (contact.homeEnabled && home.fax != null && home.fax.length() > 0) {
                        printLabeled(frame, localeBundle.getString("Home_Fax:"),
                                     PhoneFormatter.format(home.fax, home.phoneTemplate ==
                                        0 ?
                                        fallbackIndex : home.phoneTemplate - 1),
                                     rightToLeft);
                    }
                    // Business numbers get the localized "Ext" word and the extension appended
                    // when one is set, for example the formatted number followed by " Ext 42".
                    if (contact.businessEnabled &&
                        business.phone != null && business.phone.length() > 0) {
                        String number = PhoneFormatter.format(business.phone, business.phoneTemplate ==
                            0 ? fallbackIndex :
                            business.phoneTemplate - 1);
                        if (business.phoneExtension != null &&
                            business.phoneExtension.length() > 0) {
                            number += ' ' + LocaleUtils.getString("Resources/LocaleInfo", "Ext") + ' ' + business.phoneExtension;
                        }
                        printLabeled(frame, localeBundle.getString("Business:"), number, rightToLeft);
                    }
                    if (contact.businessEnabled &&
                        business.phone2 != null && business.phone2.length() > 0) {
                        String number = PhoneFormatter.format(business.phone2, business.phoneTemplate ==
                            0 ? fallbackIndex :
                            business.phoneTemplate - 1);
                        if (business.phone2Extension != null &&
                            business.phone2Extension.length() > 0) {
                            number += ' ' + LocaleUtils.getString("Resources/LocaleInfo", "Ext") + ' ' + business.phone2Extension;
                        }
                        printLabeled(frame, localeBundle.getString("Business2:"), number, rightToLeft);
                    }
                    if (contact.businessEnabled &&
                        business.fax != null && business.fax.length() > 0) {
                        printLabeled(frame, localeBundle.getString("Business_Fax:"),
                                     PhoneFormatter.format(business.fax, business.phoneTemplate ==
                                        0 ?
                                        fallbackIndex : business.phoneTemplate - 1),
                                     rightToLeft);
                    }
                    // The other-address numbers are printed as mobile, direct and pager without
                    // checking an enabled flag, unlike the home and business numbers.
                    if (fallback.phone != null &&
                        fallback.phone.length() > 0) {
                        printLabeled(frame, localeBundle.getString("Mobile:"),
                                     PhoneFormatter.format(fallback.phone, fallback.phoneTemplate ==
                                        0 ?
                                        fallbackIndex : fallback.phoneTemplate - 1),
                                     rightToLeft);
                    }
                    if (fallback.phone2 != null &&
                        fallback.phone2.length() > 0) {
                        printLabeled(frame, localeBundle.getString("Direct:"),
                                     PhoneFormatter.format(fallback.phone2, fallback.phoneTemplate ==
                                        0 ?
                                        fallbackIndex : fallback.phoneTemplate - 1),
                                     rightToLeft);
                    }
                    if (fallback.fax != null &&
                        fallback.fax.length() > 0) {
                        printLabeled(frame, localeBundle.getString("Pager:"),
                                     PhoneFormatter.format(fallback.fax, fallback.phoneTemplate ==
                                        0 ?
                                        fallbackIndex : fallback.phoneTemplate - 1),
                                     rightToLeft);
                    }
                    // These checks rely on the earlier conversion of empty strings to null.
                    if (fallback.email != null) {
                        printLabeled(frame, localeBundle.getString("Email:"), fallback.email, rightToLeft);
                    }
                    if (home.email != null) {
                        printLabeled(frame, localeBundle.getString("Home_Email:"), home.email, rightToLeft);
                    }
                    if (business.email != null) {
                        printLabeled(frame, localeBundle.getString("Work_Email:"), business.email,
                                     rightToLeft);
                    }
                    if (business.url != null) {
                        printLabeled(frame, localeBundle.getString("Web:"), business.url, rightToLeft);
                    }
                    if (fallback.url != null) {
                        printLabeled(frame, localeBundle.getString("Web2:"), fallback.url, rightToLeft);
                    }

                    // Custom fields print only when the option is on and the template list could
                    // be built.
                    if (this.printCustomFields && fieldList != null) {
                        //clear value of custom fields
                        Iterator fields = fieldList.iterator();
                        while (fields.hasNext()) {
                            CustomField field = (CustomField) fields.next();
                            field.setValue("");
                        }

                        //gather fields and values from XML
                        Document doc = ContactUtils.parseXml(contact.customFieldValues);
                        Element e = ContactUtils.findElement(doc, "UVCFields1.0");

                        if (e != null) {

                            //Print field name / value pairs to report
                            ContactUtils.applyCustomFieldValues(fieldList, e);

                            frame.newLine(labelStyle);

                            Iterator previouslyFilledFields = fieldList.iterator();

                            while (previouslyFilledFields.hasNext()) {
                                CustomField field = (CustomField)
                                                    previouslyFilledFields.next();
                                // Because the reset stores "" rather than null, a field with no
                                // stored value still passes the null check and prints with an
                                // empty value unless it is hidden.
                                String fieldValue = field.getValue();

                                if (fieldValue != null &&
                                    !field.hidden) {
                                    printLabeled(frame,
                                                 ContactUtils.getFieldLabel(field.
                                        name),
                                                 fieldValue, rightToLeft);
                                }
                            }
                        }
                    }

                    // Ends the cell content; the table enters the page flow only at flow.print,
                    // after all its fields are written.
                    frame.newLine(labelStyle);

                    //print table
                    flow.print(table);
                    // Notes go into the flow below the table, not inside it, with a bold heading
                    // line and then the note body in the value style.
                    if (this.printNotes && contact.notes != null &&
                        contact.notes.length() > 0) {
                        flow.setCurrentTextStyle(labelStyle);
                        flow.print(localeBundle.getString("Notes:"));
                        flow.newLine();
                        flow.setCurrentTextStyle(valueStyle);
                        // The HTML notes are parsed by the editor and replaced with the document's
                        // plain text, so markup never reaches the page.
                        htmlEditor.setHtml(contact.notes);
                        contact.notes = htmlEditor.getDocument().getText(0,
                                htmlEditor.getDocument().getLength());
                        printParagraph(flow, contact.notes, false);
                    }
                    // A paragraph break always follows each contact, and a page break as well when
                    // the new-page option is set.
                    flow.newParagraph();

                    //new page?
                    if (newPageAfterEach) {
                        flow.newPage();
                    }
                    count++;
                } catch (Throwable e) {
                    UVCLogger.logException(e, "ContactDetailPrintPanel: " + e, true);
                }
            }

            //close result set
            results.close();
        }
        return this.document;
    }

    /**
     * Prints one address block in the given frame, labelled by whether this address is the
     * contact's mailing address.
     */
    private void printAddress(JCFrame frame, int addressType, int preferredType, AddressRecord address,
                              boolean rightToLeft) {
        String label = "";
        // When addressType matches the preferred mailing type, the "& Mailing" label is used. With
        // mailing type 2, business prints "Business_&_Mailing_Address:" while home prints
        // "Home_Address:". Codes outside 1–3 leave the label empty.
        if (addressType == preferredType) {
            if (addressType == 1) {
                label = localeBundle.getString("Home_&_Mailing_Address:");
            } else if (addressType == 2) {
                label = localeBundle.getString("Business_&_Mailing_Address:");
            } else if (addressType == 3) {
                label = localeBundle.getString("Mailing_Address:");
            }
        } else {
            if (addressType == 1) {
                label = localeBundle.getString("Home_Address:");
            } else if (addressType == 2) {
                label = localeBundle.getString("Business_Address:");
            } else if (addressType == 3) {
                label = localeBundle.getString("Other_Address:");
            }
        }

        // With the flag true the label and the value start on one line, separated by one tab.
        // Otherwise two tabs precede the label, and the value starts on the next line.
        if (rightToLeft) {
            frame.print(labelStyle, label);
            frame.tab(valueStyle);
        } else {
            frame.tab(valueStyle);
            frame.tab(valueStyle);
            frame.print(labelStyle, label);
            frame.newLine(labelStyle);
        }
        StringBuilder addressStr = new StringBuilder();
        // The address text is built by the record itself and printed through the inherited
        // printValue with the current value style.
        address.appendTo(addressStr);
        printValue(frame, valueStyle, addressStr.toString(), rightToLeft);

        // A line break after each address keeps consecutive address blocks apart.
        frame.newLine(labelStyle);
    }

    //-------------------------------------------------------------------------------------------------------------------------
    // Events
    //-------------------------------------------------------------------------------------------------------------------------

    /**
     * Stores the current selections, or prints the report when print is set.
     *
     * @param print whether the report is to be printed
     */
    public boolean doOk(boolean print) {
        // Without printing, the checkbox states are stored into the option fields that
        // initializeComponents and prepareDocument read.
        if (!print) {
            newPageAfterEach = newPageBox.isSelected();
            printCustomFields = customFieldsBox.isSelected();
            printNotes = notesBox.isSelected();

            return true;
        }

        // Printing does not store the checkbox states, so prepareDocument uses the options as they
        // were last stored.
        print();
        // Both paths report success; nothing here can return false.
        return true;
    }

    public static String getPanelName() {
        // Serves as the unique prefix for this panel's keys in the preferences, such as the
        // ".Header" key.
        return "ContactDetailPrintPanel";
    }

    public String getTitle() {
        // contactType 1 gives the personal title, 2 the business title, and any other value the
        // general contact title.
        if (contactType == 1) {
            return localeBundle.getString("Contacts\\Personal_Contact_Detail");
        } else if (contactType == 2) {
            return localeBundle.getString("Contacts\\Business_Contact_Detail");
        } else {
            return localeBundle.getString("Contacts\\Contact_Details");
        }
    }
}
