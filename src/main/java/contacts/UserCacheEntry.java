/*
 * Per-user cache record holding contact items, contact links and an optional attributes map. The
 * lists are returned by reference and edited in place by callers. fresh starts true and is turned
 * off only by invalidate; attributes stays null until setAttributes stores a map.
 */
package contacts;

import java.util.ArrayList;
import java.util.HashMap;

public class UserCacheEntry {
    private final int userCode;
    private boolean fresh;
    private final ArrayList items;
    private final ArrayList links;
    private HashMap attributes;

    UserCacheEntry(final int code) {
        this.items = new ArrayList();
        this.links = new ArrayList();
        this.userCode = code;
        this.fresh = true;
    }

    void invalidate() {
        this.fresh = false;
    }

    boolean isFresh() {
        return this.fresh;
    }

    boolean matchesUserCode(final int userIDCode) {
        return this.userCode == userIDCode;
    }

    int getUserCode() {
        return this.userCode;
    }

    ArrayList getItems() {
        return this.items;
    }

    ArrayList getLinks() {
        return this.links;
    }

    void setAttributes(final HashMap attributes) {
        this.attributes = attributes;
    }

    HashMap getAttributes() {
        return this.attributes;
    }
}
