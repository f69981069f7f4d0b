// Stand-in for the host framework's com.uvc.data.GroupFolderData (the host is not available).
package com.uvc.data;

public class GroupFolderData {

    public enum RecordType { CONTACT }
}
