// Stand-in for the host framework's com.uvc.ui.DialogUtils (the host is not available).
package com.uvc.ui;

import java.awt.Dialog;

public class DialogUtils {
    public static void setupDialog(Dialog dialog, boolean pack, boolean center) {
        LayoutUtils.centerWindow(dialog, pack, center);
    }
}
