// Stand-in for the host framework's com.uvc.ui.MenuSeparator (the host is not available).
package com.uvc.ui;

import javax.swing.JPopupMenu;

public class MenuSeparator extends JPopupMenu.Separator {
}
