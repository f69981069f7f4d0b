// Stand-in for the host framework's com.uvc.ui.LocalizedLabel (the host is not available).
package com.uvc.ui;

import com.uvc.utils.LocaleUtils;
import javax.swing.JLabel;

public class LocalizedLabel extends JLabel {
    public void setTextKey(String bundle, String key) {
        setText(LocaleUtils.getString(bundle, key));
    }
}
