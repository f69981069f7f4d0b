// Stand-in for the host's undo manager, returned by AbstractApplication.getUndoManager() (the host is not available).
package com.uvc;

import javax.swing.undo.UndoManager;

public class UndoHistory extends UndoManager {

    // An operation that cannot be undone ends the undo history: earlier edits can no longer be undone either.
    public synchronized void setLastOperationNotUndoableEdit() {
        discardAllEdits();
    }
}
