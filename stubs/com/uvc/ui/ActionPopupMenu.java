// Stand-in for the host framework's com.uvc.ui.ActionPopupMenu (the host is not available).
package com.uvc.ui;

import javax.swing.JPopupMenu;

public class ActionPopupMenu extends JPopupMenu {
}
