/*
 * Reports its preferred size as its minimum, so layouts never squeeze it below what its contents
 * ask for.
 */
package contacts;

import com.uvc.ui.BasicPanel;

import java.awt.Dimension;

class FixedMinimumSizePanel extends BasicPanel
{
  FixedMinimumSizePanel(ContactDetailPanel3 component, boolean flag)
  {
    super(flag);
    owner = component;
  }

  @Override
  public Dimension getMinimumSize()
  {
    return super.getPreferredSize();
  }

  final ContactDetailPanel3 owner;
}
