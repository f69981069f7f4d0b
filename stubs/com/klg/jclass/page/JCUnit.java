// Stand-in for JClass PageLayout's com.klg.jclass.page.JCUnit, lengths in units (JClass is not available).
package com.klg.jclass.page;

import java.util.ArrayList;
import java.util.List;

public class JCUnit {

    public static final int POINTS = 0;
    public static final int INCHES = 1;

    static double toPoints(int unit, double value) {
        return unit == INCHES ? value * 72 : value;
    }

    public static List<Measure> doublesToMeasures(int unit, double[] values) {
        List<Measure> measures = new ArrayList<>();
        for (double value : values)
            measures.add(new Measure(unit, value));
        return measures;
    }

    public static class Measure {
        final double points;

        public Measure(int unit, double value) {
            points = toPoints(unit, value);
        }

        public double getAs(int unit) {
            return unit == INCHES ? points / 72 : points;
        }
    }

    public static class Margins {
        final double top, left, bottom, right;

        public Margins(int unit, double top, double left, double bottom, double right) {
            this.top = toPoints(unit, top);
            this.left = toPoints(unit, left);
            this.bottom = toPoints(unit, bottom);
            this.right = toPoints(unit, right);
        }
    }

    public static class Dimension {
        final double width, height;

        public Dimension(int unit, double width, double height) {
            this.width = toPoints(unit, width);
            this.height = toPoints(unit, height);
        }
    }
}
