// Stand-in for the host framework's com.uvc.gui.StyledCheckBox (the host is not available).
package com.uvc.gui;

import javax.swing.JCheckBox;

public class StyledCheckBox extends JCheckBox {
}
