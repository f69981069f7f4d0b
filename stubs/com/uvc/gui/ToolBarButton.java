// Stand-in for the host framework's com.uvc.gui.ToolBarButton (the host is not available).
package com.uvc.gui;

import com.uvc.ui.support.IconLoader;
import javax.swing.JButton;

public class ToolBarButton extends JButton {
    public void setIconKey(String key) {
        setIcon(IconLoader.load(key));
    }
}
