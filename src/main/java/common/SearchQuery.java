package common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A search view: its name, its criteria and whether a contact must match
 * any of them (matchAny set) or all of them.
 */
public class SearchQuery {
    public int code;
    public String name;
    public SearchScope scope;
    /**
     * Holds SearchCriterion objects; the copy constructor casts each one.
     */
    public List criteria = new ArrayList();
    public int ownerCode;
    public int viewType;
    /**
     * Set by SearchViewPane.applyChanges.
     */
    boolean matchAny;

    public SearchQuery(int code, String name, SearchScope scope, Collection criteria, int ownerCode, int viewType,
            boolean matchAny) {
        this.code = code;
        this.name = name;
        this.scope = scope;
        // A null collection gives no criteria. The given criterion objects are shared, not copied.
        if (criteria != null)
            this.criteria.addAll(criteria);
        this.ownerCode = ownerCode;
        this.viewType = viewType;
        this.matchAny = matchAny;
    }

    /** A copy, with copies of the criteria. */
    public SearchQuery(SearchQuery other) {
        // Criteria are deep-copied, so editing the copy leaves other unchanged; scope is shared.
        this(other.code, other.name, other.scope, null, other.ownerCode, other.viewType, other.matchAny);
        for (Object criterion : other.criteria)
            criteria.add(new SearchCriterion((SearchCriterion) criterion));
    }

    /** Whether matching one criterion is enough. */
    public boolean isMatchAny() {
        return matchAny;
    }

    @Override
    public String toString() {
        return name;
    }
}
