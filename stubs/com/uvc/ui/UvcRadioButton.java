// Stand-in for the host framework's com.uvc.ui.UvcRadioButton (the host is not available).
package com.uvc.ui;

import javax.swing.JRadioButton;

public class UvcRadioButton extends JRadioButton {
}
