// Stand-in for the host framework's com.uvc.gui.AppDesktop (the host is not available).
package com.uvc.gui;

public interface AppDesktop {
}
