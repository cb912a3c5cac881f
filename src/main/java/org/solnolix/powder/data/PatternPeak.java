/*
 * Immutable x and y of one peak; FindPeaks prints both and converts x to a d-spacing.
 */
package org.solnolix.powder.data;

/**
 * A peak found in a pattern: its position and intensity.
 */
public class PatternPeak {

    private final double xValue;
    private final double yValue;

    public PatternPeak(double x, double y) {
        xValue = x;
        yValue = y;
    }

    public double getXValue() {
        return xValue;
    }

    public double getYValue() {
        return yValue;
    }
}
