// Stand-in for the host framework's com.uvc.ui.ActionMenu (the host is not available).
package com.uvc.ui;

import com.uvc.gui.DynamicMenu;
import com.uvc.utils.LocaleUtils;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class ActionMenu extends DynamicMenu {
    private ActionListener updateHandler;

    public ActionMenu(String bundle, String key, String command, boolean flag) {
        super(LocaleUtils.getString(bundle, key));
        setActionCommand(command);
        addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                if (updateHandler != null && command != null)
                    updateHandler.actionPerformed(new ActionEvent(ActionMenu.this, ActionEvent.ACTION_PERFORMED, command));
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
    }

    public void setUpdateHandler(ActionListener handler) {
        updateHandler = handler;
    }
}
