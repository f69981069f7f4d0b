/*
 * Fills dynamic menus each time they open, according to the MenuType given at construction. Email,
 * web, call and group-by menus are delegated to the owning ContactModule. Copy and move menus are
 * built here from the owner's contact users. Deselect and cancel do nothing because every opening
 * rebuilds the menu.
 */
package contacts;

import com.uvc.data.UserInfoData;
import com.uvc.ui.ActionMenuItem;
import com.uvc.gui.DynamicMenu;
import com.uvc.ui.ActionMenu;
import com.uvc.ui.FieldTypes;

import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class MenuActionListener implements MenuListener {

    final ContactModule owner;
    private MenuType menuType;

    MenuActionListener(ContactModule contactPanel, MenuType menuType) {
        this.owner = contactPanel;
        this.menuType = menuType;
    }

    @Override
    public void menuSelected(MenuEvent aMenuEvent) {
        if (this.menuType == MenuType.EMAILMENU) {
            this.owner.buildEmailMenu(aMenuEvent);
        } else if (this.menuType == MenuType.WEBMENU) {
            this.owner.buildWebMenu(aMenuEvent);
        } else if (this.menuType == MenuType.CALLMENU) {
            this.owner.buildPhoneMenu(aMenuEvent);
        } else if (this.menuType == MenuType.GROUPBYMENU) {
            this.owner.updateGroupByMenu((ActionMenu) aMenuEvent.getSource());
        } else if (this.menuType == MenuType.COPYMENU) {
            this.populateMenu((DynamicMenu) aMenuEvent.getSource(), false);
        } else if (this.menuType == MenuType.MOVEMENU) {
            this.populateMenu((DynamicMenu) aMenuEvent.getSource(), true);
        }

    }

    /**
     * The menu is emptied first so entries from an earlier opening never remain. It stays empty
     * when no contact is selected, when the contact has code 0, or when a read-only user asks for
     * the move menu.
     */
    private void populateMenu(JMenu aMenu, boolean move) {
        aMenu.removeAll();
        ContactRecord contact = this.owner.getSelectedContact();
        if (contact == null || contact.getCode() == 0 || move && this.owner.isReadOnlyUser()) {
            return;
        }

        Iterator iterator = this.owner.getContactUsers().iterator();

        while (true) {
            UserInfoData user;
            // only users with access type 2 are offered as targets
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                user = (UserInfoData) iterator.next();
            } while ((user.getAccessType() & 15) != 2);

            String actionName = move ? "MoveAction" : "DuplicateAction";
            // The action command is the action name followed by the user code, e.g. "MoveAction5"
            // for user 5, and the owner is passed to createAction as the handler.
            aMenu.add(new ActionMenuItem(FieldTypes.createAction(null, user.toString(), actionName + user.getUserCode(),
                    this.owner)));
        }
    }

    @Override
    public void menuDeselected(MenuEvent event) {
    }

    @Override
    public void menuCanceled(MenuEvent event) {
    }
}
