// Stand-in for the host framework's com.uvc.core.RefreshScreenInterface (the host is not available).
package com.uvc.core;

public interface RefreshScreenInterface {

    enum RefreshType {
        NORMAL, REFRESHCACHE, REFRESHUSERCACHE, UPDATEPREFFOLDERS, UPDATEPREFCUSTOMFIELDS, ACCOUNTMAINTENANCE,
        RECONNECTNOTIFY
    }

    void refreshScreen(RefreshType type, Object data);
}
