// Stand-in for the host framework's com.uvc.ui.StringComboModel (the host is not available).
package com.uvc.ui;

import java.util.List;
import javax.swing.DefaultComboBoxModel;

public class StringComboModel extends DefaultComboBoxModel<Object> {
    public StringComboModel(Object[] items, boolean flag) {
        super(items);
    }

    public StringComboModel(List<?> items) {
        super(items.toArray());
    }
}
