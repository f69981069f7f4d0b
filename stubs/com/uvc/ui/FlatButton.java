// Stand-in for the host framework's com.uvc.ui.FlatButton (the host is not available).
package com.uvc.ui;

import javax.swing.JButton;

public class FlatButton extends JButton {
    public FlatButton() {
        setContentAreaFilled(false);
    }
}
