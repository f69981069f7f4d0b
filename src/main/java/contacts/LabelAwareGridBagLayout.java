/*
 * After the normal grid bag pass, widens labels that were squeezed below their preferred width
 * into the free space before the component that follows each one.
 */
package contacts;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Rectangle;

import javax.swing.JLabel;

class LabelAwareGridBagLayout extends GridBagLayout
{
  LabelAwareGridBagLayout(ContactDetailPanel3 component)
  {
    owner = component;
  }

  @Override
  public void layoutContainer(Container container)
  {
    super.layoutContainer(container);
    Component[] components = container.getComponents();
    for(int i = 0; i < components.length - 1; i++)
    {
      Component component = components[i];
      if(!(component instanceof JLabel))
        continue;
      Component next = components[i + 1];
      Rectangle rectangle = component.getBounds();
      // only labels that were squeezed below their preferred width and end before the next component
      if(rectangle.getWidth() >= component.getPreferredSize().width || rectangle.getX() + rectangle.getWidth() >= next.getX())
        continue;
      // A following component that extends past the right edge is moved back inside first, so the
      // gap is measured from its new x.
      if(next.getX() + next.getWidth() > container.getWidth())
        next.setLocation(container.getWidth() - next.getWidth(), next.getY());
      // The label keeps a 10-pixel gap: a label at 0, the next component at 120 and a preferred
      // width of 150 give min(150, 110) = 110.
      int width = Math.min(component.getPreferredSize().width, next.getX() - rectangle.x - 10);
      // A zero-height label gets x 0 and the next component's row and height, but only if the
      // width is positive.
      if(rectangle.height == 0)
      {
        if(width > 0)
          component.setBounds(0, next.getY(), width, next.getHeight());
      } else
      {
        component.setSize(width, rectangle.height);
      }
    }

  }

  final ContactDetailPanel3 owner;
}
