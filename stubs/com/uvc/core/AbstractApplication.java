// Stand-in for the host framework's com.uvc.core.AbstractApplication (the host is not available).
package com.uvc.core;

import com.uvc.BrowserHandler;
import com.uvc.DesktopExtensions;
import com.uvc.ThreadPool;
import com.uvc.UndoHistory;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface;

import java.awt.Component;
import java.awt.Frame;

public abstract class AbstractApplication {

    private final GlobalPoolInterface globalPool;
    private final ThreadPool threadPool = new ThreadPool();
    private final UndoHistory undoManager = new UndoHistory();
    private final DesktopExtensions desktopExtensions;
    private final BrowserHandler browserHandler = new BrowserHandler();
    protected UserPreferenceDataInterface userPreferenceData;
    private Object dragObject;

    protected AbstractApplication(Frame frame, GlobalPoolInterface globalPool) {
        this.globalPool = globalPool;
        this.desktopExtensions = new DesktopExtensions(frame);
    }

    public GlobalPoolInterface getGlobalPool() {
        return globalPool;
    }

    public UserPreferenceDataInterface getUserPreferenceData() {
        return userPreferenceData;
    }

    public ThreadPool getThreadPool() {
        return threadPool;
    }

    public UndoHistory getUndoManager() {
        return undoManager;
    }

    public DesktopExtensions getDesktopExtensions() {
        return desktopExtensions;
    }

    public BrowserHandler getBrowserHandler() {
        return browserHandler;
    }

    public Object getDragObject() {
        return dragObject;
    }

    public void setDragObject(Object dragObject) {
        this.dragObject = dragObject;
    }

    public boolean isSandboxRestricted() {
        return false;
    }

    // The host switches its menus and toolbar to the shown module; this host runs one module.
    public void modulePanelShown(Component panel) {
    }
}
