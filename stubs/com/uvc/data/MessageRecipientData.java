// Stand-in for the host framework's com.uvc.data.MessageRecipientData, a recipient of a mail (the host is not available).
package com.uvc.data;

public class MessageRecipientData {

    private final int recipientType;
    private final String address;

    public MessageRecipientData(int recipientType, EmailInfoData email) {
        this.recipientType = recipientType;
        this.address = email.getContactName() + " <" + email.getEmail() + ">";
    }

    public MessageRecipientData(int recipientType, int userCode, int contactCode, String address) {
        this.recipientType = recipientType;
        this.address = address;
    }

    // Type 5 is To, 7 is Bcc.
    @Override
    public String toString() {
        return (recipientType == 7 ? "bcc " : "") + address;
    }
}
