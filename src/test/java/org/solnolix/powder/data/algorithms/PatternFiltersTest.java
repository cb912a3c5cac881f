package org.solnolix.powder.data.algorithms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.function.DoubleUnaryOperator;

import org.junit.jupiter.api.Test;
import org.solnolix.core.base.Property;
import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;

/**
 * Smoothing, filters, derivatives and autocorrelation on patterns with a known result.
 */
class PatternFiltersTest {

    /** n points at x = 10, 10.5, ... with y = f(x) */
    static Pattern pattern(int n, DoubleUnaryOperator f) {
        Pattern pattern = new Pattern();
        for (int i = 0; i < n; i++) {
            double x = 10 + 0.5 * i;
            pattern.addPoint(new DataPoint(x, f.applyAsDouble(x)));
        }
        return pattern;
    }

    static double[] y(Pattern pattern) {
        return pattern.getOriginalPointList().stream().mapToDouble(DataPoint::getYValue).toArray();
    }

    @SuppressWarnings("unchecked")
    @Test
    void outlierRemoverReplacesASpikeByItsNeighboursMean() {
        Pattern original = pattern(50, x -> x == 22.5 ? 1000 : 10);
        original.getOriginalPointList().get(3).setEnabled(false);

        Pattern filtered = new OutlierRemover().apply(original);

        double[] y = y(filtered);
        assertEquals(50, y.length);
        for (double value : y) {
            assertEquals(10, value, 1e-9);
        }
        assertEquals(1000, original.getOriginalPointList().get(25).getYValue());
        assertEquals(false, filtered.getOriginalPointList().get(3).isEnabled());

        // a window of zero deviation flags no point equal to its mean
        OutlierRemover narrow = new OutlierRemover();
        ((Property<Integer>) narrow.getNodes().get(0)).setValue(2);
        double[] step = { 10, 10, 10, 20, 20, 20 };
        assertArrayEquals(step, y(narrow.apply(pattern(6, x -> step[(int) (2 * x - 20)]))), 1e-9);
    }

    @Test
    void savitzkyGolayKeepsALineAndSmoothsWithItsWeights() {
        Pattern line = pattern(30, x -> 3 + 2 * x);
        Pattern smoothed = new SavitzkyGolayFilter().apply(line);
        double[] expected = y(line);
        double[] actual = y(smoothed);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], actual[i], 1e-4);
        }

        // one pass of the 5-point quadratic filter: weights (-3, 12, 17, 12, -3)/35
        SavitzkyGolayFilter filter = new SavitzkyGolayFilter();
        filter.setBasePointsNumber(2);
        filter.setPolynomialDegree(2);
        filter.setIterations(1);
        double[] spike = y(filter.apply(pattern(11, x -> x == 12.5 ? 35 : 0)));
        assertEquals(-3, spike[3], 1e-5);
        assertEquals(12, spike[4], 1e-5);
        assertEquals(17, spike[5], 1e-5);
        assertEquals(12, spike[6], 1e-5);
        assertEquals(-3, spike[7], 1e-5);
        assertEquals(0, spike[8], 1e-5);
        // a parabola is kept by the quadratic filter
        double[] parabola = y(filter.apply(pattern(11, x -> x * x)));
        assertEquals(14 * 14, parabola[8], 1e-3);
    }

    @Test
    void lowPassFilterCapsAtOnePointFourTimesTheMean() {
        // mean 19: the cap is 26.6
        double[] y = y(new LowPassFilter().apply(pattern(10, x -> x == 12 ? 100 : 10)));
        assertEquals(26.6, y[4], 1e-9);
        assertEquals(10, y[5]);
    }

    @Test
    void boxCarFiltersAverageAwayFromTheEdges() {
        // y = 2i on index i: the box-car mean of [i-2, i+2) is 2i - 1
        double[] mean = y(new BoxCarFilter(2).apply(pattern(10, x -> 4 * (x - 10))));
        for (int i = 2; i <= 8; i++) {
            assertEquals(2 * i - 1, mean[i], 1e-9);
        }
        // alternating 1 and 3: the harmonic mean of four neighbours is 1.5
        InverseBoxCarFilter inverse = new InverseBoxCarFilter();
        inverse.setBoxSize(2);
        double[] harmonic = y(inverse.apply(pattern(10, x -> x % 1 == 0 ? 1 : 3)));
        for (int i = 2; i <= 8; i++) {
            assertEquals(1.5, harmonic[i], 1e-9);
        }
        // the edges average the points inside the list
        for (double value : y(new BoxCarFilter(3).apply(pattern(10, x -> 10)))) {
            assertEquals(10, value, 1e-9);
        }
        // a box size computed from one pattern's length is not kept for the next
        InverseBoxCarFilter computed = new InverseBoxCarFilter();
        computed.apply(pattern(3000, x -> x));
        assertArrayEquals(y(new InverseBoxCarFilter().apply(pattern(300, x -> x))),
                y(computed.apply(pattern(300, x -> x))), 1e-9);
    }

    @Test
    void derivativesOfAPolynomial() {
        Pattern cubic = pattern(20, x -> x * x * x);
        List<DataPoint> first = new FirstDerivativeOperation().apply(cubic).getOriginalPointList();
        assertEquals(16, first.size());
        for (DataPoint point : first) {
            assertEquals(3 * point.getXValue() * point.getXValue(), point.getYValue(), 1e-6);
        }

        Pattern square = pattern(400, x -> x * x);
        List<DataPoint> second = new SecondDerivativeOperation().apply(square).getOriginalPointList();
        assertEquals(398, second.size());
        assertEquals(10.5, second.get(0).getXValue());
        for (DataPoint point : second) {
            assertEquals(2, point.getYValue(), 1e-6);
        }
    }

    @Test
    void autocorrelationAtLagZeroIsTheSumOfSquares() {
        double[] y = y(new Autocorrelate().apply(pattern(3, x -> 2 * x - 19)));
        // y = 1, 2, 3
        assertEquals(14, y[0]);
        assertEquals(8, y[1]);
        assertEquals(3, y[2]);
    }
}
