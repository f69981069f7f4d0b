/*
 * Renders alphabet list cells as centered labels over a shape that is rounded on the left and
 * square on the right. Selected cells are filled with a gradient and other cells with a palette
 * color. getListCellRendererComponent notes whether the cell is last, and paintComponent then
 * shortens that cell's shape by one pixel.
 */
package contacts;

import com.uvc.ui.Palette;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;

class RoundedCellRenderer extends DefaultListCellRenderer {
    private boolean last;
    final ContactPanel panel;

    RoundedCellRenderer(final ContactPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
        // Focus is passed as false, so no focus border is drawn.
        final Component c = super.getListCellRendererComponent(list, value, index, isSelected, false);
        this.last = (index == list.getModel().getSize() - 1);
        ((JLabel)c).setHorizontalAlignment(SwingConstants.CENTER);
        return c;
    }

    /**
     * Not opaque, so the default background fill is skipped and the area outside the shape stays
     * see-through.
     */
    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public void paintComponent(final Graphics gg) {
        final Graphics2D g2 = (Graphics2D)gg;
        final int h = this.getHeight() - (this.last ? 1 : 0);
        // rounded on the left, square on the right
        final Area area = new Area(new Ellipse2D.Double(2.0, 0.0, this.getWidth(), h));
        // For width 40: the ellipse spans x 2 to 42 and the rectangle x 22 to 42, so their union
        // is round on the left only.
        area.add(new Area(new Rectangle2D.Double(2.0f + this.getWidth() * 0.5f, 0.0, this.getWidth() * 0.5f, h)));
        final Object oldAntialiasing = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Selection is detected by comparing the background with the list's selection color by
        // reference.
        if (this.getBackground() == this.panel.alphabetList.getSelectionBackground()) {
            g2.setPaint(new GradientPaint(0.0f, 0.0f, this.panel.alphabetList.getSelectionBackground(), 0.0f, h * 1.75f, this.panel.alphabetList.getBackground(), true));
            g2.fill(area);
            g2.setColor(this.panel.alphabetList.getBackground().darker());
            g2.draw(area);
        }
        else {
            g2.setColor(Palette.getColors()[0]);
            g2.fill(area);
            g2.setColor(this.panel.alphabetList.getBackground().darker());
            g2.draw(area);
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialiasing);
        // The text is shifted 3 pixels right, and the translation is undone afterwards.
        gg.translate(3, 0);
        super.paintComponent(gg);
        gg.translate(-3, 0);
    }

    /**
     * Adds 6 pixels of height and 5 of width around the label.
     */
    @Override
    public Dimension getPreferredSize() {
        final Dimension result = super.getPreferredSize();
        result.height += 6;
        result.width += 5;
        return result;
    }
}
