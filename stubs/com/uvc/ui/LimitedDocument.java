// Stand-in for the host framework's com.uvc.ui.LimitedDocument (the host is not available).
package com.uvc.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LimitedDocument extends PlainDocument {
    private final int maxLength;
    private final boolean upperCase;

    public LimitedDocument(int maxLength, boolean upperCase) {
        this.maxLength = maxLength;
        this.upperCase = upperCase;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        if (str == null)
            return;
        int room = maxLength - getLength();
        if (room <= 0)
            return;
        if (str.length() > room)
            str = str.substring(0, room);
        super.insertString(offset, upperCase ? str.toUpperCase() : str, attr);
    }
}
