// Stand-in for the host framework's com.uvc.ui.QuickLinkSeparator (the host is not available).
package com.uvc.ui;

import javax.swing.JSeparator;

public class QuickLinkSeparator extends JSeparator {
}
