// Stand-in for the host framework's com.uvc.gui.color.ColorChooser (the host is not available).
// A button showing a colour; a click lets the user pick another. The value is the colour's RGB.
package com.uvc.gui.color;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

public class ColorChooser extends JButton {
    private Color color = Color.white;

    public ColorChooser() {
        setIcon(new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                g.setColor(color);
                g.fillRect(x, y, 30, 14);
                g.setColor(Color.gray);
                g.drawRect(x, y, 29, 13);
            }

            public int getIconWidth() {
                return 30;
            }

            public int getIconHeight() {
                return 14;
            }
        });
        addActionListener(e -> {
            Color picked = JColorChooser.showDialog(this, null, color);
            if (picked != null)
                setColor(picked, null);
        });
    }

    // label: text shown next to the colour, if any
    public void setColor(Color color, String label) {
        this.color = color == null ? Color.white : color;
        setText(label);
        repaint();
    }

    public void setValue(int rgb) {
        setColor(new Color(rgb), null);
    }

    public int getValue() {
        return color.getRGB() & 0xFFFFFF;
    }
}
