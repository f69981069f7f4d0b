// Stand-in for the host framework's com.uvc.ui.StyledRadioButton (the host is not available).
package com.uvc.ui;

import javax.swing.JRadioButton;

public class StyledRadioButton extends JRadioButton {
}
