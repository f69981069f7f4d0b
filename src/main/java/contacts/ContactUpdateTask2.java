/*
 * Applies a dropped group assignment to the dragged contacts. run rewrites each contact's category
 * links or company off the Swing thread and stores them all with one ContactQuery.updateInPlace
 * call. runSwingUpdate then pushes the changed contacts to the controller and refreshes the
 * screen, reading the contacts array that run filled.
 */
package contacts;

import app.contacts.ContactQuery;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.ui.BackgroundTask;

import common.CategoryPicker;

class ContactUpdateTask2 implements BackgroundTask
{
  final FileDragTransferable dragObject;
  final String groupName;
  final ContactTree tree;
  /**
   * Update code passed to updateInPlace; it stays 1 unless run maps group-by type 1, 2 or 3 to 33,
   * 2 or 36.
   */
  short operation;
  ContactRecord[] contacts;
  
  ContactUpdateTask2(ContactTree tree, FileDragTransferable info, String groupName)
  {
    this.tree = tree;
    dragObject = info;
    this.groupName = groupName;
    operation = 1;
    
    // Has the same length as the stubs; slots for null stubs stay null.
    contacts = new ContactRecord[info.stubs.length];
  }
  
  @Override
  public void run()
  {
    if (tree.owner.controller.getGroupByType() == 1) {
      operation = 33;
    } else if (tree.owner.controller.getGroupByType() == 2) {
      operation = 2;
    } else if (tree.owner.controller.getGroupByType() == 3) {
      operation = 36;
    }
    String[] params = new String[dragObject.stubs.length];
    for (int i = 0; i < dragObject.stubs.length; i++) {
      if (dragObject.stubs[i] != null)
      {
        contacts[i] = dragObject.stubs[i].contact;
        String newList = groupName;
        if (operation == 33)
        {
          // A null group name means the drop was on the root, so the category named by the stub's
          // info node is removed; otherwise groupName is added to the links.
          if (groupName == null) {
            newList = CategoryPicker.removeCategory(contacts[i].getCategoryLinks(), dragObject.stubs[i].getInfo().toString());
          } else {
            newList = CategoryPicker.addCategory(contacts[i].getCategoryLinks(), groupName);
          }
          contacts[i].setCategoryLinks(newList);
        }
        else if (operation == 36)
        {
          contacts[i].setCompany(newList);
        }
        // params holds the new value for each contact and stays null where the stub was null.
        params[i] = newList;
      }
    }
    ContactQuery.updateInPlace(tree.owner.globalPool, contacts, params, operation);
  }
  
  @Override
  public void runSwingUpdate()
  {
    tree.owner.desktop.getUndoManager().setLastOperationNotUndoableEdit();
    tree.owner.controller.sendContactOrder(4, contacts, tree.owner.userInfo.getUserCode(), 2);
    for (ContactRecord ei : contacts) {
      if (ei != null) {
        tree.owner.controller.storeContact(ei, false, null, false, false);
      }
    }
    // Clears the wait cursor that ContactTree.drop set.
    tree.setCursor(null);
    tree.owner.controller.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
  }
}
