// Stand-in for the host framework's com.uvc.ui.FormattedEditorField (the host is not available).
package com.uvc.ui;

import javax.swing.JFormattedTextField;

public class FormattedEditorField extends JFormattedTextField {
}
