// Stand-in for the host's messenger module (another host module): prints each message it is asked to send,
// and answers the user list from the server's user directory.
package com.uvc.services;

import com.uvc.data.UserInfoData;

public class MessengerModuleInterface {

    public enum MessageFlags { REALTIMESERVER }

    public enum MessageStatus { DEFAULT }

    public enum UserInfoType { UVCLIST }

    private final GlobalPoolInterface pool;

    public MessengerModuleInterface(GlobalPoolInterface pool) {
        this.pool = pool;
    }

    public void sendMessageCmd(int command, int messageType, MessageFlags flags, MessageStatus status, String to,
                               String message, Object attachment, int priority, boolean noWait) {
        System.out.println("[messenger] command " + command + "/" + messageType + " to " + flags + ": "
                + message.replace('\r', '|'));
    }

    public UserInfoData[] getUserInfoData(UserInfoType type) {
        return pool.getUserDirectory();
    }
}
