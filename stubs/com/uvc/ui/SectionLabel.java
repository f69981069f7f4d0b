// Stand-in for the host framework's com.uvc.ui.SectionLabel (the host is not available).
package com.uvc.ui;

public class SectionLabel extends StyledLabel {
    public SectionLabel(LabelStyle style) {
        super(style);
    }
}
