// Stand-in for the host framework's com.uvc.ui.FieldTypes (the host is not available).
package com.uvc.ui;

import com.uvc.utils.LocaleUtils;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.AbstractAction;
import javax.swing.Action;

public class FieldTypes {
    public static Action createAction(String bundle, String key, String command, ActionListener listener) {
        return createAction(bundle, key, null, command, listener);
    }

    public static Action createAction(String bundle, String key, String tipKey, String command,
            ActionListener listener) {
        Action action = new AbstractAction(bundle == null ? key : LocaleUtils.getString(bundle, key)) {
            public void actionPerformed(ActionEvent e) {
                if (listener != null)
                    listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), command, e.getWhen(), e.getModifiers()));
            }
        };
        action.putValue(Action.ACTION_COMMAND_KEY, command);
        if (tipKey != null)
            action.putValue(Action.SHORT_DESCRIPTION, bundle == null ? tipKey : LocaleUtils.getString(bundle, tipKey));
        return action;
    }

    public static Action createAction(String bundle, String key, String tipKey, String command,
            ActionListener listener, boolean flag1, boolean flag2, boolean flag3) {
        return createAction(bundle, key, tipKey, command, listener);
    }

}
