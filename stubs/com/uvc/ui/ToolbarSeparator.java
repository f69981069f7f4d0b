// Stand-in for the host framework's com.uvc.ui.ToolbarSeparator (the host is not available).
package com.uvc.ui;

import javax.swing.JToolBar;

public class ToolbarSeparator extends JToolBar.Separator {
}
