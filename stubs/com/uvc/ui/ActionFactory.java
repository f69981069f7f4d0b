// Stand-in for the host framework's com.uvc.ui.ActionFactory (the host is not available).
package com.uvc.ui;

import java.awt.event.ActionListener;
import javax.swing.Action;

public class ActionFactory {
    public static Action create(String bundle, String key, String command, ActionListener listener) {
        return FieldTypes.createAction(bundle, key, command, listener);
    }

    public static Action createAction(String bundle, String key, String tipKey, String command,
            ActionListener listener, boolean flag1, boolean flag2, boolean flag3) {
        return FieldTypes.createAction(bundle, key, tipKey, command, listener);
    }
}
