/*
 * Puts a user combo box above a contact module and keeps the combo's user list in step with the
 * module. Users are loaded off the Swing thread by a UserListLoader. A load starts when the panel
 * is shown while a reload is pending, or when a refresh arrives while the panel is visible. While
 * the loader refills the combo, it sets the shared loading flag, and combo actions are ignored
 * until it clears. A refresh that arrives while the panel is hidden only sets needsReload and
 * refreshes the module, deferring the load to the next componentShown.
 */
package contacts;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.UserInfoData;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.ui.StringComboBox;
import com.uvc.ui.WizardPanel;
import com.uvc.ui.combo.ComboBoxPanel;

import net.pool.GlobalPoolClient;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

public class UserComboPanel extends WizardPanel implements RefreshScreenInterface, ActionListener, ComponentListener {

    /**
     * Package-visible so UserListLoader can empty and refill it.
     */
    final StringComboBox userCombo;
    final ComboBoxPanel userComboPanel;
    final ContactModule contactPanel;
    /**
     * Set true by the loader on its background thread and cleared in its Swing update once
     * refilling is done.
     */
    boolean loading = false;
    private final GlobalPoolInterface pool;
    /**
     * Starts true so the first time the panel is shown, a load is triggered.
     */
    private boolean needsReload;
    private final Frame parentFrame;
    final AbstractApplication application;

    public UserComboPanel(Frame parent, GlobalPoolInterface pool, ContactModule panel, AbstractApplication application) {
        super(true);
        initLayout();
        this.pool = pool;
        this.parentFrame = parent;
        this.contactPanel = panel;
        this.application = application;
        this.needsReload = true;

        userComboPanel = new ComboBoxPanel();
        userCombo = userComboPanel.getComboBox();
        userComboPanel.add(userCombo, BorderLayout.CENTER);
        this.add(userComboPanel, BorderLayout.NORTH);
        this.add(panel, BorderLayout.CENTER);
        // The module receives the same combo instance that this panel listens to.
        panel.setUserComboBox(userComboPanel.getComboBox());

        userCombo.setActionCommand("UserComboAction");
        userCombo.addActionListener(this);
    }

    public void onActivate() {
    }

    private void loadUsersInBackground() {
        // Cleared before dispatch, so a show event during or after this load does not start
        // another load unless a hidden refresh sets the flag again.
        this.needsReload = false;
        // The loader's Swing update resets this cursor to null.
        contactPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        application.getThreadPool().invokeInBackground(new UserListLoader(this));
    }

    private void initLayout() {
        this.setLayout(new BorderLayout());
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand() == "UserComboAction") {
            // selection changes made while the list is being refilled are ignored
            if (loading) {
                return;
            }

            selectCurrentUser(true);
        }
    }

    final void selectCurrentUser(boolean loadCategories) {
        // Null when the combo is empty; otherwise the item is expected to be a UserInfoData.
        UserInfoData currentUser = (UserInfoData) userCombo.getSelectedItem();
        if (currentUser == null) {
            return;
        }

        contactPanel.setCurrentUser(currentUser);
    }

    public void refreshScreen(RefreshScreenInterface.RefreshType type, Object userData) {
        // While hidden, only the module is refreshed now, and the user reload waits for
        // componentShown.
        if (!this.isShowing()) {
            this.needsReload = true;
            contactPanel.refreshScreen(type, null);
            return;
        }

        loadUsersInBackground();
    }

    public void componentHidden(ComponentEvent arg0) {
    }

    public void componentMoved(ComponentEvent arg0) {
    }

    public void componentResized(ComponentEvent arg0) {
    }

    public void componentShown(ComponentEvent arg0) {
        if (!this.isShowing()) {
            return;
        }

        application.modulePanelShown(this);
        // When disconnected and not in offline mode, the connection handler takes over, and
        // neither the module nor the user list is touched.
        if (pool.isDisconnected() && !pool.isWorkingOffline()) {
            ((GlobalPoolClient) pool).getConnectionHandler().handleDisconnect(true);
            return;
        }

        // The second argument is true only when no reload is pending.
        contactPanel.onShown(arg0, !needsReload);
        if (needsReload) {
            loadUsersInBackground();
        }
    }
}
