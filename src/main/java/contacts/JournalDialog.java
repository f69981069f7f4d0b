package contacts;

import com.uvc.ui.dialogs.DialogType;
import com.uvc.ui.dialogs.DialogWindow;

import java.awt.Frame;

/**
 * The dialog that shows the journal of a contact from the main window.
 */
class JournalDialog extends DialogWindow {

  JournalDialog(ContactModule module, Frame frame, boolean modal, JournalActivitiesPanel panel,
      String title, Object icon, DialogType type, JournalActivitiesPanel content) {
    super(frame, modal, panel, title, null, type);
  }
}
