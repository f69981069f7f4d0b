// Stand-in for the host framework's com.uvc.ui.LengthLimitDocument (the host is not available).
package com.uvc.ui;

public class LengthLimitDocument extends LimitedDocument {
    public LengthLimitDocument(int maxLength, boolean upperCase) {
        super(maxLength, upperCase);
    }
}
