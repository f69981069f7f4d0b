// Stand-in for the host framework's com.uvc.ui.dialogs.DialogType (the host is not available).
// PLAIN: a fixed dialog; EDITOR: an editor window that may be resized and maximised.
package com.uvc.ui.dialogs;

public enum DialogType {
    PLAIN, EDITOR
}
