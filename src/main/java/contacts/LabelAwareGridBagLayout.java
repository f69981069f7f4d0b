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
    Component acomponent[] = container.getComponents();
    for(int i = 0; i < acomponent.length - 1; i++)
    {
      Component component = acomponent[i];
      if(!(component instanceof JLabel))
        continue;
      Component component1 = acomponent[i + 1];
      Rectangle rectangle = component.getBounds();
      // only labels that were squeezed below their preferred width and end before the next component
      if(rectangle.getWidth() >= component.getPreferredSize().width || rectangle.getX() + rectangle.getWidth() >= component1.getX())
        continue;
      if(component1.getX() + component1.getWidth() > container.getWidth())
        component1.setLocation(container.getWidth() - component1.getWidth(), component1.getY());
      int j = Math.min(component.getPreferredSize().width, component1.getX() - rectangle.x - 10);
      if(rectangle.height == 0)
      {
        if(j > 0)
          component.setBounds(0, component1.getY(), j, component1.getHeight());
      } else
      {
        component.setSize(j, rectangle.height);
      }
    }

  }

  final ContactDetailPanel3 owner;
}
