/*
 * Shows a dialog with a links panel for the contact and, for group contacts, a second panel for
 * group links, plus a header and buttons. confirm closes at once when neither panel is dirty.
 * Otherwise it covers the dialog with a progress overlay and hands saving to LinksDialogCloseTask.
 * That task reads groupLinks, contactLinks, application, dataSource and userCode, and closes the
 * dialog when it finishes.
 */
package contacts;

import com.uvc.core.AbstractApplication;
import com.uvc.ui.BusyOverlays;
import com.uvc.ui.DialogUtils;
import com.uvc.ui.OverlayType;
import com.uvc.ui.WizardCallback;
import com.uvc.ui.dialogs.ButtonPanel;
import com.uvc.ui.HeaderPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Dialog for viewing and setting the links between contacts.
 */
public class ContactLinksDialog extends WizardCallback {
  final ContactModule dataSource;
  final AbstractApplication application;
  final ContactLinksPanel contactLinks;
  final int userCode;
  /**
   * Stays null for non-group contacts; both confirm and the close task check it before use.
   */
  ContactLinksPanel groupLinks = null;
  private final ResourceBundle bundle = labels.AddressFormat.getBundle("Resources/Contact/LocaleInfo");
  private JPanel contentPanel;

  public ContactLinksDialog(final Frame owner, final boolean modal, final ContactRecord contactInfo,
          final int userCode, final ContactModule dataSource, final AbstractApplication application) {
    super(owner, modal);
    this.dataSource = dataSource;
    this.userCode = userCode;
    this.application = application;
    // Must run first, because the panels below are added to the contentPanel it creates.
    initContentPanel();
    // An empty leading-aligned row placed above each links panel.
    JPanel subtitle = new JPanel();
    subtitle.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 5));
    contentPanel.add(subtitle);
    contactLinks = new ContactLinksPanel(dataSource, contactInfo, userCode, false, application);
    contentPanel.add(contactLinks);
    if (contactInfo.isGroupContact()) {
      subtitle = new JPanel();
      subtitle.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 5));
      contentPanel.add(subtitle);
      groupLinks = new ContactLinksPanel(dataSource, contactInfo, userCode, true, application);
      contentPanel.add(groupLinks);
    }
    getContentPane().add(new HeaderPanel(null,
            bundle.getString("You_can_view_and_set_the_links_between_contacts"), null), BorderLayout.NORTH);
    setTitle(bundle.getString("LinksDialog.Form.title") + contactInfo.toString());
    getContentPane().add(new ButtonPanel(this, false), BorderLayout.SOUTH);
    finishLayout(true);
    DialogUtils.setupDialog(this, true, true);
  }

  private void initContentPanel() {
    contentPanel = new JPanel();
    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
    contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
    getContentPane().add(contentPanel, BorderLayout.CENTER);
  }

  /**
   * Save the links
   * @return always true; changed links are saved in the background
   */
  public boolean confirm() {
    commitEdits(true);
    boolean dirty = false;
    // Either panel being dirty is enough to start the background save; contactLinks is checked
    // only when groupLinks is absent or clean.
    if (groupLinks != null) {
      dirty = groupLinks.isDirty();
    }
    if (!dirty && contactLinks.isDirty()) {
      dirty = true;
    }
    if (!dirty) {  // no changes
      closeDialog();
      return true;
    }

    final JComponent progressBar = BusyOverlays.create(OverlayType.PROGRESS, false);
    setGlassPane(progressBar);
    progressBar.setVisible(true);
    // The dialog stays open until the task's Swing-thread step hides the overlay, refreshes the
    // screen and closes it.
    application.getThreadPool().invokeInBackground(new LinksDialogCloseTask(this, progressBar));
    return true;
  }
}
