package common;

/**
 * The kind of address an e-mail belongs to: none chosen, the personal
 * (other) address, the business address or the home address.
 */
public enum AddressKind {
    NONE, PERSONAL, BUSINESS, HOME
}
