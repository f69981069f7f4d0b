// Stand-in for the host framework's com.uvc.ui.ResizableSplitPane (the host is not available).
package com.uvc.ui;

import java.util.Properties;
import javax.swing.JSplitPane;

public class ResizableSplitPane extends JSplitPane {
    private Properties properties;
    private String key;

    public ResizableSplitPane(int dividerSize, boolean continuousLayout, int dividerLocation) {
        setDividerSize(dividerSize);
        setContinuousLayout(continuousLayout);
        setDividerLocation(dividerLocation);
    }

    public void loadLayout(Properties properties, String key, boolean flag) {
        this.properties = properties;
        this.key = key;
        String value = properties.getProperty(key);
        if (value != null)
            setDividerLocation(Integer.parseInt(value));
    }

    public void storeDividerLocation() {
        if (properties != null)
            properties.setProperty(key, Integer.toString(getDividerLocation()));
    }
}
