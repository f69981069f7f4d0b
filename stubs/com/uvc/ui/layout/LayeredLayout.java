// Stand-in for the host framework's com.uvc.ui.layout.LayeredLayout (the host is not available).
// Lays a container out with another layout and centres the components added with the constraint
// "overlay" (e.g. a busy spinner) on top, at their own size.
package com.uvc.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.List;

public class LayeredLayout implements LayoutManager2 {
    private final LayoutManager layout;
    private final List<Component> overlays = new ArrayList<>();

    public LayeredLayout(LayoutManager layout) {
        this.layout = layout;
    }

    public void addLayoutComponent(Component comp, Object constraints) {
        if ("overlay".equals(constraints))
            overlays.add(comp);
        else if (layout instanceof LayoutManager2)
            ((LayoutManager2) layout).addLayoutComponent(comp, constraints);
        else
            layout.addLayoutComponent(constraints == null ? null : constraints.toString(), comp);
    }

    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, name);
    }

    public void removeLayoutComponent(Component comp) {
        if (!overlays.remove(comp))
            layout.removeLayoutComponent(comp);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layout.preferredLayoutSize(parent);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layout.minimumLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container parent) {
        return layout instanceof LayoutManager2 ? ((LayoutManager2) layout).maximumLayoutSize(parent)
                : new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container parent) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container parent) {
        return 0.5f;
    }

    public void invalidateLayout(Container parent) {
        if (layout instanceof LayoutManager2)
            ((LayoutManager2) layout).invalidateLayout(parent);
    }

    public void layoutContainer(Container parent) {
        layout.layoutContainer(parent);
        for (Component c : overlays) {
            Dimension d = c.getWidth() > 0 ? c.getSize() : c.getPreferredSize();
            c.setBounds((parent.getWidth() - d.width) / 2, (parent.getHeight() - d.height) / 2, d.width, d.height);
        }
    }
}
