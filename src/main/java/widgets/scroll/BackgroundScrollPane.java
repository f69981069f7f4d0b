package widgets.scroll;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * A scroll pane that paints a colour and an image behind its view, and a
 * title (e.g. the owner of a shared address book) in its lower corner.
 * Image positions: 0 tiled, 1 centred, 2 stretched, other values top-left.
 */
public class BackgroundScrollPane extends JScrollPane
{
    private Image image;
    private int position;
    private Color backgroundColor = Color.white;
    private String title;

    public BackgroundScrollPane()
    {
        setViewport(new JViewport()
        {
            @Override
            protected void paintComponent(Graphics g)
            {
                paintBackground(g, getWidth(), getHeight());
            }
        });
        getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
    }

    /** The view is made transparent while there is an image, so that it shows through. */
    public void setBackgroundImage(Image image, int position, JComponent view)
    {
        this.image = image;
        this.position = position;
        view.setOpaque(image == null);
        getViewport().setOpaque(true);
        getViewport().repaint();
    }

    public void setBackgroundColor(Color color)
    {
        backgroundColor = color;
        if (getViewport().getView() != null)
            getViewport().getView().setBackground(color);
        getViewport().repaint();
    }

    /** title: null for none; repaint: show the change now. */
    public void setTitle(String title, boolean repaint)
    {
        this.title = title;
        if (repaint)
            getViewport().repaint();
    }

    private void paintBackground(Graphics g, int width, int height)
    {
        g.setColor(backgroundColor != null ? backgroundColor : Color.white);
        g.fillRect(0, 0, width, height);
        int w = image == null ? -1 : image.getWidth(null);
        int h = image == null ? -1 : image.getHeight(null);
        if (w > 0 && h > 0) {
            if (position == 0) {
                for (int y = 0; y < height; y += h)
                    for (int x = 0; x < width; x += w)
                        g.drawImage(image, x, y, null);
            } else if (position == 1)
                g.drawImage(image, (width - w) / 2, (height - h) / 2, null);
            else if (position == 2)
                g.drawImage(image, 0, 0, width, height, null);
            else
                g.drawImage(image, 0, 0, null);
        }
        if (title != null) {
            g.setFont(getFont().deriveFont(Font.BOLD, 14f));
            g.setColor(Color.gray);
            FontMetrics fm = g.getFontMetrics();
            g.drawString(title, width - fm.stringWidth(title) - 10, height - fm.getDescent() - 8);
        }
    }
}
