/*
 * Builds the contact tool bar: an e-mail button and a message-history button, followed by the base
 * class's buttons. When a detail panel is attached, both buttons hand their events to it.
 * Otherwise they act directly on the inherited recipients through the user context.
 * notifySelection forwards the base class's follow-up selection to the detail panel. saveState and
 * cleanup run when the surrounding dialog closes.
 */
package contacts;

import common.FollowUpInfo;

import com.uvc.UserContext;
import com.uvc.data.MessageRecipientData;
import com.uvc.gui.ToolBarButton;

import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JToolBar;

public class ContactToolBar extends common.ToolBarBase {
  private final ContactDetailPanel detailPanel;

  public ContactToolBar(ContactDetailPanel detailPanel, int contactId, int contactType,
      String groupType, String[] contactEmail, boolean editable, UserContext context) {
    super(false, context);
    this.detailPanel = detailPanel;
    init(contactId, contactType, groupType, editable, contactEmail);
  }

  @Override
  protected void addButtons(JToolBar toolBar) {
    ToolBarButton button = new ToolBarButton();
    button.setAction(com.uvc.ui.ActionFactory.createAction("Resources/Contact/LocaleInfo", 
        "Send_E-mail", "Send_E-mail...", "SendEmailAction", e -> {
        if (detailPanel != null) {
          detailPanel.actionPerformed(e);
          return;
        }
        ArrayList<MessageRecipientData> list = new ArrayList<MessageRecipientData>();
        for (int i = 0; i < recipients.length; i++)
          list.add(new MessageRecipientData(5, contactId, contactType,
              recipients[i]));
        userContext.getBrowserHandler().sendMail(null, list, "", "", null, true, false);
    }, false, false, false));
    button.putClientProperty("hideActionText", Boolean.TRUE);
    button.setIconKey("Messenger/New");
    toolBar.add(button);

    ToolBarButton historyButton = new ToolBarButton();
    historyButton.setAction(com.uvc.ui.ActionFactory.createAction("Resources/LocaleInfo", "View_Message_History...",
        "View_Message_History...", "HistoryAction", e -> {
            if (detailPanel != null) {
              detailPanel.actionPerformed(e);
              return;
            }
            userContext.showMessageHistory(recipients);
        }, false, false, false));
    historyButton.putClientProperty("hideActionText", Boolean.TRUE);
    historyButton.setIcon(new ImageIcon(getClass().getResource("/Icons/MessageHistory24.png")));
    toolBar.add(historyButton);

    // Disables both buttons when the contact has no addresses, since neither action has anyone to
    // target.
    if (recipients == null || recipients.length == 0) {
      button.setEnabled(false);
      historyButton.setEnabled(false);
    }

    super.addButtons(toolBar);
  }

  protected void notifySelection() {
    // Acts only with a detail panel and when bit 0x10 of the inherited flags is set. An empty
    // selection is passed on as (true, null).
    if (detailPanel == null || (flags & 0x10) == 0)
      return;
    FollowUpInfo info = getSelection();
    if (info == null)
      detailPanel.setFollowUpDate(true, null);
    else
      detailPanel.setFollowUpDate(false, info.date);
  }

  // The dialog around the tool bar closes: keep the contact window's layout and let the buttons go.
  void saveState() {
    if (detailPanel != null && detailPanel.generalPanel != null)
      detailPanel.generalPanel.saveLayout();
  }

  void cleanup() {
    // Drops every button so the tool bar no longer holds its components.
    removeAll();
  }
}
