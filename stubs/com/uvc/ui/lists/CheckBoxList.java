// Stand-in for the host framework's com.uvc.ui.lists.CheckBoxList (the host is not available).
// A list of check boxes: a click checks or unchecks an item; the checked items are the list's
// selection (getSelectedValues) and each FieldItem keeps its own checked state.
package com.uvc.ui.lists;

import com.uvc.gui.check.CheckBoxRenderer;
import com.uvc.gui.check.FieldItem;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;

public class CheckBoxList extends JList {
    public CheckBoxList(boolean opaque) {
        setCellRenderer(new CheckBoxRenderer(opaque, false));
        setSelectionModel(new DefaultListSelectionModel() {
            private int toggled = -1;

            @Override
            public void setSelectionInterval(int index0, int index1) {
                if (index0 != index1) {
                    super.setSelectionInterval(index0, index1);
                } else if (index0 != toggled || !getValueIsAdjusting()) {
                    toggled = index0;
                    if (isSelectedIndex(index0))
                        removeSelectionInterval(index0, index0);
                    else
                        addSelectionInterval(index0, index0);
                }
            }

            @Override
            public void setValueIsAdjusting(boolean adjusting) {
                if (!adjusting)
                    toggled = -1;
                super.setValueIsAdjusting(adjusting);
            }
        });
        addListSelectionListener(e -> {
            for (int i = e.getFirstIndex(); i <= e.getLastIndex() && i < getModel().getSize(); i++)
                if (getModel().getElementAt(i) instanceof FieldItem)
                    ((FieldItem) getModel().getElementAt(i)).setSelected(isSelectedIndex(i));
        });
    }

    @Override
    public void setListData(Object[] items) {
        boolean[] checked = new boolean[items.length];
        for (int i = 0; i < items.length; i++)
            checked[i] = items[i] instanceof FieldItem && ((FieldItem) items[i]).isSelected();
        super.setListData(items);
        for (int i = 0; i < items.length; i++)
            if (checked[i])
                addSelectionInterval(i, i);
    }
}
