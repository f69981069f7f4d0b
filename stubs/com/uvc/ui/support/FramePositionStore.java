// Stand-in for the host framework's com.uvc.ui.support.FramePositionStore (the host is not available).
// Keeps the list of a module's open detail windows and remembers where the last one was, in the
// user's preference properties under the store's name ("x,y,width,height").
package com.uvc.ui.support;

import com.uvc.services.WindowInterface;

import java.awt.ComponentOrientation;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FramePositionStore {
    private final String name;
    private final Map<WindowInterface, Window> windows = new LinkedHashMap<>();
    private Properties properties;

    // The host's second argument is not used by this stand-in.
    public FramePositionStore(String name, boolean shared) {
        this.name = name;
    }

    public void load(Properties properties) {
        this.properties = properties;
    }

    public List getWindows() {
        return new ArrayList(windows.keySet());
    }

    public void applyComponentOrientation(ComponentOrientation orientation) {
        for (Window frame : windows.values())
            frame.applyComponentOrientation(orientation);
    }

    // Called by the host when it opens a detail window: places it where the last one was and
    // keeps it in the list until it is closed. Returns false when there is no stored position.
    public boolean register(final WindowInterface window, final Window frame) {
        windows.put(window, frame);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                Rectangle r = frame.getBounds();
                if (properties != null)
                    properties.setProperty(name, r.x + "," + r.y + "," + r.width + "," + r.height);
                windows.remove(window);
            }
        });
        String stored = properties == null ? null : properties.getProperty(name);
        if (stored == null)
            return false;
        String[] v = stored.split(",");
        frame.setBounds(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]));
        return true;
    }
}
