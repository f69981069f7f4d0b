// Stand-in for the host framework's com.uvc.ui.ModelHolder (the host is not available).
package com.uvc.ui;

public class ModelHolder {
    private Object format;
    private Object value;

    public void setFormat(Object format) {
        this.format = format;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
