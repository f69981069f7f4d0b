// Stand-in for the host framework's com.uvc.ui.StringComboBox (the host is not available).
package com.uvc.ui;

import java.awt.Dimension;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class StringComboBox extends JComboBox<Object> {
    private int minimumWidth;
    private int maximumWidth = Integer.MAX_VALUE;
    private int popupWidth;

    public StringComboBox() {
        addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                Object popup = getUI().getAccessibleChild(StringComboBox.this, 0);
                if (popupWidth > getWidth() && popup instanceof JPopupMenu
                        && ((JPopupMenu) popup).getComponent(0) instanceof JScrollPane) {
                    JScrollPane scroll = (JScrollPane) ((JPopupMenu) popup).getComponent(0);
                    scroll.setPreferredSize(new Dimension(popupWidth, scroll.getPreferredSize().height));
                }
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    public void setMinimumWidth(int width) {
        minimumWidth = width;
    }

    public void setMaximumWidth(int width) {
        maximumWidth = width;
    }

    public void setPopupWidth(int width) {
        popupWidth = width;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        d.width = Math.max(minimumWidth, Math.min(maximumWidth, d.width));
        return d;
    }
}
