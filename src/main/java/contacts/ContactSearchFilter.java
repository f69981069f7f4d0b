/*
 * Decides which contacts the contact list shows by combining the view type, the category and the
 * simple or advanced search state captured when the filter is built. The constructor snapshots the
 * owner's combo boxes and search fields. When the owner's cache is stale, it also rebuilds the
 * owner's addedCodes and pendingCodes through applySearch, which runs database searches via
 * contactIdCollector. matches is then called per item and checks view mode, contact type or group
 * link, category, and finally text or criteria. Criteria on fields 1, 16 and 17 are answered from
 * the prebuilt id sets, and the rest are checked in memory by matchesCriterion.
 */
package contacts;

import common.AddressEntry;
import common.AddressKind;
import common.ContactDetail;
import common.ContactLink;
import common.ContactNode;
import common.SearchCriterion;
import common.SearchQuery;

import com.uvc.data.ContactInfoNodeData;
import com.uvc.utils.StringUtils;

import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

final class ContactSearchFilter {

    final ContactModule owner;
    private List categoryList;
    private List exclusionList;
    /**
     * Index into the owner's view combo. 0 means all contacts except type 4. Values from 1 up to
     * the length of the PersonalBusinessText array select one contact type. Higher values select a
     * group whose reference contact is the combo item at that index.
     */
    private final int criterionType;
    private ContactRecord referenceContact;
    /**
     * Null when no category is chosen, since index 0 of the category combo means no filter.
     */
    private String categoryFilter;
    private final boolean searchEnabled;
    private final boolean advancedSearch;
    private final boolean simpleSearch;
    private final String searchText;
    private final String lowerSearchText;
    /**
     * Space-separated words of the lowercased search text, used by matchesText when more than one
     * word is typed.
     */
    private final String[] searchWords;
    /**
     * Time the search snapshot was taken, handed to clearStaleFlag after the id sets are rebuilt.
     */
    private final long startTime;

    ContactSearchFilter(ContactModule owner) {
        this.owner = owner;
        this.criterionType = owner.viewTypeIndex;

        // Group views need the owner's filtered group contacts, the group links and the reference
        // contact for the link check in matches.
        if(this.criterionType > labels.AddressFormat.getStringArray("PersonalBusinessText").length) {
            this.categoryList = owner.filterGroupContacts(owner.getContactList());
            this.exclusionList = owner.getGroupLinks();
            this.referenceContact = (ContactRecord)owner.viewCombo.getItemAt(this.criterionType);
        }

        // The upper bound check keeps an out-of-range index from reading past the combo's items.
        if(owner.categoryViewIndex > 0 && owner.categoryViewIndex < owner.categoryComboBox.getItemCount()) {
            this.categoryFilter = owner.categoryComboBox.getItemAt(owner.categoryViewIndex).toString();
        }

        // Search text, flags and id sets are read and rebuilt under the same lock that matches
        // holds, so matches never reads a set while this rebuild is under way.
        synchronized(owner.addedCodes) {
            this.startTime = System.currentTimeMillis();
            this.searchText = owner.getSearchText();
            this.lowerSearchText = this.searchText.toLowerCase();
            this.searchWords = StringUtils.split(this.lowerSearchText, ' ');
            this.searchEnabled = owner.advancedSearchButton.isSelected();
            // Advanced criteria only apply when the advanced button is selected and the panel
            // showing them is visible.
            this.advancedSearch = this.searchEnabled && owner.isAdvancedSearchShown();
            // simpleSearch and searchEnabled are never both true: text-box search only counts
            // while the advanced button is off.
            this.simpleSearch = !this.searchEnabled && this.searchText.length() > 0;

            // The database searches run only when the owner marks its cache stale, so filtering
            // again with an unchanged search reuses addedCodes and pendingCodes.
            if(owner.cacheStale && (this.searchEnabled || this.simpleSearch)) {
                if(this.advancedSearch || this.searchText.length() > 0) {
                    applySearch(this.searchText, this.searchEnabled || this.simpleSearch, this.advancedSearch);
                }

                // The stale flag is cleared even when applySearch was skipped, e.g. the advanced
                // button is on with no text and the advanced panel is hidden.
                owner.clearStaleFlag(this.startTime);
            }
        }
    }

