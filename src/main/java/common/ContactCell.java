package common;

/**
 * Column class of the contact name column of the contact table (the key
 * its renderer is registered under).
 */
public final class ContactCell {
    private ContactCell() {
    }
}
