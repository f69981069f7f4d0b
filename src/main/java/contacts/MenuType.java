/*
 * Kinds of menu that MenuActionListener builds each time one opens.
 */
package contacts;

enum MenuType {
    EMAILMENU,
    WEBMENU,
    CALLMENU,
    GROUPBYMENU,
    COPYMENU,
    MOVEMENU
}
