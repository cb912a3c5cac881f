package org.solnolix.powder.data.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;

class BackgroundRemoverTest {

    /**
     * Peaks of height 1000 at 2θ 30 and 45 (FWHM 0.3) on the background 100 + 2·2θ, 2θ 20–60 step
     * 0.05.
     */
    static Pattern peaksOnSlope() {
        Pattern pattern = new Pattern();
        for (int n = 0; n <= 800; n++) {
            double x = 20 + 0.05 * n;
            pattern.addPoint(new DataPoint(x, 100 + 2 * x + peak(x, 30) + peak(x, 45)));
        }
        return pattern;
    }

    static double peak(double x, double centre) {
        return 1000 * Math.exp(-4 * Math.log(2) * Math.pow((x - centre) / 0.3, 2));
    }

    @ParameterizedTest
    @CsvSource({ "0, Polynomial", "1, Rolling Ball", "2, Spline" })
    void eachBaselineModelTakesTheSlopeAwayAndLeavesThePeaks(int model, String label) {
        BackgroundRemover remover = new BackgroundRemover();
        remover.getBaselineModels().setActiveNode(remover.getBaselineModels().getNodes().get(model));
        assertEquals(label, remover.getBaselineModels().getActiveItem().getLabel());
        Pattern original = peaksOnSlope();

        Pattern removed = remover.apply(original);

        List<DataPoint> points = removed.getOriginalPointList();
        assertEquals(801, points.size());
        // interior points only: the rolling ball's window is clipped at the ends
        for (int n = 120; n <= 680; n++) {
            double x = points.get(n).getXValue();
            assertEquals(peak(x, 30) + peak(x, 45), points.get(n).getYValue(), 5, "x = " + x);
        }
        // the original keeps y and gets the background and the difference
        DataPoint point = original.getOriginalPointList().get(400);
        assertEquals(100 + 2 * 40.0, point.getYValue(), 1e-9);
        assertEquals(180, point.getBackground(), 5);
        assertEquals(point.getYValue() - point.getBackground(), point.getYMod(), 1e-9);
    }

    @Test
    void splineFlattensAPeakOnItsLastGridKnot() {
        // 1000 points, 20 knots: the last grid knot is index 950, the end point stays a knot
        Pattern flat = new Pattern();
        for (int n = 0; n < 1000; n++) {
            flat.addPoint(new DataPoint(n, n == 950 ? 1100 : 100));
        }
        assertEquals(100, new BaselineSpline().computeBaseline(flat.getOriginalPointList()).get(950).getYValue(), 1e-9);

        // fewer points than the 20 knots: every point is a knot
        List<DataPoint> shortScan = flat.getOriginalPointList().subList(0, 10);
        assertEquals(100, new BaselineSpline().computeBaseline(shortScan).get(5).getYValue(), 1e-9);
    }

    @Test
    void minValueCorrection() {
        BackgroundRemover remover = new BackgroundRemover();
        Pattern original = peaksOnSlope();
        remover.setMinValueCorrection(BackgroundRemover.MinValueCorrection.Automatic);
        assertEquals(0, remover.apply(original).getYExpMin(), 1e-9);
        double yMod = original.getOriginalPointList().get(0).getYMod();

        remover.setMinValueCorrection(BackgroundRemover.MinValueCorrection.Manual);
        remover.setMinYValue(50);
        assertEquals(yMod + 50, remover.apply(original).getOriginalPointList().get(0).getYValue(), 1e-9);

        remover.setMinValueCorrection(BackgroundRemover.MinValueCorrection.None);
        assertEquals(yMod, remover.apply(original).getOriginalPointList().get(0).getYValue(), 1e-9);
        assertEquals(0, remover.getMinYValue());
    }
}
