// Stand-in for the host framework's com.uvc.ui.SimpleCheckBox (the host is not available).
package com.uvc.ui;

import javax.swing.JCheckBox;

public class SimpleCheckBox extends JCheckBox {
}
