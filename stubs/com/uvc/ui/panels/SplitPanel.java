// Stand-in for the host framework's com.uvc.ui.panels.SplitPanel (the host is not available).
// A split pane with a list on the left/top and a detail pane on the right/bottom that can be hidden;
// the detail pane's size and whether it is shown are kept in the user's properties.
package com.uvc.ui.panels;

import java.util.Properties;

import javax.swing.JSplitPane;

public class SplitPanel extends JSplitPane {
    private final int dividerSize;
    private final int detailSize;
    private Properties properties;
    private String key;
    // the detail pane's size, given it at the next layout when pending
    private int detail;
    private boolean pending = true;

    public SplitPanel(int dividerSize, boolean oneTouchExpandable, int detailSize) {
        this.dividerSize = dividerSize;
        this.detailSize = detailSize;
        this.detail = detailSize;
        setDividerSize(dividerSize);
        setOneTouchExpandable(oneTouchExpandable);
    }

    // Restores the detail pane's size stored under key (else detailSize) and whether it is shown.
    public void load(Properties properties, String key, boolean remember, boolean shown) {
        this.properties = remember ? properties : null;
        this.key = key;
        String stored = properties.getProperty(key);
        detail = stored != null && stored.matches("\\d+") ? Integer.parseInt(stored) : detailSize;
        pending = true;
        setDetailShown(shown, false);
    }

    // Keeps the detail pane's size and visibility in the properties given to load.
    public void clearRows() {
        if (properties == null)
            return;
        if (isDetailShown())
            properties.setProperty(key, Integer.toString(detailExtent()));
        properties.setProperty(key + "Shown", isDetailShown() ? "1" : "0");
    }

    // Moving the detail pane (right or bottom) gives it its starting size on the new side.
    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        detail = detailSize;
        pending = true;
        revalidate();
    }

    public void setDetailShown(boolean shown, boolean animate) {
        if (getRightComponent() == null)
            return;
        if (!shown && isDetailShown() && !pending && getWidth() > 0)
            detail = detailExtent();
        pending |= shown;
        getRightComponent().setVisible(shown);
        setDividerSize(shown ? dividerSize : 0);
        revalidate();
    }

    public boolean isDetailShown() {
        return getRightComponent() != null && getRightComponent().isVisible();
    }

    @Override
    public void doLayout() {
        if (pending && isDetailShown() && getWidth() > 0) {
            pending = false;
            setDividerLocation(Math.max(0, extent() - dividerSize - detail));
        }
        super.doLayout();
    }

    private int extent() {
        return getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight();
    }

    private int detailExtent() {
        return extent() - getDividerLocation() - getDividerSize();
    }
}
