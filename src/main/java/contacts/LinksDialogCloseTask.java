package contacts;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.ui.BackgroundTask;

import javax.swing.JComponent;

/**
 * Saves the links in the background and refreshes the screen when done.
 */
class LinksDialogCloseTask implements BackgroundTask {
  final JComponent overlay;
  final ContactLinksDialog dialog;

  LinksDialogCloseTask(ContactLinksDialog dialog, JComponent overlay) {
    this.dialog = dialog;
    this.overlay = overlay;
  }

  /**
   * Runs on a background thread.
   */
  @Override
  public void run() {
    // Group links are saved before the contact's own links.
    if (dialog.groupLinks != null) {
      dialog.groupLinks.saveLinks();
    }
    dialog.contactLinks.saveLinks();
  }

  /**
   * Called when task completes on Swing thread.
   */
  @Override
  public void runSwingUpdate() {
    // Runs only after both saves finish. The saved change is marked as not undoable, and the
    // dialog closes after the screen refresh.
    overlay.setVisible(false);
    dialog.application.getUndoManager().setLastOperationNotUndoableEdit();
    dialog.dataSource.sendContactOrder(4, null, dialog.userCode, 0);
    dialog.dataSource.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
    dialog.closeDialog();
  }
}
