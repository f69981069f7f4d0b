/*
 * Print-options panel and document builder for a contact list. initializeComponents builds a
 * General tab with column checkboxes and a print-range radio group, then enables or disables those
 * choices from the selection state, the parent folder id and the user's subscription. doOk with
 * bPrint false copies the checkbox states into the show* fields. prepareDocument later reads those
 * fields, not the checkboxes, to size the table and pick the columns to fill. prepareDocument runs
 * a ContactQuery for the chosen range, loads each result row through ContactRecordLoader, and
 * prints one table row per loaded contact: a name column, then the enabled optional columns in a
 * fixed order.
 */
package app.contact.print;

import model.data.AddressRecord;
import model.data.Contact;

import contacts.ContactRecordLoader;

import app.contacts.ContactQuery;

import com.klg.jclass.page.EndOfFrameException;
import com.klg.jclass.page.JCDrawStyle;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetInterface;
import com.uvc.ui.UvcCheckBox;
import com.uvc.swing.UvcPanel;
import com.uvc.ui.UvcRadioButton;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.print.PageFormat;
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

public class ContactPrintPanel extends BasePrintPanel {
  /**
   * Column flags read by prepareDocument. They start with these values and change only when doOk
   * runs with bPrint false.
   */
  private boolean showPhoneNumbers = true;
  private boolean showEmailAccounts = true;
  private boolean showWebAddresses = true;
  private boolean showHomeAddress = false;
  private boolean showWorkAddress = false;
  /**
   * getTitle compares this with 1 and 2 to pick the title, and it is passed through to
   * ContactQuery.
   */
  private int listType = 0;
  /**
   * Template index used when an address's own phoneTemplate is 0. Otherwise the stored template
   * minus one is what goes to PhoneFormatter.
   */
  private final int defaultPhoneTemplate;
  private final AbstractApplication application;
  /**
   * Zero disables the parent-range option. Otherwise this becomes the query's start id when that
   * option is chosen.
   */
  private final int parentFolderId;
  private final int groupId;
  /**
   * When hasSelection is false, length() is called on this, so it must not be null then. An empty
   * string disables the selected-range option.
   */
  private final String selectedIds;
  private final int userCode;
  private final String userName;
  /**
   * When true, only the selected-contacts option stays enabled, and it is preselected.
   */
  private final boolean hasSelection;
  private final ResourceBundle bundle = AddressFormat.getBundle("Resources/Contact/LocaleInfo");
  private JCheckBox phoneCheckBox;
  private JCheckBox webCheckBox;
  private JCheckBox homeAddressCheckBox;
  private JCheckBox emailCheckBox;
  private JCheckBox workAddressCheckBox;
  private JRadioButton allContactsButton;
  private JRadioButton selectedContactsButton;
  private JRadioButton parentContactsButton;
  private ButtonGroup rangeGroup;
  private ButtonGroup listGroup;
  private JPanel optionsPanel;
  private JPanel checkBoxPanel;
  private JPanel rangePanel;
  private JTabbedPane tabbedPane;

  /**
   * Only stores arguments. Widgets are created later in buildUi, so the widget fields stay null
   * until initializeComponents runs.
   */
  public ContactPrintPanel(AbstractApplication application, Properties properties, int userCode, String userName, int groupId, int parentFolderId, String selectedIds, int defaultPhoneTemplate, int listType, boolean hasSelection, boolean bDefaultPanel) {
    super();
    this.application = application;
    this.userCode = userCode;
    this.userName = userName;
    this.parentFolderId = parentFolderId;
    this.groupId = groupId;
    this.selectedIds = selectedIds;
    this.listType = listType;
    this.hasSelection = hasSelection;
    this.bDefaultPanel = bDefaultPanel;
    this.properties = properties;
    this.defaultPhoneTemplate = defaultPhoneTemplate;
  }

