/*
 * Opens the owner's popup menu at the mouse point for popup-trigger events. Both press and release
 * are checked because platforms differ in which one is the trigger.
 */
package contacts;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupTriggerListener extends MouseAdapter
{
  PopupTriggerListener(ContactDetailPanel3 component)
  {
    owner = component;
  }

  @Override
  public void mousePressed(MouseEvent mouseevent)
  {
    if(mouseevent.isPopupTrigger())
      owner.showPopupMenu(mouseevent.getComponent(), mouseevent.getPoint());
  }

  @Override
  public void mouseReleased(MouseEvent mouseevent)
  {
    if(mouseevent.isPopupTrigger())
      owner.showPopupMenu(mouseevent.getComponent(), mouseevent.getPoint());
  }

  final ContactDetailPanel3 owner;
}
