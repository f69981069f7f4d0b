/*
 * Represents one entry of the link check box list. It holds the stored link id (0 when no link
 * exists), the target contact code (0 for the root list), the stored status, and the display text
 * used by the list.
 */
package contacts;

class LinkItem implements Comparable {
  int linkId;
  int contactCode;
  int status;
  String displayName;

  LinkItem(int id, int contactCode, String name, int status) {
    this.linkId = id;
    this.contactCode = contactCode;
    this.displayName = name;
    this.status = status;
  }

  @Override
  public String toString() {
    return displayName;
  }

  // The root entry sorts first, then entries with status bit 2, then by name
  @Override
  public int compareTo(Object obj) {
    LinkItem item = (LinkItem) obj;
    // The root entry is placed first against any other item.
    if (contactCode == 0)
      return -1;
    if (item.contactCode == 0)
      return 1;

    if ((status & 2) > 0) {
      if ((item.status & 2) == 0)
        return -1;
      return displayName.compareToIgnoreCase(item.displayName);
    } else if ((item.status & 2) > 0)
      return 1;

    return displayName.compareToIgnoreCase(item.displayName);
  }
}
