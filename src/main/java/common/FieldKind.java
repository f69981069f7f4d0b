package common;

/**
 * How the value of a search field is entered.
 */
public enum FieldKind {
    TEXT, MULTILINE, DATE, LIST
}
