/*
 * Loads the link list for a ContactLinksPanel in two stages. run builds one LinkItem per candidate
 * contact, plus the root entry in contact mode, then overlays the stored links and sorts the
 * items. runSwingUpdate then turns the sorted items into check box entries on the panel and
 * restores the cursor.
 */
package contacts;

import common.actions.ContactActions;

import com.uvc.data.ContactInfoData;
import com.uvc.database.ResultSetInterface;
import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

class LinkListLoader implements com.uvc.ui.SwingTask {
  final ContactLinksPanel panel;
  ArrayList links;

  LinkListLoader(ContactLinksPanel panel) {
    this.panel = panel;
    links = new ArrayList();
  }

  @Override
  public void run() {
    ArrayList dtos = new ArrayList();
    panel.module.collectContacts(dtos,
        panel.userCode, -1, !panel.groupMode, false);
    // The root entry's status is the contact's own flag bit 1, so it is checked when that bit is
    // set.
    if (!panel.groupMode)
      links.add(new LinkItem(0, 0, LocaleUtils.getString(
          "Resources/Contact/LocaleInfo", "RootContactList"),
          panel.contact.getBitFlags() & 1));
    for (Iterator i = dtos.iterator(); i.hasNext();) {
      ContactInfoData dto = (ContactInfoData) i.next();
      // Leaves out the contact itself, so it cannot be linked to itself.
      if (panel.contact.getCode() == dto.getCode())
        continue;
      links.add(new LinkItem(0, dto.getCode(), dto.toString(), 0));
    }
    ResultSetInterface result = new ContactActions(0,
        !panel.groupMode ? 0
            : 1, 0, panel.contact
            .getCode(), panel.userCode,
        panel.application).execute();
    if (result != null) {
      while (result.moveNext()) {
        try {
          int linkId = result.getLong(0);
          int contactCode = result.getLong(1);
          short status = result.getShort(2);
          // Matches each stored link to its candidate by contact code and stops at the first
          // match. Links to contacts that are not in the candidate list are ignored.
          for (Iterator i = links.iterator(); i.hasNext();) {
            LinkItem item = (LinkItem) i.next();
            if (item.contactCode == contactCode) {
              item.linkId = linkId;
              item.status = status;
              break;
            }
          }
        } catch (Throwable e) {
          // A row that fails to read is logged and skipped, and the remaining rows are still
          // applied.
          UVCLogger.logException(e, "SelectContactLinks: " + e, false);
        }
      }
      result.close();
    }
    Collections.sort(links);
  }

  @Override
  public void runSwingUpdate() {
    panel.items = new com.uvc.gui.check.FieldItem[links.size()];
    for (int i = 0; i < panel.items.length; i++) {
      panel.items[i] = new com.uvc.gui.check.FieldItem(((LinkItem) links
          .get(i)).toString(), links.get(i));
      // Entries with a stored status above 0 start checked, which gives ContactLinksPanel.isDirty
      // its baseline.
      panel.items[i].setSelected(((LinkItem) links.get(i)).status > 0);
    }
    panel.linkList.setListData(panel.items);
    SwingPluggableExtensions.install(panel.linkList);
    
    // Clears the wait cursor set by ContactLinksPanel.loadLinks.
    panel.setCursor(null);
  }
}
