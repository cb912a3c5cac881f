/*
 * Builds synthetic Cu Kα1/Kα2 doublet patterns and checks two things: that
 * RadiationComponentStripper removes the Kα2 share of every point, and that
 * PeakFinder2ndDerivative reports only the Kα1 positions. Each pattern is attached to a new
 * DataSet on an XRayDiffractometer. Unless a radiation is set on it, the stripper falls back to
 * that instrument's radiation. The peak tests hand patterns straight to the finder, which must
 * cope with one-component radiation and with a noise-like ripple.
 */
package org.solnolix.powder.data.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.DataSet;
import org.solnolix.powder.data.Pattern;
import org.solnolix.powder.data.PatternPeak;
import org.solnolix.powder.instrument.XRayDiffractometer;
import org.solnolix.structure.diffraction.Radiation;
import org.solnolix.structure.diffraction.RadiationComponent;

/**
 * Kα2 stripping and the peak search on Cu Kα1 + 0.5·Kα2 doublets in a dataset with an X-ray
 * diffractometer.
 */
class PeakSearchTest {

    static final double KA1 = 1.540598, KA2 = 1.544426;

    /** 2θ of the Kα2 line of the reflection whose Kα1 line is at tt1 */
    static double ka2(double tt1) {
        // At fixed d, sin θ scales with the wavelength. For tt1 = 60, sin 30° = 0.5 becomes about
        // 0.50124, so the Kα2 line lands near 60.164.
        return 2 * Math.toDegrees(Math.asin(Math.sin(Math.toRadians(tt1 / 2)) * KA2 / KA1));
    }

    static double gauss(double x, double centre, double height) {
        // Gaussian whose full width at half maximum is 0.15: at x = centre ± 0.075 the exponent is
        // −ln 2 and the value is height/2.
        return height * Math.exp(-4 * Math.log(2) * Math.pow((x - centre) / 0.15, 2));
    }

    /** Doublets of Kα1 height 1000 at the given 2θ, 20–70 step 0.02, on the given background. */
    static Pattern doublets(double slope, double... centres) {
        Pattern pattern = new Pattern();
        // n runs to 2500 inclusive, giving 2501 points from 20 to 70.
        for (int n = 0; n <= 2500; n++) {
            double x = 20 + 0.02 * n;
            double y = 50 + slope * x;
            for (double c : centres) {
                // Each Kα2 line has half the Kα1 height, the 1 : 0.5 proportion the stripper is
                // expected to undo.
                y += gauss(x, c, 1000) + gauss(x, ka2(c), 500);
            }
            pattern.addPoint(new DataPoint(x, y));
        }
        // Adding the pattern to a DataSet built on an XRayDiffractometer gives it the instrument
        // whose radiation later tests read and edit through getInstrument().
        new DataSet(new XRayDiffractometer()).addPattern(pattern);
        return pattern;
    }

    @Test
    void strippingRemovesTheKAlpha2Shoulder() {
        Pattern original = doublets(0, 60);
        // No radiation is set here, so the stripper must take the components from the pattern's
        // instrument.
        Pattern stripped = new RadiationComponentStripper().apply(original);

        List<DataPoint> points = stripped.getOriginalPointList();
        assertEquals(2501, points.size());
        for (int n = 0; n < points.size(); n++) {
            double x = points.get(n).getXValue();
            // what is left is the Kα1 peak on the Kα1 share of the background, 1/1.5
            assertEquals(50 / 1.5 + gauss(x, 60, 1000), points.get(n).getYValue(), 6, "x = " + x);
        }
        // The point just past the Kα2 centre, near 60.21, lies on the shoulder. Its getYMod is
        // expected to equal the stripped intensity at the same index, so the two point lists must
        // stay index-aligned.
        DataPoint shoulder = original.getClosestPoint(new DataPoint(ka2(60) + 0.05, 0));
        assertEquals(shoulder.getYMod(), stripped.getOriginalPointList()
                .get(original.getOriginalPointList().indexOf(shoulder)).getYValue());
    }

