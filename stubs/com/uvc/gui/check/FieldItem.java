// Stand-in for the host framework's com.uvc.gui.check.FieldItem (the host is not available).
// An item of a check-box list or combo: its text, a value it stands for, and whether it is checked.
package com.uvc.gui.check;

public class FieldItem {
    private final String text;
    private final Object value;
    private boolean selected;

    public FieldItem(String text, Object value) {
        this.text = text;
        this.value = value;
    }

    public FieldItem(String text, boolean selected) {
        this.text = text;
        this.value = text;
        this.selected = selected;
    }

    public Object getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return text;
    }
}
