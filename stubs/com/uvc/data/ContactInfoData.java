// Stand-in for the host framework's com.uvc.data.ContactInfoData (the host is not available).
package com.uvc.data;

import javax.swing.ImageIcon;

public class ContactInfoData implements Comparable<ContactInfoData> {

    protected int contactID;
    protected int userCode;
    protected short contactType;
    protected int bitFlags;
    protected String name;
    private ImageIcon icon;

    public ContactInfoData(int code, int userCode, int contactType, int bitFlags, String name) {
        this.contactID = code;
        this.userCode = userCode;
        this.contactType = (short) contactType;
        this.bitFlags = bitFlags;
        this.name = name;
    }

    public int getCode() {
        return contactID;
    }

    public int getUserCode() {
        return userCode;
    }


    public void setIcon(ImageIcon icon) {
        this.icon = icon;
    }

    public boolean isShowOnRootContact() {
        return (bitFlags & 0x01) != 0;
    }

    public void setShowOnRootContact(boolean on) {
        bitFlags = on ? bitFlags | 0x01 : bitFlags & ~0x01;
    }

    public boolean isGroupContact() {
        return (bitFlags & 0x02) != 0;
    }

    public boolean isAddGroupToViewFilter() {
        return (bitFlags & 0x04) != 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ContactInfoData && ((ContactInfoData) other).contactID == contactID
                && ((ContactInfoData) other).userCode == userCode;
    }

    @Override
    public int hashCode() {
        return contactID;
    }

    @Override
    public int compareTo(ContactInfoData other) {
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(toString()), String.valueOf(other.toString()));
    }

    @Override
    public String toString() {
        return name;
    }
}
