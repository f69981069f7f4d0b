/*
 * Holds one contact's communication and location details, tagged with the contact's code and group
 * type. These are a phone country code, two phones with extensions, a fax number, two email
 * addresses with their flag values, a URL, a phone order value, a country and a province. The
 * fields are package-private and mutable, and the constructor only copies each argument into the
 * field of the same name.
 */
package contacts;

class ContactData {
    int contactCode;

    int groupType;

    String phoneCountryCode;

    String phone;

    String phoneExtension;

    String phone2;

    String phone2Extension;

    String fax;

    String email;

    String email2;

    String url;

    int phoneOrder;

    int emailFlags;

    int email2Flags;

    String country;

    String province;

    /**
     * Parameter order differs from field order: emailFlags and email2Flags come before url and
     * phoneOrder, so callers must follow this list rather than the field declarations.
     */
    ContactData(final int contactCode,
            final int groupType,
            final String phoneCountryCode,
            final String phone,
            final String phoneExtension,
            final String phone2,
            final String phone2Extension,
            final String fax,
            final String email,
            final String email2,
            final int emailFlags,
            final int email2Flags,
            final String url,
            final int phoneOrder,
            final String country,
            final String province) {
        super();
        this.contactCode = contactCode;
        this.groupType = groupType;
        this.phoneCountryCode = phoneCountryCode;
        this.phone = phone;
        this.phoneExtension = phoneExtension;
        this.phone2 = phone2;
        this.phone2Extension = phone2Extension;
        this.fax = fax;
        this.email = email;
        this.email2 = email2;
        this.url = url;
        this.emailFlags = emailFlags;
        this.email2Flags = email2Flags;
        this.phoneOrder = phoneOrder;
        this.country = country;
        this.province = province;
    }
}
