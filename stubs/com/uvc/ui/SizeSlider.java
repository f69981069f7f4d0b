// Stand-in for the host framework's com.uvc.ui.SizeSlider (the host is not available).
package com.uvc.ui;

import javax.swing.JSlider;

public class SizeSlider extends JSlider {
    public SizeSlider(int maximum) {
        super(0, maximum, maximum);
    }
}
