// Stand-in for the host framework's com.uvc.ui.IconButton (the host is not available).
package com.uvc.ui;

import com.uvc.ui.button.ButtonStyle;
import com.uvc.ui.support.IconLoader;
import com.uvc.ui.support.IconScaler;
import com.uvc.ui.widgets.IconType;
import java.awt.Cursor;
import javax.swing.JButton;

public class IconButton extends JButton {
    public IconButton() {
    }

    public IconButton(ButtonStyle style, int size) {
        if (style == ButtonStyle.LINK) {
            setBorderPainted(false);
            setContentAreaFilled(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    public IconButton(IconType type, int size) {
        setIcon(IconScaler.scale(IconLoader.load(type.name()), size, size, true));
    }

    public void setIconName(String name) {
        setIcon(IconLoader.load(name));
    }
}