    public boolean matches(int index, Object item) {
        if(!(item instanceof ContactRecord)) {
            return false;
        } else {
            ContactRecord contact = (ContactRecord)item;
            // In view mode 1 the contact panel's own filter is applied first.
            if(this.owner.getViewMode() == 1 && !this.owner.contactPanel.matchesFilter(contact)) {
                return false;
            } else {
                if(this.criterionType == 0) {
                    // Type 4 contacts are hidden from the all-contacts view.
                    if(contact.getContactType() == 4) {
                        return false;
                    }
                } else if(this.criterionType <= labels.AddressFormat.getStringArray("PersonalBusinessText").length) {
                    if(this.criterionType != contact.getContactType()) {
                        return false;
                    }
                } else {
                    // In a group view the reference contact itself always passes; every other
                    // contact must be linked to it through matchesLink.
                    boolean linked = this.referenceContact.getCode() == contact.getCode()
                            || ContactLink.matchesLink(this.referenceContact.getCode(), contact, this.categoryList, this.exclusionList, 0);
                    if(!linked) {
                        return false;
                    }
                }

                // Categories are compared whole: filter "Work" accepts links "Home,Work" but not
                // "Workshop".
                if(this.categoryFilter != null) {
                    String[] categories;
                    int count = (categories = StringUtils.split(contact.getCategoryLinks(), ',')).length;
                    boolean found = false;

                    for(int k = 0; k < count; ++k) {
                        String category = categories[k];
                        if(this.categoryFilter.equals(category)) {
                            found = true;
                            break;
                        }
                    }

                    if(!found) {
                        return false;
                    }
                }

                // Without an active search that has text or advanced mode, every contact passing
                // the checks above is shown.
                if((this.searchEnabled || this.simpleSearch)
                        && (this.advancedSearch || this.searchText.length() != 0)) {
                    // An advanced search with no criteria accepts every contact.
                    if(this.advancedSearch && this.owner.getSearchView().criteria.isEmpty()) {
                        return true;
                    } else {
                        synchronized(this.owner.addedCodes) {
                            boolean matched;
                            if(this.advancedSearch) {
                                matched = false;

                                // Match-any returns at the first criterion that matches and
                                // match-all at the first that fails. Otherwise the last
                                // criterion's result stands: false when nothing matched in
                                // match-any, true when everything matched in match-all.
                                for(Iterator iterator = this.owner.getSearchView().criteria.iterator(); iterator.hasNext(); ) {
                                    SearchCriterion criterion = (SearchCriterion)iterator.next();
                                    if(this.isFlagCriterion(criterion)) {
                                        // Flag criteria are answered from the sets built by
                                        // collectMatches: the contact must be outside pendingCodes
                                        // and inside addedCodes. Example: code 7 in addedCodes
                                        // matches, but not if 7 is also in pendingCodes.
                                        matched = !this.owner.pendingCodes.contains(contact.getCode());
                                        if(matched) {
                                            matched = this.owner.addedCodes.contains(contact.getCode());
                                        }
                                    } else {
                                        matched = this.matchesCriterion(criterion, contact);
                                    }

                                    if(matched && this.owner.getSearchView().isMatchAny()) {
                                        return true;
                                    }

                                    if(!matched && !this.owner.getSearchView().isMatchAny()) {
                                        return false;
                                    }
                                }
                            } else if(this.matchesText(contact, this.lowerSearchText, this.searchWords)) {
                                return true;
                            } else {
                                return this.owner.addedCodes.contains(contact.getCode());
                            }

                            return matched;
                        }
                    }
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * text must already be lowercase, since only the contact side is lowercased here.
     */
    private boolean matchesNode(ContactRecord contact, String text, ContactInfoNodeData.ContactInfoNodeType type) {
        // PHONE stands for all address nodes: the name and display text of each one are checked.
        if(type == ContactInfoNodeData.ContactInfoNodeType.PHONE) {
            AddressEntry[] entries;
            int count = (entries = contact.getAddressNodes()).length;

            for(int k = 0; k < count; ++k) {
                AddressEntry entry = entries[k];
                if(entry.getName().toLowerCase().contains(text) || entry.getDisplayText(false, false).toLowerCase().contains(text)) {
                    return true;
                }
            }

            return false;
        } else if(type == ContactInfoNodeData.ContactInfoNodeType.EMAIL) {
            ContactDetail[] details;
            int count = (details = contact.getEmailNodes(true)).length;

            for(int k = 0; k < count; ++k) {
                ContactDetail detail = details[k];
                if(detail.getName().toLowerCase().contains(text)) {
                    return true;
                }
            }

            return false;
        } else {
            ContactNode node;
            // Any other type checks the single node found for it, and a missing node never
            // matches.
            return (node = contact.findNode(type)) == null ? false : node.getDisplayText(false, false).toLowerCase().contains(text) || node.getName().toLowerCase().contains(text);
        }
    }

    private boolean matchesText(ContactRecord contact, String text, String[] words) {
        // The whole lowercased text is first tried against the contact's toString.
        if(contact.toString().toLowerCase().contains(text)) {
            return true;
        } else {
            if(words.length > 1) {
                // every word must appear in the first name, last name or nickname
                boolean allFound = true;
                String[] wordList = words;
                int count = words.length;

                // Example: "smith ann" matches first name "Anna" with last name "Smith", as each
                // word is found in one of them; empty words from doubled spaces are skipped.
                for(int k = 0; k < count; ++k) {
                    String word = wordList[k];
                    if(!word.isEmpty() && !contact.getFirstName().toLowerCase().contains(word)
                            && !contact.getLastName().toLowerCase().contains(word)
                            && !contact.getNickname().toLowerCase().contains(word)) {
                        allFound = false;
                        break;
                    }
                }

                if(allFound) {
                    return true;
                }
            }

            // Then come company, all address nodes, email names, the URL and BURL nodes and the
            // custom field values, in that order, each checked against the whole text.
            if(contact.getCompany() != null && contact.getCompany().toLowerCase().contains(text)) {
                return true;
            } else if(this.matchesNode(contact, text, ContactInfoNodeData.ContactInfoNodeType.PHONE)) {
                return true;
            } else if(this.matchesNode(contact, text, ContactInfoNodeData.ContactInfoNodeType.EMAIL)) {
                return true;
            } else if(this.matchesNode(contact, text, ContactInfoNodeData.ContactInfoNodeType.URL)) {
                return true;
            } else if(this.matchesNode(contact, text, ContactInfoNodeData.ContactInfoNodeType.BURL)) {
                return true;
            } else {
                return contact.getCustomFieldValues() != null && contact.getCustomFieldValues().toLowerCase().contains(text);
            }
        }
    }

    /**
     * Fields 1, 16 and 17 are searched in the database by collectMatches instead of in memory, so
     * matchesCriterion rejects them and matches reads the id sets instead.
     */
    private boolean isFlagCriterion(SearchCriterion criterion) {
        return criterion.fieldId == 1 || criterion.fieldId == 16 || criterion.fieldId == 17;
    }

    /**
     * Only the first email node of the given kind is checked, first by display text and then by
     * name; when no node has that kind, the criterion is matched against "".
     */
    private boolean matchesRelation(SearchCriterion criterion, ContactRecord contact, AddressKind kind) {
        ContactDetail[] details;
        int count = (details = contact.getEmailNodes(true)).length;

        for(int k = 0; k < count; ++k) {
            ContactDetail detail = details[k];
            if(detail.getKind() == kind) {
                if(criterion.matchesString(detail.getDisplayText(false, false))) {
                    return true;
                }

                return criterion.matchesString(detail.getName());
            }
        }

        return criterion.matchesString("");
    }

    /**
     * A missing node is matched as "", so a criterion that accepts the empty string also accepts
     * contacts lacking the field.
     */
    private boolean matchesField(SearchCriterion criterion, ContactRecord contact, ContactInfoNodeData.ContactInfoNodeType type) {
        ContactNode node;
        if((node = contact.findNode(type)) == null) {
            return criterion.matchesString("");
        } else if(criterion.matchesString(node.getDisplayText(false, false))) {
            return true;
        } else {
            return criterion.matchesString(node.getName());
        }
    }

    private boolean matchesCriterion(SearchCriterion criterion, ContactRecord contact) {
        if(this.isFlagCriterion(criterion)) {
            return false;
        } else {
            boolean matched = false;
            GregorianCalendar calendar;
            // Date fields with no date leave matched false, as does any field id that reaches
            // default without SearchRules support.
            switch(criterion.fieldId) {
                case 0:
                    matched = criterion.matchesString(contact.toString());
                    break;
                case 2:
                    if(contact.getBirthDate() == null) {
                        break;
                    }

                    // setTime replaces the calendar's initial date, so only the contact's date
                    // matters.
                    calendar = new GregorianCalendar(1970, 1, 1);
                    calendar.setTime(contact.getBirthDate());
                    matched = criterion.matchesDate(calendar);
                    break;
                case 3:
                    // && binds tighter than ||, so all six phone fields must match when matchMode
                    // is 1, or when it is 2 with no values; otherwise one matching field is
                    // enough.
                    if(criterion.matchMode == 1 || criterion.matchMode == 2 && criterion.values.isEmpty()) {
                        matched = this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.HPHONE)
                                && this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.BPHONE)
                                && this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.MPHONE)
                                && this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.HPHONE2)
                                && this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.BPHONE2)
                                && this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.DIRECTPHONE);
                    } else {
                        matched = this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.HPHONE)
                                || this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.BPHONE)
                                || this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.MPHONE)
                                || this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.HPHONE2)
                                || this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.BPHONE2)
                                || this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.DIRECTPHONE);
                    }
                    break;
                case 6:
                    // Same rule for the home, business and personal email nodes.
                    if(criterion.matchMode == 1 || criterion.matchMode == 2 && criterion.values.isEmpty()) {
                        matched = this.matchesRelation(criterion, contact, AddressKind.HOME)
                                && this.matchesRelation(criterion, contact, AddressKind.BUSINESS)
                                && this.matchesRelation(criterion, contact, AddressKind.PERSONAL);
                    } else {
                        matched = this.matchesRelation(criterion, contact, AddressKind.HOME)
                                || this.matchesRelation(criterion, contact, AddressKind.BUSINESS)
                                || this.matchesRelation(criterion, contact, AddressKind.PERSONAL);
                    }
                    break;
                case 9:
                    matched = criterion.matchesString(contact.getCompany());
                    break;
                case 10:
                    matched = this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.URL)
                            || this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.BURL);
                    break;
                case 12:
                    matched = this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.HFAX)
                            || this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.BFAX);
                    break;
                case 14:
                    matched = this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.MPAGER);
                    break;
                case 15:
                    matched = criterion.matchesInt(contact.getContactType());
                    break;
                case 18:
                    String[] contactCategories = StringUtils.split(contact.getCategoryLinks(), ',');
                    String[] criterionCategories = StringUtils.split(criterion.getValue(), ',');

                    matched = false;
                    search:
                    for(String contactCategory : contactCategories) {
                        for (String criterionCategory : criterionCategories) {
                            if (criterionCategory.equals(contactCategory)) {
                                matched = true;
                                break search;
                            }
                        }
                    }

                    // Any shared category sets matched, and matchMode 1 inverts it. Example:
                    // contact "A,B" and criterion "B,C" share "B", giving true, which mode 1 turns
                    // to false.
                    matched ^= criterion.matchMode == 1;
                    break;
                case 20:
                    matched = this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.HCOUNTRY)
                            || this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.BCOUNTRY)
                            || this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.OCOUNTRY);
                    break;
                case 21:
                    matched = this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.HPROVINCE)
                            || this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.BPROVINCE)
                            || this.matchesField(criterion, contact, ContactInfoNodeData.ContactInfoNodeType.OPROVINCE);
                    break;
                case 22:
                    matched = criterion.matchesInt(contact.getServiceProfileId());
                    break;
                case 23:
                    if(contact.getReviewDate() == null) {
                        break;
                    }

                    calendar = new GregorianCalendar(1970, 1, 1);
                    calendar.setTime(contact.getReviewDate());
                    matched = criterion.matchesDate(calendar);
                    break;
                default:
                    if(SearchRules.isSupported(criterion)) {
                        matched = this.owner.contactPanel.customFields.matches(criterion, contact.getCustomFieldValues());
                    }
            }

            return matched;
        }
    }

    /**
     * Rebuilds the owner's id sets from scratch. Both sets and the collector are cleared first, so
     * no ids from an earlier search survive.
     */
    void applySearch(String text, boolean searchActive, boolean advanced) {
        this.owner.addedCodes.clear();
        this.owner.pendingCodes.clear();
        this.owner.contactIdCollector.reset();
        SearchQuery query = null;
        // query stays null unless both searchActive and advanced are set; the constructor always
        // passes searchActive true.
        if(searchActive && advanced) {
            query = this.owner.getSearchView();
        }

        if(!advanced) {
            // Simple search uses field type 0 with the text wrapped in % wildcards, e.g. "ann"
            // becomes "%ann%".
            this.owner.addedCodes
                    .addAll(
                            this.owner.contactIdCollector
                                    .searchContacts(
                                            0,
                                            this.owner.currentUser.getUserCode(),
                                            this.owner.isReadOnlyUser(),
                                            "%" + text + "%"
                                    )
                    );
        } else {
            this.collectMatches(
                    this.owner.addedCodes,
                    this.owner.pendingCodes,
                    query,
                    this.owner.currentUser.getUserCode(),
                    this.owner.isReadOnlyUser()
            );
        }
    }

    /**
     * Runs one database search per flag criterion and sorts the hits into included (addedCodes)
     * and excluded (pendingCodes); other criteria are skipped here and checked in memory by
     * matches.
     */
    private void collectMatches(
            HashSet included,
            HashSet excluded,
            SearchQuery query,
            int userCode,
            boolean readOnly) {
        // Used as a flag: 0 until the first including criterion has filled included.
        int includedStarted = 0;
        boolean excludedStarted = false;
        Iterator iterator = query.criteria.iterator();

        while(iterator.hasNext()) {
            SearchCriterion criterion;
            if(this.isFlagCriterion(criterion = (SearchCriterion)iterator.next())) {
                // LIKE pattern depends on the match mode
                String pattern = "%" + criterion.getValue() + "%";
                // Modes 2 and 3 use the value as it stands, 4 gives "value%", 5 gives "%value",
                // and any other mode "%value%". Example: "ann" in mode 4 becomes "ann%".
                if(criterion.matchMode != 2 && criterion.matchMode != 3) {
                    if(criterion.matchMode == 4) {
                        pattern = criterion.getValue() + "%";
                    } else if(criterion.matchMode == 5) {
                        pattern = "%" + criterion.getValue();
                    }
                } else {
                    pattern = criterion.getValue();
                }

                HashSet found = this.owner.contactIdCollector.searchContacts(criterion.fieldId, userCode, readOnly, pattern);
                // Modes 1 and 3 exclude contacts; all other modes include them.
                if(criterion.matchMode != 1 && criterion.matchMode != 3) {
                    // Match-all intersects later included hits with the earlier ones, while
                    // match-any unites them. Example: hits {1,2} then {2,3} give {2} in match-all
                    // and {1,2,3} in match-any.
                    if(includedStarted != 0 && !query.isMatchAny()) {
                        included.retainAll(found);
                    } else {
                        included.addAll(found);
                        includedStarted = 1;
                    }
                } else if(excludedStarted && query.isMatchAny()) {
                    excluded.retainAll(found);
                } else {
                    excluded.addAll(found);
                    excludedStarted = true;
                }
            }
        }

        // In match-any, a contact hit by an including criterion is removed from excluded so that
        // matches can accept it.
        if(query.isMatchAny()) {
            excluded.removeAll(included);
        }

    }
}
