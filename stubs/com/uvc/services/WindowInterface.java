// Stand-in for the host framework's com.uvc.services.WindowInterface, a window that holds a detail panel (the host is not available).
package com.uvc.services;

import java.awt.Component;

public interface WindowInterface {

    Component getDetailPanel();

    void activate();

    // prompt: close the way the user's close button does (listeners may keep it open); else close at once.
    void doClose(boolean prompt);

    void setupWindowLocation(boolean pack, int extraHeight);

    void setGlassPane(Component glassPane);
}
