// Stand-in for the host framework's com.uvc.data.EmailInfoData, one e-mail address of a contact (the host is not available).
package com.uvc.data;

public class EmailInfoData extends ContactInfoData {

    private final String displayText;
    private final String email;

    public EmailInfoData(int code, int userCode, int contactType, int bitFlags, String contactName, String displayText,
                         String email, Object addressKind, boolean preferred, boolean hidden) {
        super(code, userCode, contactType, bitFlags, contactName);
        this.displayText = displayText;
        this.email = email;
    }

    public String getContactName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return displayText;
    }
}
