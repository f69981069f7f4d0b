/*
 * Shows a check box list of link targets for one contact and writes changed check marks back as
 * contact links. In contact mode the targets are groups, plus a root-list entry backed by a flag
 * bit on the contact. In group mode the targets are contacts linked to the group. The constructor
 * builds the UI and then starts a LinkListLoader in the background, which later fills items and
 * the list. isDirty and saveLinks read items, so they assume the loader has already finished.
 */
package contacts;

import common.ContactLink;
import common.actions.ContactActions;
import app.contacts.ContactQuery;

import com.uvc.core.AbstractApplication;
import com.uvc.gui.DisplayUtils;
import com.uvc.ui.LocalizedPanelBuilder;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.JScrollPane;

public class ContactLinksPanel extends com.uvc.ui.WizardPanel {
  private JScrollPane scrollPane;
  com.uvc.gui.check.FieldItem[] items;
  JList linkList;
  /**
   * The contact or group whose links are being edited.
   */
  final ContactRecord contact;
  final int userCode;
  final ContactModule module;
  final boolean groupMode;
  private final GlobalPoolInterface globalPool;
  final AbstractApplication application;

  public ContactLinksPanel(ContactModule parent, ContactRecord contact, int userCode,
      boolean groupMode, AbstractApplication application) {
    this.groupMode = groupMode;
    this.module = parent;
    this.application = application;
    this.contact = contact;
    this.userCode = userCode;

    globalPool = this.application.getGlobalPool();

    buildUi();

    com.uvc.style.BorderUtils.applyBorder(scrollPane, true, false, true,
        false, null, 160);

    new LocalizedPanelBuilder(false, null, LocaleUtils.getString(
            "Resources/Contact/LocaleInfo",
            groupMode ? "The_following_list_shows_all_contacts_linked_to_this_group:" :
              "You_can_link_this_contact_to_the_following_groups:")).applyTo(scrollPane);
    
    if (DisplayUtils.isHighResolution())
      scrollPane.setPreferredSize(new Dimension(750, 300));
    else
      scrollPane.setPreferredSize(new Dimension(500, 200));
    // Must follow buildUi, because the loader writes into linkList.
    loadLinks();
  }

  private void loadLinks() {
    // The wait cursor stays until the loader's Swing update clears it.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    application.getThreadPool().invokeInBackground(new LinkListLoader(this));
  }

  private void buildUi() {
    scrollPane = new JScrollPane();
    linkList = new com.uvc.ui.lists.CheckBoxList(false);
    setLayout(new BorderLayout());
    scrollPane.setViewportView(linkList);
    add(scrollPane, BorderLayout.CENTER);
  }

  public boolean isDirty() {
    for (int i = 0; i < items.length; i++) {
      // An item has changed when its check mark differs from its stored state, where status > 0
      // means linked.
      if (items[i].isSelected() ^ ((LinkItem) items[i].getValue()).status > 0)
        return true;
    }
    return false;
  }

  public boolean saveLinks() {
    boolean ret = false;
    // Counts the checked entries once up front, because the root entry's uncheck is written only
    // when at least one entry stays checked.
    int checkedCount = 0;
    for (int i = 0; i < items.length; i++)
      if (items[i].isSelected())
        checkedCount++;

    for (int i = 0; i < items.length; i++) {
      LinkItem linkItem = (LinkItem) items[i].getValue();
      if (items[i].isSelected() ^ linkItem.status > 0) {
        boolean isLinked = items[i].isSelected();
        // Skips an uncheck of an entry that was never stored (linkId 0 and not the root), since
        // there is nothing to delete. ret becomes true even when the root case below continues.
        if (linkItem.linkId != 0 || linkItem.contactCode == 0 || isLinked) {
          ret = true;
          ContactLink link;
          // The link direction is swapped in group mode, so that the group code always ends up on
          // the same side.
          if (!groupMode)
            link = new ContactLink(isLinked ? 2
                : 0, linkItem.linkId, contact.getCode(), linkItem.contactCode);
          else
            link = new ContactLink(isLinked ? 2
                : 0, linkItem.linkId, linkItem.contactCode, contact.getCode());
          // The root list entry is stored as a flag on the contact itself
          if (linkItem.contactCode == 0) {
            if (isLinked)
              ContactQuery.updateBitFlags(globalPool, contact.getCode(), 
                  0xFF, 1, userCode);
            else if (checkedCount > 0)
              ContactQuery.updateBitFlags(globalPool, contact.getCode(),
                  0xFE, 0, userCode);
            else
              continue;
            contact.setPreferred(isLinked);
          } else if (linkItem.linkId == 0) {
            ContactActions.updateLink(globalPool, 0, 0, link, userCode);
            // Copies back the id of the new link, so a later save in this panel updates it instead
            // of creating it again.
            linkItem.linkId = link.linkId;
          } else if (!isLinked)
            ContactActions.updateLink(globalPool, 2, 0, link, userCode);
          else
            ContactActions
                .updateLink(globalPool, 1, 0, link, userCode);
          // Keeps the module's in-memory links in step with what was just written, and this
          // includes the root entry.
          if (isLinked)
            module.addContactLink(link, userCode);
          else
            module.removeContactLink(link.linkedCode, link.contactCode, userCode);
        }
      }
    }
    return ret;
  }
}
