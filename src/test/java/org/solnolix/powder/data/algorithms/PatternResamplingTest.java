package org.solnolix.powder.data.algorithms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;

/**
 * Scale and offset, interpolation onto x steps and filling a range.
 */
class PatternResamplingTest {

    /** y = 100 + 40·(x − 20)/0.02 at x = 20, 20.02, ... (n points) */
    static Pattern ramp(int n) {
        Pattern pattern = new Pattern();
        for (int i = 0; i < n; i++) {
            pattern.addPoint(new DataPoint(20 + 0.02 * i, 100 + 40 * i));
        }
        return pattern;
    }

    static double[] y(Pattern pattern) {
        return pattern.getOriginalPointList().stream().mapToDouble(DataPoint::getYValue).toArray();
    }

    @Test
    void scaleOffsetMapsYAndShiftsX() {
        Pattern original = ramp(2);
        original.getOriginalPointList().get(1).setEnabled(false);
        ScaleOffsetOperation operation = new ScaleOffsetOperation(1.25, -11.25);
        operation.setXOffsetFactor(0.5);

        List<DataPoint> points = operation.apply(original).getOriginalPointList();

        assertEquals(113.75, points.get(0).getYValue(), 1e-9);
        assertEquals(163.75, points.get(1).getYValue(), 1e-9);
        assertEquals(20.52, points.get(1).getXValue(), 1e-9);
        assertFalse(points.get(1).isEnabled());
        assertEquals(100, original.getOriginalPointList().get(0).getYValue());
    }

    @Test
    void interpolatesBetweenAndOnPoints() {
        PatternInterpolator interpolator = new PatternInterpolator();
        interpolator.setSteps(new double[] { 20, 20.005, 20.03, 20.06 });

        Pattern interpolated = interpolator.apply(ramp(4));

        assertArrayEquals(new double[] { 100, 110, 160, 220 }, y(interpolated), 1e-6);
        assertEquals(20.005, interpolated.getOriginalPointList().get(1).getXValue());

        // evenly spaced steps end on the end value
        interpolator.setSteps(20, 20.06, 4);
        assertArrayEquals(new double[] { 100, 140, 180, 220 }, y(interpolator.apply(ramp(4))), 1e-6);
    }

    @Test
    void interpolationIsNullForStepsItCannotServe() {
        PatternInterpolator interpolator = new PatternInterpolator();
        Pattern pattern = ramp(4);
        assertNull(interpolator.apply(pattern));
        interpolator.setSteps(new double[] { 20.01 });
        assertNull(interpolator.apply(pattern));
        interpolator.setSteps(new double[] { 20.03, 20.01 });
        assertNull(interpolator.apply(pattern));
        interpolator.setSteps(new double[] { 19.99, 20.03 });
        assertNull(interpolator.apply(pattern));
        interpolator.setSteps(new double[] { 20.01, 20.07 });
        assertNull(interpolator.apply(pattern));
    }

    @Test
    void rangeFillsOnlyInsideItsRangeWithTheNeighboursMean() {
        // flat 10 with 500 between 20.1 and 20.2 and below 20.03
        Pattern original = new Pattern();
        for (int i = 0; i < 30; i++) {
            double x = 20 + 0.01 * i;
            original.addPoint(new DataPoint(x, x > 20.1 && x < 20.2 || x < 20.03 ? 500 : 10));
        }
        RangeInterpolator interpolator = new RangeInterpolator(20.095, 20.205);
        interpolator.setRangeInterval(0.03);

        double[] y = y(interpolator.apply(original));

        // the six neighbours are all 10, so the noise added within their deviation is 0
        for (int i = 0; i < 30; i++) {
            assertEquals(i < 3 ? 500 : 10, y[i], 1e-9);
        }
        assertEquals(500, original.getOriginalPointList().get(15).getYValue());
        // without neighbours the copy is returned as it was
        interpolator.setRangeInterval(0);
        assertEquals(500, y(interpolator.apply(original))[15]);

        // neighbours 5 on the left, 15 on the right: no noise by default, within one deviation at factor 1
        Pattern sides = new Pattern();
        for (int i = 0; i < 30; i++) {
            sides.addPoint(new DataPoint(20 + 0.01 * i, i < 15 ? 5 : 15));
        }
        interpolator.setRangeInterval(0.03);
        assertEquals(10, y(interpolator.apply(sides))[15], 1e-9);
        interpolator.setNoiseFactor(1);
        assertEquals(10, y(interpolator.apply(sides))[15], Math.sqrt(30));
    }
}
