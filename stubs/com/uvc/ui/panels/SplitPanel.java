// Stand-in for the host framework's com.uvc.ui.panels.SplitPanel (the host is not available).
// A split pane with a list on the left/top and a detail pane on the right/bottom that can be hidden;
// its divider place and whether the detail is shown are kept in the user's properties.
package com.uvc.ui.panels;

import java.util.Properties;

import javax.swing.JSplitPane;

public class SplitPanel extends JSplitPane {
    private final int dividerSize;
    private final int detailSize;
    private Properties properties;
    private String key;

    public SplitPanel(int dividerSize, boolean oneTouchExpandable, int detailSize) {
        this.dividerSize = dividerSize;
        this.detailSize = detailSize;
        setDividerSize(dividerSize);
        setOneTouchExpandable(oneTouchExpandable);
    }

    // Restores the divider place stored under key (else leaves detailSize for the detail pane).
    public void load(Properties properties, String key, boolean remember, boolean shown) {
        this.properties = remember ? properties : null;
        this.key = key;
        String stored = properties.getProperty(key);
        if (stored != null && stored.matches("\\d+"))
            setDividerLocation(Integer.parseInt(stored));
        else if (getSize().width > 0)
            setDividerLocation((getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight()) - detailSize);
        setDetailShown(shown, false);
    }

    // Keeps the divider place and the detail pane's visibility in the properties given to load.
    public void clearRows() {
        if (properties == null)
            return;
        if (isDetailShown())
            properties.setProperty(key, Integer.toString(getDividerLocation()));
        properties.setProperty(key + "Shown", isDetailShown() ? "1" : "0");
    }

    // Moving the detail pane (right or bottom) gives it its starting size on the new side.
    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        if (getSize().width > 0)
            setDividerLocation((orientation == HORIZONTAL_SPLIT ? getWidth() : getHeight()) - detailSize);
    }

    public void setDetailShown(boolean shown, boolean animate) {
        if (getRightComponent() == null)
            return;
        getRightComponent().setVisible(shown);
        setDividerSize(shown ? dividerSize : 0);
        revalidate();
    }

    public boolean isDetailShown() {
        return getRightComponent() != null && getRightComponent().isVisible();
    }
}
