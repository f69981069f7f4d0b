// Stand-in for the host framework's com.uvc.ui.ToolbarToggle (the host is not available).
package com.uvc.ui;

import com.uvc.ui.support.IconLoader;
import com.uvc.utils.LocaleUtils;
import javax.swing.JToggleButton;

public class ToolbarToggle extends JToggleButton {
    public void setIconName(String name) {
        setIcon(IconLoader.load(name));
    }

    public void setToolTipKey(String bundle, String key) {
        setToolTipText(LocaleUtils.getString(bundle, key));
    }
}
