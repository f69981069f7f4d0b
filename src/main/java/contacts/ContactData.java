package contacts;

class ContactData {
    int kind;

    int flags;

    String title;

    String subtitle;

    String address;

    String phone;

    String email;

    String fax;

    String company;

    String department;

    String note;

    int rank;

    int groupId;

    int sortOrder;

    String nickname;

    String avatarUrl;

    ContactData(final int kind,
            final int flags,
            final String title,
            final String subtitle,
            final String address,
            final String phone,
            final String email,
            final String fax,
            final String company,
            final String department,
            final int groupId,
            final int sortOrder,
            final String note,
            final int rank,
            final String nickname,
            final String avatarUrl) {
        super();
        this.kind = kind;
        this.flags = flags;
        this.title = title;
        this.subtitle = subtitle;
        this.address = address;
        this.phone = phone;
        this.email = email;
        this.fax = fax;
        this.company = company;
        this.department = department;
        this.note = note;
        this.groupId = groupId;
        this.sortOrder = sortOrder;
        this.rank = rank;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
    }
}
