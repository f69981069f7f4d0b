/*
 * Split panel that refills the owner's left and right panels with the contact table, the alphabet
 * scroll and the detail panel whenever its orientation changes. It then passes the new orientation
 * on to the detail panel.
 */
package contacts;

import com.uvc.ui.panels.SplitPanel;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;

class OrientationHandler
  extends SplitPanel
{
  final ContactPanel owner;
  
  OrientationHandler(ContactPanel controller)
  {
    super(3, false, 400);
    owner = controller;
  }
  
  @Override
  public void setOrientation(int orientation)
  {
    super.setOrientation(orientation);
    // Nothing is rearranged until the owner has a detail panel.
    if (owner.detailPanel != null)
    {
      owner.leftPanel.removeAll();
      owner.rightPanel.removeAll();
      // In a horizontal split under a right-to-left locale the detail panel goes on the left and
      // the table on the right; in every other case the table is on the left.
      if ((getOrientation() == HORIZONTAL_SPLIT) && 
        (!LocaleUtils.getComponentOrientation().isLeftToRight()))
      {
        owner.leftPanel.add(owner.detailPanel);
        owner.rightPanel.add(owner.tableScroll);
        owner.rightPanel.add(owner.alphabetScroll, BorderLayout.BEFORE_LINE_BEGINS);
      }
      else
      {
        owner.leftPanel.add(owner.tableScroll);
        owner.leftPanel.add(owner.alphabetScroll, BorderLayout.BEFORE_LINE_BEGINS);
        owner.rightPanel.add(owner.detailPanel);
      }
      owner.leftPanel.revalidate();
      owner.rightPanel.revalidate();
      owner.detailPanel.setOrientation(orientation);
    }
  }
}
