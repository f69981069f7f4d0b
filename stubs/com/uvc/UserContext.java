// Stand-in for the host framework's com.uvc.UserContext, the host's context handed to a module (the host is not available).
package com.uvc;

import com.uvc.core.AbstractApplication;
import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.module.ModuleActionComponentLinkInterface;
import com.uvc.module.ModuleItemHandlerInterface;
import com.uvc.module.PluggableModuleInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.ui.support.FramePositionStore;
import com.uvc.utils.PreferenceProperties;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Timer;

public class UserContext extends AbstractApplication implements com.uvc.gui.AppDesktop {

    private final Set<String> subscriptionLevels = new HashSet<>();
    private final PreferenceProperties localProperties;
    private final PreferenceProperties remoteProperties;
    private final MessengerModuleInterface messenger;
    private final List<ModuleItemHandlerInterface> itemHandlers = new ArrayList<>();

    public UserContext(Frame frame, GlobalPoolInterface pool, File dataDir) {
        super(frame, pool);
        localProperties = new PreferenceProperties(dataDir == null ? null : new File(dataDir, "local-preferences.properties"));
        remoteProperties = new PreferenceProperties(dataDir == null ? null : new File(dataDir, "user-preferences.properties"));
        messenger = new MessengerModuleInterface(pool);
        userPreferenceData = new common.ContactSettings(this);
    }

    // The account's subscription levels: empty unless a test adds one.
    public Set<String> getSubscriptionLevels() {
        return subscriptionLevels;
    }

    // The user's preference store: LOCALSTORE is this machine's, REMOTESTORE the account's.
    public PreferenceProperties getUserProperties(StoreType type) {
        return type == StoreType.LOCALSTORE ? localProperties : remoteProperties;
    }

    public void addModuleItemHandler(ModuleItemHandlerInterface handler, int moduleCode) {
        itemHandlers.add(handler);
    }

    public MessengerModuleInterface getMessengerModule() {
        return messenger;
    }

    // No other module offers links to the Contacts module in this host.
    public ModuleActionComponentLinkInterface[] getModuleUILinks(ModuleType moduleType) {
        return new ModuleActionComponentLinkInterface[0];
    }

    // The host's spell checker for text editors; this host has none.
    public Object getSpellCheck() {
        return null;
    }

    public boolean isTabbedApplication() {
        return false;
    }

    public void showWindowDetailPanel(Frame owner, Component panel, FramePositionStore positions) {
        new DetailWindow(owner, panel, positions).setVisible(true);
    }

    public void scheduleRefresh(int delay, int infoType, int userCode, RefreshScreenInterface target,
                                RefreshScreenInterface.RefreshType type, Object data) {
        Timer timer = new Timer(delay, e -> target.refreshScreen(type, data));
        timer.setRepeats(false);
        timer.start();
    }

    // preview: the shown report's preview opens first.
    public void showPrintDialog(Frame owner, PluggablePanelInterface[] panels, boolean preview, Object data) {
        PanelDialog dialog = new PanelDialog(owner, panels, true);
        if (preview)
            dialog.preview();
        dialog.setVisible(true);
    }

    public void showPreferenceDialog(Frame owner, PluggablePanelInterface[] panels, Object data) {
        PanelDialog dialog = new PanelDialog(owner, panels, false);
        dialog.setVisible(true);
        if (!dialog.isModified())
            return;
        userPreferenceData.savePreferences();
        for (ModuleItemHandlerInterface handler : itemHandlers)
            if (handler instanceof PluggableModuleInterface)
                ((PluggableModuleInterface) handler).updatePreferences();
    }

    // Contact changes go to the other host modules (calendar, mail...), which this host does not have.
    public void fireContactUpdated(Object event) {
        System.out.println("[host] contact updated: " + event);
    }

    public void refreshModule(int moduleCode, int userCode, Object data) {
        System.out.println("[host] refresh module " + moduleCode + " for user " + userCode);
    }

    // The signed-in user saved their own contact: the host's account name (held by the messenger) changes.
    public void updateUserName(int userCode, String firstName, String lastName, boolean notify) {
        System.out.println("[host] user " + userCode + " is now " + firstName + ' ' + lastName);
    }

    // The calendar is another host module: the request is printed.
    public void addCalendarItem(int itemType, Object[] items, Object event, Object range, Object pattern, boolean ask) {
        System.out.println("[calendar] add item type " + itemType + " for " + Arrays.toString(items) + ": " + event);
    }

    public void showMessageHistory(String[] addresses) {
        System.out.println("[host] message history for " + Arrays.toString(addresses));
    }
}