  /**
   * Creates every widget and lays out the General tab: checkboxes stacked in checkBoxPanel and
   * radio buttons in rangePanel, both inside optionsPanel. This must run before any other code
   * touches the widget fields.
   */
  private void buildUi() {
    this.rangeGroup = new ButtonGroup();
    this.listGroup = new ButtonGroup();
    this.tabbedPane = new JTabbedPane();
    this.optionsPanel = new UvcPanel();
    this.checkBoxPanel = new UvcPanel();
    this.phoneCheckBox = new UvcCheckBox();
    this.emailCheckBox = new UvcCheckBox();
    this.webCheckBox = new UvcCheckBox();
    this.homeAddressCheckBox = new UvcCheckBox();
    this.workAddressCheckBox = new UvcCheckBox();
    this.rangePanel = new UvcPanel();
    this.allContactsButton = new UvcRadioButton();
    this.selectedContactsButton = new UvcRadioButton();
    this.parentContactsButton = new UvcRadioButton();

    this.setLayout(new BorderLayout());

    this.optionsPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 15, 20));

    // Zero rows with one column lets the grid add one row per checkbox added below.
    this.checkBoxPanel.setLayout(new GridLayout(0, 1, 0, 5));

    this.phoneCheckBox.setText(this.bundle.getString("Show_phone_numbers"));
    this.checkBoxPanel.add(this.phoneCheckBox);

    this.emailCheckBox.setText(this.bundle.getString("Show_e-mail_accounts"));
    this.checkBoxPanel.add(this.emailCheckBox);

    this.webCheckBox.setText(this.bundle.getString("Show_web_addresses"));
    this.checkBoxPanel.add(this.webCheckBox);

    this.homeAddressCheckBox.setText(this.bundle.getString("Show_home_address_(Gold_Edition_Only)"));
    this.checkBoxPanel.add(this.homeAddressCheckBox);

    this.workAddressCheckBox.setText(this.bundle.getString("Show_work_address_(Gold_Edition_Only)"));
    this.checkBoxPanel.add(this.workAddressCheckBox);

    this.optionsPanel.add(this.checkBoxPanel);

    this.rangePanel.setPreferredSize(new Dimension(440, 105));
    this.rangePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 25, 5));

    // All three range buttons share rangeGroup, so exactly one can be selected. All Contacts
    // starts selected, which is the case left in place when no selection exists.
    this.rangeGroup.add(this.allContactsButton);
    this.allContactsButton.setSelected(true);
    this.allContactsButton.setText(this.bundle.getString("All_Contacts"));
    this.rangePanel.add(this.allContactsButton);

    this.rangeGroup.add(this.selectedContactsButton);
    this.selectedContactsButton.setText(this.bundle.getString("Selected_Contacts"));
    this.rangePanel.add(this.selectedContactsButton);

    this.rangeGroup.add(this.parentContactsButton);
    this.parentContactsButton.setText(this.bundle.getString("Contacts_under_Selected_Parent"));
    this.rangePanel.add(this.parentContactsButton);

    this.optionsPanel.add(this.rangePanel);

    this.tabbedPane.addTab(this.bundle.getString("General"), this.optionsPanel);
    this.add(this.tabbedPane, BorderLayout.CENTER);
  }

  @Override
  protected void initializeComponents() {
    // buildUi must come first, because the rest of this method enables, selects and adds borders
    // to the widgets it creates.
    buildUi();

    String panelName = getPanelName();
    // A missing header, or one still equal to the localized default title, is stored as empty
    // text, so the stored default title is not carried over as a header. Any other header text is
    // kept.
    if (this.properties.getProperty(panelName + ".Header") == null
            || this.properties.getProperty(panelName + ".Header").equals(this.bundle.getString("Contact_List"))) {
      this.properties.setProperty(panelName + ".Header", "");
    }

    this.setupPageDefaults(panelName, true, "", "Letter", false, .25, .5, .5, .5);

    this.rangePanel.setBorder(new TitledBorder(this.bundle.getString("Print_Range")));

    // With a selection, the range is forced to selected contacts. Without one, each other option
    // is disabled when its input is absent: an empty selectedIds string, or a parent folder id of
    // 0.
    if (this.hasSelection) {
      this.allContactsButton.setEnabled(false);
      this.parentContactsButton.setEnabled(false);
      this.selectedContactsButton.setSelected(true);
    } else {
      if (this.selectedIds.length() == 0) {
        this.selectedContactsButton.setEnabled(false);
      }

      if (this.parentFolderId == 0) {
        this.parentContactsButton.setEnabled(false);
      }
    }

    // Without the GOLD1 subscription the two address checkboxes are disabled. This check passes
    // false and no dialog, unlike ContactTablePrintPanel.doOk, which passes true and its dialog.
    if (!this.application.getUserPreferenceData().isSubscribedUser("GOLD1", false, null, null)) {
      this.homeAddressCheckBox.setEnabled(false);
      this.workAddressCheckBox.setEnabled(false);
    }

    this.tabbedPane.addTab(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Page_Setup"), this.pageSetupPanel);

    // Checkboxes are seeded from the show* fields, so values saved by an earlier doOk on this
    // instance show up again.
    this.phoneCheckBox.setSelected(this.showPhoneNumbers);
    this.emailCheckBox.setSelected(this.showEmailAccounts);
    this.webCheckBox.setSelected(this.showWebAddresses);
    this.homeAddressCheckBox.setSelected(this.showHomeAddress);
    this.workAddressCheckBox.setSelected(this.showWorkAddress);

    // parentDialog must already be set here, because its orientation is read and applied to every
    // child component.
    this.applyComponentOrientation(this.parentDialog.getComponentOrientation());

    this.validate();
  }

  @Override
  public Object prepareDocument(Object printJob, PageFormat pageFormat, int pageNumber) {
    // The flow and the table below are built on the document field after this call.
    this.setupDocument(printJob, false, this.pageSetupPanel.getSettings(), null, null, null, null, pageFormat, pageNumber);
    JCFlow flow = new JCFlow(this.document);
    JCPageTable table;

    // One column for the name plus one per enabled flag. For example, phones and e-mail only gives
    // 3 columns.
    int columns = 1; // name
    if (this.showPhoneNumbers) {
      columns++;
    }

    if (this.showEmailAccounts) {
      columns++;
    }

    if (this.showWebAddresses) {
      columns++;
    }

    if (this.showHomeAddress) {
      columns++;
    }

    if (this.showWorkAddress) {
      columns++;
    }

    // Every column is one inch wide, so all five optional columns give a six-inch table.
    double[] widths = new double[columns];
    widths[0] = 1.0; // name
    for (int i = 1; i < columns; i++) {
      widths[i] = 1.0;
    }

    table = new JCPageTable(this.document, JCUnit.doublesToMeasures(JCUnit.INCHES, widths));
    table.setColumnBorder(JCDrawStyle.LINE_1POINT);
    table.setHeaderBorder(JCDrawStyle.LINE_DOUBLE);

    // Header cells are filled below in the same order the flags were counted, which keeps each
    // heading's column in line with the widths array.
    JCPageTable header = table.createHeaders();

    this.setupTable(table, flow.getCurrentFrame(), flow.getCurrentTextStyle());

    // The shared HEADING_BOLD and NORMAL styles are cloned, so the font and size changes apply to
    // the copies only.
    JCTextStyle headingTextStyle = (JCTextStyle) JCTextStyle.HEADING_BOLD.clone();
    JCTextStyle bodyTextStyle = (JCTextStyle) JCTextStyle.NORMAL.clone();

    headingTextStyle.setFontFamily("Arial");
    headingTextStyle.setAlignment(4);
    headingTextStyle.makeImmutable();
    bodyTextStyle.setFontFamily("Arial");
    bodyTextStyle.setPointSize(8.0);

    try {
      // col advances only for enabled columns, so each heading lands in the next free column. For
      // example, with e-mail off, Web_Address goes in column 2. If a header cell overflows,
      // EndOfFrameException skips the remaining headings and printing continues with the rows.
      int col = 0;

      // name
      header.getCellFrame(0, col).print(headingTextStyle, this.bundle.getString("Name"));

      // phone numbers
      if (this.showPhoneNumbers) {
        col++;
        header.getCellFrame(0, col).print(headingTextStyle, this.bundle.getString("Phone_Numbers"));
      }

      // e-mail accounts
      if (this.showEmailAccounts) {
        col++;
        header.getCellFrame(0, col).print(headingTextStyle, this.bundle.getString("Email_Accounts"));
      }

      // web addresses
      if (this.showWebAddresses) {
        col++;
        header.getCellFrame(0, col).print(headingTextStyle, this.bundle.getString("Web_Address"));
      }

      // home address
      if (this.showHomeAddress) {
        col++;
        header.getCellFrame(0, col).print(headingTextStyle, this.bundle.getString("Home_Address"));
      }

      // work address
      if (this.showWorkAddress) {
        col++;
        header.getCellFrame(0, col).print(headingTextStyle, this.bundle.getString("Business_Address"));
      }
    } catch (EndOfFrameException eofe) {
    }

    // The four objects taken from the loader are fetched once, before the loop, and read after
    // every populate call. Each record's values must therefore be written into these same objects.
    ContactRecordLoader recordLoader = new ContactRecordLoader(this.application);
    int startContactId;
    // With the parent-range option the query starts at parentFolderId. For the all and selected
    // ranges it starts at userCode.
    if (this.parentContactsButton.isSelected()) {
      startContactId = this.parentFolderId;
    } else {
      startContactId = this.userCode;
    }

    // The range reaches ContactQuery as the two booleans; selected contacts is the case where both
    // are false.
    ResultSetInterface rsData = new ContactQuery(ContactQuery.MODE_LIST, startContactId, this.userCode, this.selectedIds, this.listType, this.groupId, this.allContactsButton.isSelected(), this.parentContactsButton.isSelected(), this.application).execute();
    Contact contact = recordLoader.contact;
    AddressRecord personal = recordLoader.otherAddress;
    AddressRecord home = recordLoader.homeAddress;
    AddressRecord work = recordLoader.businessAddress;

    // row advances only after a contact's cells are written, so rejected or failing records do not
    // take up a row index.
    int row = 0;
    if (rsData != null) {
      while (rsData.moveNext()) {
        try {
          // Records that populate rejects are skipped before anything is printed for them.
          if (!recordLoader.populate(rsData, 0)) {
            continue;
          }

          // Extensions become trimmed, non-null strings before the phone column tests their
          // length.
          if (work.phoneExtension == null) {
            work.phoneExtension = "";
          } else {
            work.phoneExtension = work.phoneExtension.trim();
          }

          if (work.phone2Extension == null) {
            work.phone2Extension = "";
          } else {
            work.phone2Extension = work.phone2Extension.trim();
          }

          int col = 0;
          // The name is always column 0, written as first name, a space, then last name.
          table.getCellFrame(row, col).print(bodyTextStyle, contact.firstName + ' ' + contact.lastName);

          // Empty e-mail and URL strings become null so the columns below can test presence with a
          // null check. length() is called on these fields, so populate must leave them non-null.
          if (personal.email.length() == 0) {
            personal.email = null;
          }

          if (personal.url.length() == 0) {
            personal.url = null;
          }

          if (home.email.length() == 0) {
            home.email = null;
          }

          if (work.email.length() == 0) {
            work.email = null;
          }

          if (work.url.length() == 0) {
            work.url = null;
          }

          // phone numbers
          if (this.showPhoneNumbers) {
            col++;
            // Phone lines follow a fixed order: home numbers only when homeEnabled, then mobile,
            // direct and pager from the other address, then work numbers only when
            // businessEnabled. Each number uses its address's phoneTemplate minus one, or
            // defaultPhoneTemplate when that is 0. For example, a stored 3 formats with template
            // 2.
            StringBuilder sb = new StringBuilder();
            if (contact.homeEnabled) {
              if (home.phone != null && home.phone.length() > 0) {
                sb.append(this.bundle.getString("Home:")).append(' ').append(PhoneFormatter.format(home.phone, home.phoneTemplate == 0 ? this.defaultPhoneTemplate : home.phoneTemplate - 1)).append('\n');
              }
              if (home.phone2 != null && home.phone2.length() > 0) {
                sb.append(this.bundle.getString("Home2:")).append(' ').append(PhoneFormatter.format(home.phone2, home.phoneTemplate == 0 ? this.defaultPhoneTemplate : home.phoneTemplate - 1)).append('\n');
              }

              if (home.fax != null && home.fax.length() > 0) {
                sb.append(this.bundle.getString("Home_Fax:")).append(' ').append(PhoneFormatter.format(home.fax, home.phoneTemplate == 0 ? this.defaultPhoneTemplate : home.phoneTemplate - 1)).append('\n');
              }
            }

            if (personal.phone != null && personal.phone.length() > 0) {
              sb.append(this.bundle.getString("Mobile:")).append(' ').append(PhoneFormatter.format(personal.phone, personal.phoneTemplate == 0 ? this.defaultPhoneTemplate : personal.phoneTemplate - 1)).append('\n');
            }

            if (personal.phone2 != null && personal.phone2.length() > 0) {
              sb.append(this.bundle.getString("Direct:")).append(' ').append(PhoneFormatter.format(personal.phone2, personal.phoneTemplate == 0 ? this.defaultPhoneTemplate : personal.phoneTemplate - 1)).append('\n');
            }

            if (personal.fax != null && personal.fax.length() > 0) {
              sb.append(this.bundle.getString("Pager:")).append(' ').append(PhoneFormatter.format(personal.fax, personal.phoneTemplate == 0 ? this.defaultPhoneTemplate : personal.phoneTemplate - 1)).append('\n');
            }

            if (contact.businessEnabled) {
              if (work.phone != null && work.phone.length() > 0) {
                // A work number gets its trimmed extension after the localized Ext label before
                // the newline. For example, a number with extension 12 ends in the Ext label
                // followed by 12.
                sb.append(this.bundle.getString("Work:")).append(' ').append(PhoneFormatter.format(work.phone, work.phoneTemplate == 0 ? this.defaultPhoneTemplate : work.phoneTemplate - 1));

                if (work.phoneExtension != null && work.phoneExtension.length() > 0) {
                  sb.append(' ').append(LocaleUtils.getString("Resources/LocaleInfo", "Ext")).append(' ').append(work.phoneExtension);
                }

                sb.append('\n');
              }

              if (work.phone2 != null && work.phone2.length() > 0) {
                sb.append(this.bundle.getString("Work2:")).append(' ').append(PhoneFormatter.format(work.phone2, work.phoneTemplate == 0 ? this.defaultPhoneTemplate : work.phoneTemplate - 1));

                if (work.phone2Extension != null && work.phone2Extension.length() > 0) {
                  sb.append(' ').append(LocaleUtils.getString("Resources/LocaleInfo", "Ext")).append(' ').append(work.phone2Extension);
                }

                sb.append('\n');
              }

              if (work.fax != null && work.fax.length() > 0) {
                sb.append(this.bundle.getString("Fax:")).append(' ').append(PhoneFormatter.format(work.fax, work.phoneTemplate == 0 ? this.defaultPhoneTemplate : work.phoneTemplate - 1)).append('\n');
              }
            }

            // Every entry ends in a newline. The last newline becomes a space so the cell does not
            // end with a blank line, and an empty builder leaves the cell unprinted. The e-mail
            // and web columns below use the same step.
            int nLength = sb.length();
            if (nLength > 0) {
              sb.setCharAt(nLength - 1, ' ');
              printText(table.getCellFrame(row, col), bodyTextStyle, sb.toString());
            }
          }

          // e-mail accounts
          if (this.showEmailAccounts) {
            col++;
            StringBuilder sb = new StringBuilder();
            // E-mail lines come from the other, home and work addresses in that order, each with
            // its localized prefix. Only values left non-null by the empty-to-null step above
            // appear.
            if (personal.email != null) {
              sb.append(LocaleUtils.getString("Resources/LocaleInfo", "P:")).append(' ').append(personal.email).append('\n');
            }

            if (home.email != null) {
              sb.append(LocaleUtils.getString("Resources/LocaleInfo", "H:")).append(' ').append(home.email).append('\n');
            }

            if (work.email != null) {
              sb.append(LocaleUtils.getString("Resources/LocaleInfo", "W:")).append(' ').append(work.email).append('\n');
            }

            int nLength = sb.length();
            if (nLength > 0) {
              sb.setCharAt(nLength - 1, ' ');
              printText(table.getCellFrame(row, col), bodyTextStyle, sb.toString());
            }
          }

          // web addresses
          if (this.showWebAddresses) {
            col++;
            StringBuilder sb = new StringBuilder();
            // The web column has no home entry; only the other and work URLs are listed.
            if (personal.url != null) {
              sb.append(LocaleUtils.getString("Resources/LocaleInfo", "P:")).append(' ').append(personal.url).append('\n');
            }

            if (work.url != null) {
              sb.append(LocaleUtils.getString("Resources/LocaleInfo", "W:")).append(' ').append(work.url).append('\n');
            }

            int nLength = sb.length();
            if (nLength > 0) {
              sb.setCharAt(nLength - 1, ' ');
              printText(table.getCellFrame(row, col), bodyTextStyle, sb.toString());
            }
          }

          // home address
          if (this.showHomeAddress) {
            col++;
            // An address prints only if its section is enabled and it has a street or a city. A
            // record with only a postal code, for example, leaves the cell empty.
            if (contact.homeEnabled && (home.street.length() > 0 || home.city.length() > 0)) {
              printText(table.getCellFrame(row, col), bodyTextStyle, home.appendTo(null).toString());
            }
          }

          // work address
          if (this.showWorkAddress) {
            col++;
            if (contact.businessEnabled && (work.street.length() > 0 || work.city.length() > 0)) {
              printText(table.getCellFrame(row, col), bodyTextStyle, work.appendTo(null).toString());
            }
          }

          row++;
        } catch (Throwable e) {
          UVCLogger.logException(e, "ContactPrintPanel: " + e, true);
        }
      }

      // Closed only when the query returned a result set. A null result prints a table with
      // headers and no rows.
      rsData.close();
    }

    // The table is flowed into the document once, after all rows are written.
    flow.print(table);

    return this.document;
  }

  @Override
  public boolean doOk(boolean bPrint) {
    // bPrint false saves the checkbox states for prepareDocument and returns without printing.
    // bPrint true prints with the fields as last saved, which are the initial values if no false
    // call came first.
    if (!bPrint) {
      this.showPhoneNumbers = this.phoneCheckBox.isSelected();
      this.showEmailAccounts = this.emailCheckBox.isSelected();
      this.showWebAddresses = this.webCheckBox.isSelected();
      this.showHomeAddress = this.homeAddressCheckBox.isSelected();
      this.showWorkAddress = this.workAddressCheckBox.isSelected();

      return true;
    }

    this.print();

    return true;
  }

  /**
   * Static name used as the prefix of this panel's property keys, as in ContactPrintPanel.Header.
   */
  public static String getPanelName() {
    return "ContactPrintPanel";
  }

  @Override
  public String getTitle() {
    // listType 1 and 2 select the personal and business titles. Any other value gets the generic
    // contact-list title.
    if (this.listType == 1) {
      return this.bundle.getString("Contacts\\Personal_Contact_List");
    } else if (this.listType == 2) {
      return this.bundle.getString("Contacts\\Business_Contact_List");
    }

    return this.bundle.getString("Contacts\\Contact_List");
  }
}
