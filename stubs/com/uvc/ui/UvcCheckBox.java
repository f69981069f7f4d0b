// Stand-in for the host framework's com.uvc.ui.UvcCheckBox (the host is not available).
package com.uvc.ui;

import javax.swing.JCheckBox;

public class UvcCheckBox extends JCheckBox {
}
