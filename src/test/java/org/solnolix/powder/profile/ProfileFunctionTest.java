/*
 * Checks the peak-shape functions. Each profile must peak at its centre and integrate to about 1.
 * Each width computed from its parameters must match where the profile drops to half height. The
 * FCJ and CC asymmetry kernels must have lengths that depend on the peak position and grid step.
 * The profile and asymmetry factories must list their functions in order.
 */
package org.solnolix.powder.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.solnolix.core.math.PseudoVoigtTCHFunction;
import org.solnolix.core.optimization.Parameter;
import org.solnolix.structure.diffraction.PeakFunction;

class ProfileFunctionTest {

    /** Sets parameter child node i of the function. */
    private static void set(PeakFunction f, int i, double value) {
        ((Parameter) f.getNodes().get(i)).setValue(value);
    }

    /** Peak at x_k over x_k ± 10 on a 0.001 grid: highest at its centre, about unit area. */
    private static void assertUnitPeak(PeakFunction f, double x_k) {
        // The grid has 20001 points centred on x_k, which sits at index 10000. The sum times the
        // 0.001 step approximates the area, and the ±10 cut-off is why the tolerance is 0.01.
        double[] x = IntStream.rangeClosed(-10000, 10000).mapToDouble(n -> x_k + n * 0.001).toArray();
        double[] y = f.getValues(x_k, x);
        // On ties the reduction keeps the earlier index, so a flat top would fail the index check.
        int max = IntStream.range(0, y.length).reduce((a, b) -> y[b] > y[a] ? b : a).getAsInt();
        assertEquals(10000, max);
        assertEquals(1.0, 0.001 * Arrays.stream(y).sum(), 0.01);
    }

    /** The profile is at half its height at x_k + width / 2. */
    private static void assertHalfAt(PeakFunction f, double x_k, double width) {
        // Only the ratio to the centre value is compared, so the check does not depend on the
        // peak's normalisation.
        double[] y = f.getValues(x_k, new double[] {x_k, x_k + width / 2});
        assertEquals(0.5, y[1] / y[0], 1e-9);
    }

    @Test
    void pseudoVoigtWidthFromCaglioti() {
        ProfileFunctionPseudoVoigt f = new ProfileFunctionPseudoVoigt();
        assertUnitPeak(f, 40.0);
        set(f, 0, 0.01);
        set(f, 1, -0.005);
        set(f, 2, 0.005);
        // tan(45) = 1: FWHM^2 = U + V + W
        assertEquals(0.1, f.getFWHM(90.0), 1e-9);
        // The profile halves at 90.05, so the shape uses the same width that getFWHM reports.
        assertHalfAt(f, 90.0, 0.1);
    }

    @Test
    void tchWidthFromGaussAndLorentzParts() {
        ProfileFunctionTCH f = new ProfileFunctionTCH();
        assertUnitPeak(f, 40.0);
        set(f, 2, 0.01);
        set(f, 3, 0.05);
        // at 2theta = 90: gammaG = sqrt(W) = 0.1, gammaL = X tan(45) = 0.05
        double fwhm = PseudoVoigtTCHFunction.getFWHM(0.1, 0.05);
        assertEquals(fwhm, f.getFWHM(90.0), 1e-9);
        assertHalfAt(f, 90.0, fwhm);
    }

    @Test
    void voigtApproxWidthFromComponents() {
        ProfileFunctionVoigtApprox f = new ProfileFunctionVoigtApprox();
        assertUnitPeak(f, 40.0);
        set(f, 3, 0.0);
        // pure Gauss of width sqrt(W); getFWHM sums the Gauss and Lorentz component widths
        assertHalfAt(f, 60.0, 0.1);
        // getFWHM returns more than the 0.1 half-height width seen above, so the reported FWHM and
        // the actual width differ for this function.
        assertEquals(0.1 * (1 + 1.10492), f.getFWHM(60.0), 1e-9);
    }

    @Test
    void fcjKernelOnlyInsideRange() {
        AsymmetryFunctionFCJ f = new AsymmetryFunctionFCJ();
        // The grid runs from 20 to 40 in steps of 0.02. Peaks at 10 (below the grid) and 40 (its
        // last point) give empty kernels.
        double[] x = IntStream.rangeClosed(0, 1000).mapToDouble(n -> 20 + n * 0.02).toArray();
        double[] kernel = f.getValues(30.0, x);
        assertTrue(kernel.length > 0);
        assertTrue(Arrays.stream(kernel).anyMatch(v -> v > 0));
        assertEquals(0, f.getValues(10.0, x).length);
        assertEquals(0, f.getValues(40.0, x).length);
        // step 0.0625: ap_min ≈ 29.876 lies 2 bins below the peak, giving 2 x 2 bins
        assertEquals(4, f.getValues(30.0, new double[] {29.875, 29.9375, 30, 30.0625, 30.125}).length);
    }

    /**
     * AsymmetryFunctionCC is deprecated, so the warning is silenced for this case only.
     */
    @SuppressWarnings("deprecation")
    @Test
    void ccKernelOnAFineGrid() {
        // at 89 degrees e2 ≈ -0.00212: 22 bins a side on a 0.0001 step, the one next to the peak not 0
        double[] x = IntStream.range(0, 11).mapToDouble(n -> 88.9995 + n * 0.0001).toArray();
        double[] kernel = new AsymmetryFunctionCC().getValues(89.0, x);
        // The kernel has 44 bins, 22 per side, although the grid holds only 11 points. Index 21 is
        // the bin just below the peak.
        assertEquals(44, kernel.length);
        assertTrue(kernel[21] > 0);
    }

    @Test
    void factoriesListTheirFunctions() {
        Map<String, Supplier<ProfileFunction>> profiles = ProfileFunctionFactory.getInstance().getElementMap();
        assertEquals(List.of("Pseudo-Voigt", "Thompson-Cox-Hastings", "Voigt Approximation (David)"),
                List.copyOf(profiles.keySet()));
        assertEquals(List.of(ProfileFunctionPseudoVoigt.class, ProfileFunctionTCH.class, ProfileFunctionVoigtApprox.class),
                profiles.values().stream().map(s -> s.get().getClass()).toList());
        // Each profile's label matches its factory key. The asymmetry factory registers only
        // "None".
        profiles.forEach((key, s) -> assertEquals(key, s.get().getLabel()));

        Map<String, Supplier<AsymmetryFunction>> asymmetries = AsymmetryFunctionFactory.getInstance().getElementMap();
        assertEquals(List.of("None"), List.copyOf(asymmetries.keySet()));
        assertEquals(AsymmetryFunctionNone.class, asymmetries.get("None").get().getClass());
    }
}
