/*
 * Drag source data for dragged contacts, offered as the transferable itself, a vCard stream, a
 * list of vCard files or plain text. The first file-list request names one temp file per contact.
 * The vCards are then written at once, or, on systems using lazy file drag, only when the drag
 * leaves the component. When the drop ends, finishDrop passes the files on only if they have been
 * written.
 */
package contacts;

import com.uvc.core.AbstractApplication;
import com.uvc.ui.dnd.DragTransferable;
import com.uvc.utils.FileUtils;
import com.uvc.utils.SystemUtils;
import com.uvc.utils.UVCLogger;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

class FileDragTransferable extends DragTransferable {
	ContactRecord[] items;
	ContactTreeNode[] stubs;
	ContactModule screen;
	Component component;
	private ArrayList tempFiles = null;
	/**
	 * filesPending is true from the naming of the temp files until writeStubFiles has written
	 * them.
	 */
	boolean filesPending = false;

	FileDragTransferable(AbstractApplication context, ContactRecord[] i, ContactTreeNode[] s, ContactModule m, Component c) {
		super(context);
		items = i;
		stubs = s;
		component = c;
		screen = m;
	}
	public void dragDropEnd(DragSourceDropEvent e) {
		super.dragDropEnd(e);
		finishDrop();
	}
	void finishDrop() {
		// Nothing is transferred if no file list was requested or the files were never written.
		if (tempFiles == null || filesPending) return;
		transferFiles((File[] )tempFiles.toArray(new File[tempFiles.size()]));
	}
	public void dragExit(DragSourceEvent dsde) {
		writeStubFiles();
		super.dragExit(dsde);
	}

	void writeStubFiles() {
		if (tempFiles == null || tempFiles.isEmpty() || ! filesPending) return;
		filesPending = false;
		UVCLogger.log("Creating file for Stub" );
		int i = 0;
		// File i holds the vCard of items[i], and there are never more files than items.
		for (File f : (ArrayList<File>) tempFiles) {
			screen.writeVCard(f, items[i++], FileUtils.getTempDirectory());
		}
	}


	public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
		if (f.equals(ContactModule.nodeFlavor)) {
			return this ;
		} else if (f.equals(ContactModule.vCardFlavor)) {
			// Only the first contact is exported, using the current user's code.
			return new ByteArrayInputStream(
					ContactTransfer.buildVCard(screen.pluginContext, screen.currentUser.getUserCode(), items[0].getCode()).getBytes());
		} else if (f.equals(DataFlavor.javaFileListFlavor)) {
			// stub files are created once per drag
			if (tempFiles == null) {
				tempFiles = new ArrayList<File>();
				String target = FileUtils.getTempDirectory();
				int maxFiles = items.length;
				// Example: dragging 8 contacts with lazy file drag yields 5 files.
				if (maxFiles > 5 && SystemUtils.usesLazyFileDrag()) maxFiles = 5;
				for (int i = 0; i < maxFiles; i++) {
					tempFiles.add (screen.defaultVCardFile (items[i], target));
				}
				filesPending = true;
				if (! SystemUtils.usesLazyFileDrag()) writeStubFiles();
			}
			return tempFiles;
		} else if (f.equals(DataFlavor.stringFlavor)) {
			return items[0].toString();
		} else {
			throw new UnsupportedFlavorException(f);
		}
	}
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (DataFlavor f : ContactModule.supportedFlavors) {
			if (flavor.equals(f)) return true;
		}
		return false;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return ContactModule.supportedFlavors;
	}
}
