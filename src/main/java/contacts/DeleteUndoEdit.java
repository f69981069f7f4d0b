/*
 * An undoable edit for deleting contacts and clearing their links, which also serves as the file
 * chooser listener that exports one contact as a vCard. runAsync shows a wait cursor and hands the
 * work to a BackgroundOperation, which sets changed and, after a delete, registers this edit with
 * the undo manager. undo replays the same contacts in undo mode through a new edit.
 */
package contacts;

import com.uvc.ui.ActionHandler;
import com.uvc.ui.FileChooser;
import com.uvc.ui.MessageDialogs;
import com.uvc.utils.LocaleUtils;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;

import javax.swing.undo.AbstractUndoableEdit;

import common.ContactLink;

class DeleteUndoEdit extends AbstractUndoableEdit implements ActionHandler, ActionListener {
	ContactRecord[] items;
	ContactLink[] targets;
	int userCode;

	int action;
	ContactRecord currentItem;
	final ContactModule screen;

	static final int MODE_APPLY = 1;
	static final int MODE_UNDO = 2;
	static final int ACTION_EXPORT = 10;
	boolean changed = false;    //set once the operation changed anything
	static final int STATE_DONE = 100;

	/**
	 * The export constructor sets only action and currentItem, so items and targets stay null.
	 */
	DeleteUndoEdit(ContactModule s, int action, ContactRecord record) {
		super();
		this.screen = s;
		this.action = action;
		currentItem = record;
	}
	/**
	 * In the delete constructor, f is the user code passed to every query.
	 */
	DeleteUndoEdit(ContactModule s, ContactRecord[] i, ContactLink[] l, int f) {
		super();
		this.screen = s;
		items = i;
		targets = l;
		userCode = f;
	}

	public void runAsync(int mode, int state) {
		// Any other state value starts nothing.
		if (state == 0 || state == STATE_DONE) {

			screen.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			screen.pluginContext.getThreadPool().invokeInBackground(new BackgroundOperation(this, mode));
		}
	}

	public void actionPerformed(ActionEvent event) {
		if(event.getActionCommand().equals("ApproveSelection")) {

			FileChooser fc = (FileChooser )event.getSource();
			if (action == ACTION_EXPORT) {

				String vcard = ContactTransfer.buildVCard(screen.pluginContext, currentItem.getUserCode(), currentItem.getCode());
				FileWriter fw = null;
				try {
					// Any failure while writing, not only a read-only file, shows the same error
					// dialog, and errors on close are ignored.
					fw = new FileWriter(fc.getSelectedFile());
					fw.write(vcard);
					fw.flush();
				} catch (Throwable t) {
					// the file could not be written
					MessageDialogs.showMessage(screen, LocaleUtils.getString("Resources/LocaleInfo", "UnableToSaveFileReadOnlyWarning"),
							LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0, true);
				} finally {
					if (fw != null) try {fw.close(); } catch (Throwable t) {};
				}
			}
		}
	}

public void undo() {
	super.undo();
	// The new edit starts with changed false, and in undo mode BackgroundOperation never adds it
	// to the undo manager.
	DeleteUndoEdit edit = new DeleteUndoEdit(screen, items, targets, userCode);
	edit.runAsync(MODE_UNDO, STATE_DONE);
}

	public String getPresentationName() {
		String s = items != null && items.length > 0 && items[0] != null ? "\"" + items[0].toString() + "\"" : "";
		s = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete") + " " + s;
		// Example: a 60-character name string becomes its first 50 characters followed by "...".
		if (s.length() > 50) s  = s.substring(0, 50) + "...";
		return s;
	}
}
