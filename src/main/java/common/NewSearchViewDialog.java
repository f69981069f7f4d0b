/*
 * Lists the saved search views of one scope from a SearchViewStore and lets the user add, edit or
 * delete them. New and Edit both open a modal SearchViewDialog on a SearchQuery, and that dialog
 * does its own saving. Delete removes the view from the store directly in this class. After a
 * confirmed edit or a deletion, changed() reloads the list from the store and asks the refresher,
 * if one was given, to redraw the screen.
 */
package common;

import com.uvc.UserContext;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;

/**
 * Customizes the saved search views of a module: lists them, and creates,
 * edits and deletes views; the address books are reloaded after a change.
 */
public class NewSearchViewDialog extends JDialog {
    /**
     * Handed to each SearchViewDialog it opens, which passes it on to the criteria pane for
     * editors and displayed values.
     */
    private final AddressFormatter formatter;
    private final SearchScope scope;
    private final RefreshScreenInterface refresher;
    private final UserContext context;
    /**
     * Module 0 is the same store that SearchViewDialog writes to, so a reload after an edit sees
     * the saved view.
     */
    private final SearchViewStore store;
    private final JList<SearchQuery> list = new JList<>();

    public NewSearchViewDialog(Frame owner, boolean modal, AddressFormatter formatter, SearchScope scope,
            Object folder, Object options, Object selection, RefreshScreenInterface refresher, UserContext context) {
        super(owner, LocaleUtils.getString("Resources/LocaleInfo", "Customize_Views"), modal);
        this.formatter = formatter;
        this.scope = scope;
        this.refresher = refresher;
        this.context = context;
        store = new SearchViewStore(context, 0);
        JButton newButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "New..."));
        // A new view has code 0, which SearchViewStore.save replaces with the next free code. It
        // starts with no criteria, owner 0, view type 1 and match-any set.
        newButton.addActionListener(e -> edit(new SearchQuery(0,
                LocaleUtils.getString("Resources/LocaleInfo", "New_Search_View"), scope, null, 0, 1, true)));
        JButton editButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "Edit..."));
        editButton.addActionListener(e -> {
            if (list.getSelectedValue() != null)
                edit(new SearchQuery(list.getSelectedValue()));
        });
        JButton deleteButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "Delete"));
        deleteButton.addActionListener(e -> {
            if (list.getSelectedValue() == null)
                return;
            // Views are removed by code, the key the store matches on, and the remaining views are
            // written back.
            store.remove(scope, list.getSelectedValue().code);
            changed();
        });
        JButton closeButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "Close"));
        closeButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 4));
        buttons.add(newButton);
        buttons.add(editButton);
        buttons.add(deleteButton);
        buttons.add(closeButton);
        JPanel side = new JPanel(new BorderLayout());
        side.add(buttons, BorderLayout.NORTH);
        JPanel content = new JPanel(new BorderLayout(8, 0));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        content.add(side, BorderLayout.EAST);
        setContentPane(content);
        // An empty store yields an empty array, so the list starts empty.
        list.setListData(store.load(scope));
        setSize(420, 300);
    }

    private void edit(SearchQuery view) {
        // The refresher is not passed here, so the inner dialog does not refresh and changed()
        // refreshes once. The dialog is modal, so showDialog returns only after it closes, and
        // isConfirmed can then be read.
        SearchViewDialog dialog = new SearchViewDialog(null, true, view, formatter, null, null, null, context);
        dialog.showDialog(getRootPane(), true);
        if (dialog.isConfirmed())
            changed();
    }

    private void changed() {
        // The list is reloaded rather than patched, so codes assigned by the store on save show
        // up.
        list.setListData(store.load(scope));
        if (refresher != null)
            refresher.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
    }

    /** Shows the dialog over the window of rootPane (a modal one until it is closed). */
    public void showDialog(JRootPane rootPane, boolean resizable) {
        setResizable(resizable);
        setLocationRelativeTo(rootPane);
        setVisible(true);
    }
}
