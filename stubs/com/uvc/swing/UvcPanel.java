// Stand-in for the host framework's com.uvc.swing.UvcPanel (the host is not available).
package com.uvc.swing;

import javax.swing.JPanel;

public class UvcPanel extends JPanel {
}
