/*
 * Print-options panel that prints a Swing contact table. initializeComponents builds a General tab
 * holding only an info label, clears a default header property, applies page defaults and adds the
 * page-setup tab. prepareDocument converts the JTable into a single page table and flows it into
 * the document. doOk runs a GOLD1 subscription check before anything else, whether bPrint is true
 * or false.
 */
package app.contact.print;

import com.klg.jclass.page.JCDrawStyle;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCPageTable;
import com.uvc.core.AbstractApplication;
import com.uvc.swing.UvcPanel;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.print.PageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import printing.BasePrintPanel;
import labels.AddressFormat;

public class ContactTablePrintPanel extends BasePrintPanel {
  private final AbstractApplication application;
  /**
   * Source of every printed column and row; its current contents are read each time
   * prepareDocument runs.
   */
  private final JTable contactTable;
  private final ResourceBundle bundle = AddressFormat.getBundle("Resources/Contact/LocaleInfo");
  private JPanel panel;
  private JLabel infoLabel;
  private JTabbedPane tabbedPane;

  public ContactTablePrintPanel(AbstractApplication application, Properties properties, JTable contactTable, boolean bDefaultPanel) {
    super();
    this.application = application;
    this.bDefaultPanel = bDefaultPanel;
    this.properties = properties;
    this.contactTable = contactTable;
  }

  private void buildUi() {
    this.tabbedPane = new JTabbedPane();
    this.panel = new UvcPanel();
    this.infoLabel = new JLabel();

    this.setLayout(new BorderLayout());

    this.panel.setLayout(new FlowLayout(FlowLayout.LEADING, 15, 20));

    this.infoLabel.setText(this.bundle.getString("This_shows_the_contacts_as_listed_on_your_screen"));
    this.panel.add(this.infoLabel);

    this.tabbedPane.addTab(this.bundle.getString("General"), this.panel);
    this.add(this.tabbedPane, BorderLayout.CENTER);
  }

  @Override
  protected void initializeComponents() {
    // buildUi must come first, because the page-setup tab is added to the tabbed pane it creates.
    buildUi();

    String panelName = getPanelName();
    // A missing header, or one equal to the localized default title, is stored as empty text; any
    // other header is kept.
    if (this.properties.getProperty(panelName + ".Header") == null
            || this.properties.getProperty(panelName + ".Header").equals(this.bundle.getString("Contact_Table_List"))) {
      this.properties.setProperty(panelName + ".Header", "");
    }

    this.setupPageDefaults(panelName, true, "", "Letter", false, .25, .5, .5, .5);

    this.tabbedPane.addTab(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Page_Setup"), this.pageSetupPanel);

    // parentDialog must already be set, because its orientation is applied to every child
    // component.
    this.applyComponentOrientation(this.parentDialog.getComponentOrientation());

    this.validate();
  }

  @Override
  public Object prepareDocument(Object printJob, PageFormat pageFormat, int pageNumber) {
    Object document = this.setupDocument(printJob, false, this.pageSetupPanel.getSettings(), null, null, null, null, pageFormat, pageNumber);

    JCFlow flow = new JCFlow(this.document);

    // The page table is built from contactTable by the shared helper. setupTable then receives the
    // flow's current frame and text style before the table is flowed.
    JCPageTable pageTable = shared.swing.table.TablePrintHelper.createTable(this.document, this.contactTable, true);
    pageTable.setHeaderBorder(JCDrawStyle.LINE_2POINT);

    this.setupTable(pageTable, flow.getCurrentFrame(), flow.getCurrentTextStyle());
    flow.print(pageTable);

    return document;
  }

  @Override
  public boolean doOk(boolean bPrint) {
    // A failed subscription check returns false before anything else happens. Passing it with
    // bPrint false just returns true without printing.
    if (!this.application.getUserPreferenceData().isSubscribedUser("GOLD1", true, null, this.parentDialog)) {
      return false;
    }

    if (!bPrint) {
      return true;
    }

    this.print();

    return true;
  }

  public static String getPanelName() {
    return "ContactTablePrintPanel";
  }

  @Override
  public String getTitle() {
    return this.bundle.getString("Contacts\\Contact_Table_List");
  }
}
