package common;

import javax.swing.JPanel;

/**
 * A panel whose content can be folded away: setupCollapsible names the
 * panel holding the content and the panels that fold, setExpanded shows
 * or hides them (the panel starts folded).
 */
public class CollapsibleLayoutPanel extends JPanel {
    private JPanel container;
    private JPanel[] collapsibles = new JPanel[0];

    public void setupCollapsible(JPanel container, JPanel[] collapsibles, Object header, Object footer) {
        this.container = container;
        this.collapsibles = collapsibles;
        setExpanded(false, false);
    }

    public void setExpanded(boolean expanded, boolean animate) {
        for (JPanel panel : collapsibles)
            panel.setVisible(expanded);
        if (container != null)
            container.setVisible(expanded);
        revalidate();
        repaint();
    }
}
