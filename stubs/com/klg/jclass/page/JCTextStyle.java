// Stand-in for JClass PageLayout's com.klg.jclass.page.JCTextStyle, the font, colour, alignment and tab stops of text
// (JClass is not available). Alignment 3 is right, 4 centred, others left; tab type 1 is a left tab, 2 a right tab.
package com.klg.jclass.page;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class JCTextStyle implements Cloneable {

    public static final JCTextStyle NORMAL = shared(10, Font.PLAIN);
    public static final JCTextStyle BOLD = shared(10, Font.BOLD);
    public static final JCTextStyle HEADING_BOLD = shared(11, Font.BOLD);
    public static final JCTextStyle HEADING5 = shared(12, Font.BOLD);

    private static final java.awt.Graphics2D METRICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

    private String fontFamily = "Serif";
    private double pointSize = 10;
    private int fontStyle = Font.PLAIN;
    private int underlining;
    private Color color = Color.black;
    private int alignment;
    private List<double[]> tabs = new ArrayList<>();
    private boolean immutable;

    private static JCTextStyle shared(double size, int style) {
        JCTextStyle textStyle = new JCTextStyle();
        textStyle.pointSize = size;
        textStyle.fontStyle = style;
        textStyle.immutable = true;
        return textStyle;
    }

    public Object clone() {
        try {
            JCTextStyle copy = (JCTextStyle) super.clone();
            copy.tabs = new ArrayList<>(tabs);
            copy.immutable = false;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void makeImmutable() {
        immutable = true;
    }

    private void change() {
        if (immutable)
            throw new IllegalStateException("immutable text style");
    }

    public void setFontFamily(String fontFamily) {
        change();
        this.fontFamily = fontFamily;
    }

    public void setPointSize(double pointSize) {
        change();
        this.pointSize = pointSize;
    }

    public void setFontStyle(int fontStyle) {
        change();
        this.fontStyle = fontStyle;
    }

    public void setUnderlining(int underlining) {
        change();
        this.underlining = underlining;
    }

    public void setColor(Color color) {
        change();
        this.color = color;
    }

    public void setAlignment(int alignment) {
        change();
        this.alignment = alignment;
    }

    public void addTab(int type, JCUnit.Measure position) {
        change();
        tabs.add(new double[] {type, position.points});
        tabs.sort((a, b) -> Double.compare(a[1], b[1]));
    }

    Font font() {
        return new Font(fontFamily, fontStyle, 1).deriveFont((float) pointSize);
    }

    FontMetrics metrics() {
        return METRICS.getFontMetrics(font());
    }

    Color color() {
        return color;
    }

    boolean underlined() {
        return underlining != 0;
    }

    int alignment() {
        return alignment;
    }

    // The first tab stop after x: {type, position}; without one, left stops every half inch.
    double[] nextTab(double x) {
        for (double[] tab : tabs)
            if (tab[1] > x + 0.01)
                return tab;
        return new double[] {1, (Math.floor(x / 36) + 1) * 36};
    }
}
