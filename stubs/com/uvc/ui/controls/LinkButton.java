// Stand-in for the host framework's com.uvc.ui.controls.LinkButton (the host is not available).
// A flat button drawn like a link (no border, hand cursor) with an icon of the given size.
package com.uvc.ui.controls;

import com.uvc.ui.support.IconLoader;
import com.uvc.ui.support.IconScaler;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class LinkButton extends JButton {
    private final int iconSize;

    public LinkButton(LinkStyle style, int iconSize) {
        this.iconSize = iconSize;
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        if (style == LinkStyle.LINK)
            setForeground(Color.blue);
    }

    public void setIconName(String name) {
        ImageIcon icon = IconLoader.load(name);
        setIcon(icon.getIconWidth() == iconSize ? icon : IconScaler.scale(icon, iconSize, iconSize, true));
    }
}
