// Stand-in for the host framework's com.uvc.ui.AlphabetList (the host is not available).
package com.uvc.ui;

import java.util.List;
import javax.swing.JList;

public class AlphabetList extends JList<Object> {
    public void setItems(List<?> items) {
        setListData(items.toArray());
    }
}