    /**
     * Ratios are taken relative to the reference line; leading points keep their flag. The step
     * halves midway, so the average step is below the first ones and a later shift rounds up past
     * the first.
     */
    @Test
    void strippingAFlatPatternWithRelativeRatios() {
        Pattern flat = new Pattern();
        for (int n = 0; n < 2000; n++) {
            // The first 1000 steps are 0.01, reaching 115.39; the rest are 0.005, running from
            // 115.4 to 120.395.
            flat.addPoint(new DataPoint(105.4 + (n < 1000 ? 0.01 * n : 5 + 0.005 * n), 60));
        }
        flat.getOriginalPointList().get(0).setEnabled(false);
        Radiation doublet = new Radiation(null);
        // Doubling every ratio keeps their proportion, and the expected 40 is still 60 divided by
        // 1.5. So the stripper must use the ratios relative to each other, not as absolute
        // weights.
        doublet.getComponents().replaceAll(c -> new RadiationComponent(c.getWaveLength(), 2 * c.getRatio()));
        RadiationComponentStripper stripper = new RadiationComponentStripper();
        // This pattern has no DataSet and thus no instrument, so the radiation set here is the
        // only one available.
        stripper.setRadiation(doublet);

        List<DataPoint> points = stripper.apply(flat).getOriginalPointList();

        assertFalse(points.get(0).isEnabled());
        for (DataPoint point : points) {
            assertEquals(40, point.getYValue(), 1e-9);
        }
    }

    @Test
    void strippingNeedsTwoComponentsAndTakesARadiationSetOnIt() {
        RadiationComponentStripper reused = new RadiationComponentStripper();
        // A first run on a two-component pattern must leave no state behind: the next call reads
        // the radiation afresh.
        reused.apply(doublets(0, 60));
        Pattern pattern = doublets(0, 60);
        pattern.getInstrument().getRadiation().getComponents().remove(1);
        // With one component left there is nothing to strip, and apply returns null.
        assertNull(reused.apply(pattern));

        RadiationComponentStripper stripper = new RadiationComponentStripper();
        // A radiation set on the stripper takes precedence over the pattern's one-component
        // radiation, so the same pattern now strips to all 2501 points.
        stripper.setRadiation(new Radiation(null));
        assertEquals(2501, stripper.apply(pattern).getOriginalPointList().size());
    }

    @Test
    void peakSearchFindsTheKAlpha1Positions() {
        // the intensity threshold is 2.5% of the range above the background, which here rises by
        // more than that: wiggles of the filtered background are not taken as peaks
        Pattern pattern = doublets(2, 30, 45.5, 62);

        List<PatternPeak> peaks = new PeakFinder2ndDerivative().findPeakPositions(pattern);

        assertEquals(3, peaks.size());
        double[] expected = { 30, 45.5, 62 };
        for (int n = 0; n < 3; n++) {
            // The tolerance 0.05 is two and a half steps of 0.02.
            assertEquals(expected[n], peaks.get(n).getXValue(), 0.05);
            // The peak intensity must equal the measured count at the nearest data point exactly,
            // not a value from a filtered or stripped curve.
            assertEquals(pattern.getClosestPoint(new DataPoint(peaks.get(n).getXValue(), 0)).getYValue(),
                    peaks.get(n).getYValue());
        }
    }

    @Test
    void peakSearchWithoutStrippingAndOverARipple() {
        // one radiation component: there is nothing to strip and the pattern is searched as it is
        Pattern single = doublets(0, 30);
        single.getInstrument().getRadiation().getComponents().remove(1);
        List<PatternPeak> peaks = new PeakFinder2ndDerivative().findPeakPositions(single);
        // The Kα2 line of the 30 peak sits about 0.076 higher, within the 0.15 width, so the pair
        // is found as one peak.
        assertEquals(1, peaks.size());
        assertEquals(30, peaks.get(0).getXValue(), 0.05);

        // counts alternating 100 and 120: each negative interval is one step, narrower than the HWHM
        Pattern ripple = new Pattern();
        for (int n = 0; n <= 2500; n++) {
            ripple.addPoint(new DataPoint(20 + 0.02 * n, n % 2 == 0 ? 100 : 120));
        }
        // The DataSet gives the ripple pattern an instrument, as doublets does.
        new DataSet(new XRayDiffractometer()).addPattern(ripple);
        assertEquals(0, new PeakFinder2ndDerivative().findPeakPositions(ripple).size());
    }
}
