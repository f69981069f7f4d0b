/*
 * Edits the name of one SearchQuery, and its criteria through an embedded SearchViewPane, writing
 * into that same object. OK trims the name and does nothing when it is empty. Otherwise it commits
 * the pane, stores the view with SearchViewStore and closes, after which isConfirmed reports true.
 * Cancel closes without storing, but criteria already added or removed in the pane stay in the
 * object.
 */
package common;

import com.uvc.UserContext;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;

/**
 * Saves a search view under a name: shows the name and the criteria,
 * stores the view on OK and has the address books reloaded.
 */
public class SearchViewDialog extends JDialog {
    private final SearchQuery searchView;
    private final SearchViewPane pane;
    private final JTextField nameField;
    private final RefreshScreenInterface refresher;
    private final UserContext context;
    /**
     * Set only by a successful save, so it stays false after Cancel or after closing the window.
     */
    private boolean confirmed;

    public SearchViewDialog(Frame owner, boolean modal, SearchQuery searchView, AddressFormatter formatter,
            Object folder, Object options, RefreshScreenInterface refresher, UserContext context) {
        super(owner, LocaleUtils.getString("Resources/LocaleInfo", "Save_Search_View"), modal);
        this.searchView = searchView;
        this.refresher = refresher;
        this.context = context;
        nameField = new JTextField(searchView.name, 30);
        pane = new SearchViewPane(searchView, formatter, null, null, context);
        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        namePanel.add(new JLabel(LocaleUtils.getString("Resources/LocaleInfo", "Name:")));
        namePanel.add(nameField);
        JButton okButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "OK"));
        okButton.addActionListener(e -> save());
        JButton cancelButton = new JButton(LocaleUtils.getString("Resources/LocaleInfo", "Cancel"));
        cancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(okButton);
        buttons.add(cancelButton);
        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(namePanel, BorderLayout.NORTH);
        content.add(pane, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // Pressing Enter in the name field triggers OK.
        getRootPane().setDefaultButton(okButton);
        setSize(560, 360);
    }

    private void save() {
        String name = nameField.getText().trim();
        // With an empty name the dialog stays open and nothing is stored.
        if (name.length() == 0)
            return;
        // Commits the cell being edited and the match-any box before storing, so the stored view
        // includes them.
        pane.applyChanges(true);
        searchView.name = name;
        // A new view (code 0) gets its code written into this object by save, so later saves
        // replace it instead of adding another view.
        new SearchViewStore(context, 0).save(searchView);
        confirmed = true;
        dispose();
        // The refresh runs after dispose, and only when the caller supplied a refresher.
        if (refresher != null)
            refresher.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
    }

    boolean isConfirmed() {
        return confirmed;
    }

    /** Shows the dialog over the window of rootPane (a modal one until it is closed). */
    public void showDialog(JRootPane rootPane, boolean resizable) {
        setResizable(resizable);
        setLocationRelativeTo(rootPane);
        setVisible(true);
    }
}
