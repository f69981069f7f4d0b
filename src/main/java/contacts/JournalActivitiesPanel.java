/*
 * Shows one contact's name above a list of its message addresses. A button and a Tools menu entry
 * both ask the user context to show the message history for all of those addresses.
 */
package contacts;

import com.uvc.UserContext;
import com.uvc.ui.WizardPanel;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The journal of one contact: the addresses the contact's messages go to,
 * and the message history with them.
 */
class JournalActivitiesPanel extends WizardPanel {

  private final String[] addresses;
  private final UserContext context;

  JournalActivitiesPanel(ContactDetailPanel owner, int contactCode, int userCode, String fullName,
      String[] addresses, boolean readOnly, UserContext context) {
    super(false);
    this.addresses = addresses;
    this.context = context;
    setLayout(new BorderLayout(0, 5));
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    add(new JLabel(fullName), BorderLayout.NORTH);
    DefaultListModel model = new DefaultListModel();
    for (String address : addresses)
      model.addElement(address);
    add(new JScrollPane(new JList(model)), BorderLayout.CENTER);
    JButton historyButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo",
        "View_Message_History..."));
    historyButton.addActionListener(e -> showHistory());
    // With no addresses the button is disabled, so showHistory is never reached from it with an
    // empty array.
    historyButton.setEnabled(addresses.length > 0);
    JPanel buttons = new JPanel(new BorderLayout());
    buttons.add(historyButton, BorderLayout.LINE_END);
    add(buttons, BorderLayout.SOUTH);
  }

  private void showHistory() {
    // Every address given to the constructor is passed on, in its original order.
    context.showMessageHistory(addresses);
  }

  // Adds the journal's commands to the window's Tools menu.
  void setToolsMenu(JMenu menu) {
    JMenuItem item = new JMenuItem(LocaleUtils.getString("Resources/Contact/LocaleInfo",
        "Journal_Activities"));
    item.addActionListener(e -> showHistory());
    // The item is enabled under the same rule as the button. Each call adds another item to the
    // menu.
    item.setEnabled(addresses.length > 0);
    menu.add(item);
  }
}
