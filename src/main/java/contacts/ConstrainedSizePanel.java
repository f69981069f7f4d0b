/*
 * Trims the preferred size of the owner's linked panel or contact methods panel so that each fits
 * beside the other components in the owner's header.
 */
package contacts;

import com.uvc.ui.DisplayInfo;
import com.uvc.ui.WizardPanel;

import java.awt.Dimension;

class ConstrainedSizePanel extends WizardPanel
{
  ConstrainedSizePanel(ContactDetailPanel3 component)
  {
    owner = component;
  }

  @Override
  public Dimension getPreferredSize()
  {
    Dimension dimension = super.getPreferredSize();
    if(this == owner.linkedPanel)
    {
      // The width is cut so that the width, a 20-pixel gap and the header label's minimum width
      // fit the header panel, and it never drops below 50. For example, header 400, label 100 and
      // preferred 320 give max(50, 280) = 280.
      if(dimension.width + 20 + owner.headerLabel.getMinimumSize().width > owner.headerPanel.getWidth())
        dimension.width = Math.max(50, owner.headerPanel.getWidth() - 20 - (int)owner.headerLabel.getMinimumSize().getWidth());
      if(dimension.height > owner.headerLabel.getHeight())
        dimension.height = owner.headerLabel.getHeight();
    } else
    if(this == owner.contactMethodsPanel)
    {
      // The floor is 300 or 200 pixels depending on display size, but never more than 40 below the
      // preferred width.
      int i = Math.min(DisplayInfo.isLargeDisplay() ? 300 : 200, dimension.width - 40);
      if(dimension.width > i && dimension.width + 50 + owner.personalPanel.getPreferredSize().width > owner.headerPanel.getWidth())
        dimension.width = Math.max(i, owner.headerPanel.getWidth() - 50 - (int)owner.personalPanel.getPreferredSize().getWidth());
    }
    return dimension;
  }

  final ContactDetailPanel3 owner;
}
