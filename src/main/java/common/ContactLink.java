package common;

import com.uvc.data.ContactInfoData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A link from a contact to a group contact (or, with linkType 0, the
 * contact's place in the root list).
 */
public class ContactLink {
    public int linkType;
    public int linkId;
    public int contactCode;
    public int linkedCode;

    public ContactLink(int linkType, int linkId, int contactCode, int linkedCode) {
        this.linkType = linkType;
        this.linkId = linkId;
        this.contactCode = contactCode;
        this.linkedCode = linkedCode;
    }

    public boolean isActive() {
        return linkType != 0;
    }

    /** Whether the contact is a member of the group linkedCode. */
    public boolean isGroupLink() {
        return linkType >= 2;
    }

    /** The contacts of the list that this link is about. */
    public Collection filter(List contacts) {
        ArrayList result = new ArrayList();
        for (Object item : contacts)
            if (((ContactInfoData) item).getCode() == contactCode)
                result.add(item);
        return result;
    }

    /**
     * Whether the contact belongs to the group groupCode, directly or through
     * one of the group contacts it belongs to.
     * @param groups the group contacts.
     * @param links the links.
     */
    public static boolean matchesLink(int groupCode, ContactInfoData contact, List groups, List links, int depth) {
        if (depth > 10)
            return false;
        for (Object item : links) {
            ContactLink link = (ContactLink) item;
            if (!link.isGroupLink() || link.contactCode != contact.getCode())
                continue;
            if (link.linkedCode == groupCode)
                return true;
            for (Object group : groups)
                if (((ContactInfoData) group).getCode() == link.linkedCode
                        && matchesLink(groupCode, (ContactInfoData) group, groups, links, depth + 1))
                    return true;
        }
        return false;
    }
}
