// Stand-in for the host framework's com.uvc.data.ModuleItemData, a reference to an item of a module (the host is not available).
package com.uvc.data;

public class ModuleItemData {

    private final int ownerUserCode;
    private final int tableRefCode;

    public ModuleItemData(int ownerUserCode, int userCode, int moduleCode, int tableRefCode, int flags) {
        this.ownerUserCode = ownerUserCode;
        this.tableRefCode = tableRefCode;
    }

    public int getOwnerUserCode() {
        return ownerUserCode;
    }

    public int getTableRefCode() {
        return tableRefCode;
    }
}
