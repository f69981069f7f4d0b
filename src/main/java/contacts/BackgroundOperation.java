/*
 * Performs the work of a DeleteUndoEdit: run changes the database, and runSwingUpdate then brings
 * the contact screen up to date. In apply mode it deletes the edit's contacts and clears its link
 * targets; in undo mode it restores the contacts. The two methods share the edit's changed flag
 * and this object's hasFile flag. run sets both and runSwingUpdate reads them, so run's results
 * must be in place first.
 */
package contacts;

import app.contacts.ContactQuery;

import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.services.WindowInterface;
import com.uvc.ui.BackgroundTask;

import java.util.List;

import common.ContactLink;
import common.actions.ContactActions;

class BackgroundOperation implements BackgroundTask {
	/**
	 * hasFile is set when at least one deleted contact had attachments, and runSwingUpdate then
	 * notifies the user preferences.
	 */
	boolean hasFile;
	final int mode;
	final DeleteUndoEdit edit;

	BackgroundOperation(DeleteUndoEdit e, int m) {
		edit = e;
		mode = m;
		hasFile = false;
	}

	public void run() {
		if (mode == DeleteUndoEdit.MODE_APPLY) {
			for (ContactRecord item : edit.items) {
				if (item != null) {
					// Only deletions that the query reports as done set changed or count
					// attachments, and null entries are skipped.
					if (ContactQuery.deleteContact(edit.screen.globalPool, item.getCode(), edit.userCode)) {
						hasFile |= item.hasAttachments();
						if (item.hasAttachments()) {
							edit.screen.userPreferences.setContactFlag(0, item.getCode());
						}
						edit.changed = true;
					}
				}
			}
			for (ContactLink link : edit.targets) {
				//try and find the preferred record in the list and turn it off
				if (link.linkedCode == 0) {
					edit.changed |= ContactQuery.updateBitFlags(edit.screen.globalPool, link.contactCode, 254, 0, edit.userCode);
				}
			}
			// The loop above handles targets with a linkedCode of 0 and this loop handles all the
			// rest, so each target is processed once.
			for (ContactLink link : edit.targets) {
				if (link.linkedCode != 0) {
					edit.changed |= ContactActions.updateLink(edit.screen.globalPool, 3, 0, link, edit.userCode);
				}
			}
			if (edit.changed) {
				// The order sent depends on whether link targets exist: when they do, no item list
				// is passed.
				if (edit.targets.length > 0) {
					edit.screen.sendContactOrder(4, null, edit.userCode, 0);
				} else {
					edit.screen.sendContactOrder(4, edit.items, edit.userCode, 1);
				}
			}
		} else if (mode == DeleteUndoEdit.MODE_UNDO) {
			for (ContactRecord item : edit.items) {
				if (item != null) {
					if (ContactQuery.undeleteContact(edit.screen.globalPool, item.getCode(), edit.userCode)) {
						edit.changed = true;
					}
				}
			}
			// Unlike apply mode, the order is sent even when no contact was restored.
			edit.screen.sendContactOrder(4, edit.items, edit.userCode, 0);
		}
	}
	public void runSwingUpdate() {
		if (edit.changed) {
			if (mode == DeleteUndoEdit.MODE_UNDO) {
				for (ContactRecord item : edit.items) {
					if (item != null) edit.screen.storeContact(item, true, null, false, false);
				}
				edit.screen.refreshScreen (RefreshType.NORMAL, null);
			} else if (mode == DeleteUndoEdit.MODE_APPLY) {
				// The list is fetched before the deleted contacts leave the cache, and the target
				// lookups below search it.
				List<ContactRecord> list = edit.screen.getContactList();
				if (edit.items.length > 0) {
					edit.screen.removeContactsFromCache(edit.items);
				}
				//close any open windows
				for (ContactRecord item : edit.items) {
					if (item != null) {
						WindowInterface w = edit.screen.findWindow(item.getCode());
						if (w != null) w.doClose(false);
					}
				}
				for (ContactLink link : edit.targets) {
					if (link.linkedCode == 0) {
						ContactRecord i = edit.screen.findContact(link.contactCode, list);
						if (i != null) {
							i.setPreferred(false);
							edit.screen.storeContact(i, false, null, true, false);
						}
					} else {
						edit.screen.removeContactLink(link.linkedCode, link.contactCode, edit.userCode);
					}
				}
				// Only an edit that deleted contacts is registered for undo; one that only cleared
				// links marks the last operation as not undoable instead.
				if (edit.items.length > 0) {
					edit.screen.pluginContext.getUndoManager().addEdit(edit);
				} else if (edit.targets.length >0) {
					edit.screen.pluginContext.getUndoManager().setLastOperationNotUndoableEdit();
				}
				if (hasFile) {
					edit.screen.userPreferences.notifyChanged(0, edit.userCode, false, true);
				}
				if (edit.targets.length > 0) {
					edit.screen.refreshScreen(RefreshType.NORMAL, null);
				}
			}
		}
		// The cursor is reset even when nothing changed, undoing the wait cursor set in runAsync.
		edit.screen.setCursor(null);
	}
};
