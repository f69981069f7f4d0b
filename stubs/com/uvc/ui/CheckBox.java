// Stand-in for the host framework's com.uvc.ui.CheckBox (the host is not available).
package com.uvc.ui;

import javax.swing.JCheckBox;

public class CheckBox extends JCheckBox {
}
