// Stand-in for the host framework's com.uvc.data.UserInfoData (the host is not available).
package com.uvc.data;

import javax.swing.ImageIcon;

public class UserInfoData implements Comparable<UserInfoData>, Cloneable {

    private final int userCode;
    private String name;
    private String fullName;
    private String handle;
    private int accessType;

    public UserInfoData(int userCode, String name) {
        this(0, userCode, name, name, "", null, 0, "", 0, 0);
    }

    public UserInfoData(int userType, int userCode, String name) {
        this(userType, userCode, name, name, "", null, 0, "", 0, 0);
    }

    public UserInfoData(int userType, int userCode, String name, String fullName, String handle, ImageIcon icon,
                        int status, String statusText, int accessType, int flags) {
        this.userCode = userCode;
        this.name = name;
        this.fullName = fullName;
        this.handle = handle;
        this.accessType = accessType;
    }

    public int getUserCode() {
        return userCode;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAccessType() {
        return accessType;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int compareTo(UserInfoData other) {
        return String.CASE_INSENSITIVE_ORDER.compare(toString(), other.toString());
    }

    @Override
    public String toString() {
        return name;
    }
}
