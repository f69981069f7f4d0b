/*
 * Wraps a contact panel in a managed dialog that keeps its toolbar and owning module. When shown,
 * it forwards a component-shown event to the toolbar and then adjusts the window. On close, it
 * saves and cleans up the toolbar before the dialog itself closes.
 */
package contacts;

import com.uvc.ui.UiUtils;
import com.uvc.ui.dialog.ManagedDialog;
import com.uvc.ui.dialog.WindowDescription;

import java.awt.Frame;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

class ContactDialog
extends ManagedDialog {

    final ContactToolBar toolBar;

    final ContactModule owner;

    ContactDialog(final ContactModule owner, final Frame f, final boolean isModal,
            final JPanel panel, final String title,
            final String name, final WindowDescription windowDescription,
            final ContactToolBar toolBar) {
        super(f, isModal, panel, title, name, windowDescription);
        this.owner = owner;
        this.toolBar = toolBar;
    }

    @Override
    public void onShown() {
        super.onShown();
        this.toolBar.dispatchEvent(new ComponentEvent(this, ComponentEvent.COMPONENT_SHOWN));
        UiUtils.adjustWindow(this, true, true);
    }

    @Override
    public void close() {
        // State is saved before cleanup, and both run before super.close, so the toolbar is still
        // intact while it saves.
        this.toolBar.saveState();
        this.toolBar.cleanup();
        super.close();
    }
}
