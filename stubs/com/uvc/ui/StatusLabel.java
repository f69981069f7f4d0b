// Stand-in for the host framework's com.uvc.ui.StatusLabel (the host is not available).
package com.uvc.ui;

public class StatusLabel extends StyledLabel {
    public StatusLabel(LabelStyle style) {
        super(style);
    }
}
