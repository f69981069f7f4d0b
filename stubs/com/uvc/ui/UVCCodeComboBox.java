// Stand-in for the host framework's com.uvc.ui.UVCCodeComboBox (the host is not available).
package com.uvc.ui;

import javax.swing.JComboBox;

public class UVCCodeComboBox extends JComboBox<Object> {
    private String lastCode = "";

    // codeTable: entries made of a code of codeLength characters followed by the text shown.
    public UVCCodeComboBox(String[] codeTable, int codeLength) {
        addItem(new Entry("", ""));
        for (String row : codeTable)
            addItem(new Entry(row.substring(0, codeLength), row.substring(codeLength).trim()));
        addActionListener(e -> {
            String code = getSelectedCode();
            firePropertyChange("UVCCodeComboBox.textChanged", lastCode, code);
            lastCode = code;
        });
    }

    public String getSelectedCode() {
        Object item = getSelectedItem();
        return item instanceof Entry ? ((Entry) item).code : "";
    }

    @Override
    public void setSelectedItem(Object item) {
        for (int i = 0; item instanceof String && i < getItemCount(); i++)
            if (((Entry) getItemAt(i)).code.equalsIgnoreCase((String) item))
                item = getItemAt(i);
        super.setSelectedItem(item);
    }

    private static final class Entry {
        final String code;
        final String text;

        Entry(String code, String text) {
            this.code = code;
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
