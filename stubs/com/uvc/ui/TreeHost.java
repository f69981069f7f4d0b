// Stand-in for the host framework's com.uvc.ui.TreeHost (the host is not available).
package com.uvc.ui;

import java.awt.Component;
import javax.swing.JRootPane;

public interface TreeHost {
    void exportToExcel(Component owner, JRootPane rootPane);
}
