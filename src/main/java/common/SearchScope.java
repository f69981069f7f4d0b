package common;

/**
 * The module a saved search view belongs to.
 */
public enum SearchScope {
    CONTACT
}
