/*
 * Checks how the size-strain models turn crystallite size (node 0) and microstrain (node 1) into
 * peak widths. The reflection used is 111 with d = 2 at 2θ = 60°. Expected widths are computed in
 * degrees by hand and combined with PseudoVoigtTCHFunction.getFWHM. The factory's registered
 * models are also checked.
 */
package org.solnolix.powder.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.solnolix.core.math.PseudoVoigtTCHFunction;
import org.solnolix.core.optimization.Parameter;
import org.solnolix.structure.crystal.MillerIndex;
import org.solnolix.structure.structure.Reflection;

class SizeStrainModelTest {

    private static final Reflection R111 = new Reflection(new MillerIndex(1, 1, 1), 2.0);
    /**
     * θ = 30°, so TAN ≈ 0.5774.
     */
    private static final double TAN = Math.tan(Math.toRadians(30.0));

    /** Sets size (node 0) and strain (node 1). */
    private static void set(SizeStrainModel model, double size, double strain) {
        ((Parameter) model.getNodes().get(0)).setValue(size);
        ((Parameter) model.getNodes().get(1)).setValue(strain);
    }

    @Test
    void lorentzGaussWidthFromSizeAndStrain() {
        SizeStrainModelLorentzGaussIsotropic model = new SizeStrainModelLorentzGaussIsotropic();
        set(model, 1000.0, 0.001);
        // integral breadths turned into FWHMs: Lorentz 2 beta / pi, Gauss 2 beta / sqrt(pi / ln 2)
        double lorentz = 2 * Math.toDegrees(2 * 2.0 * TAN / 1000.0) / Math.PI;
        double gauss = 2 * Math.toDegrees(4 * 0.001 / Math.sqrt(2 / Math.PI) * TAN) / Math.sqrt(Math.PI / Math.log(2));
        double fwhm = PseudoVoigtTCHFunction.getFWHM(gauss, lorentz);
        assertEquals(fwhm, model.getFWHM(60.0, R111, R111), 1e-12);

        // The profile at 60 + fwhm/2 is half its centre value, so getProfile uses the width that
        // getFWHM reports.
        double[] profile = model.getProfile(new double[] {60.0, 60.0 + fwhm / 2}, 60.0, R111, R111);
        assertEquals(0.5, profile[1] / profile[0], 1e-9);

        // the size is normalised positive
        set(model, -1000.0, 0.001);
        assertEquals(fwhm, model.getFWHM(60.0, R111, R111), 1e-12);
    }

    @Test
    void isotropicWidthFromBreadths() {
        SizeStrainModelIsotropic model = new SizeStrainModelIsotropic();
        set(model, 1000.0, 0.001);
        // The isotropic model uses the breadths directly as widths, with no conversion factors. It
        // is built directly because the factory does not register it.
        double lorentz = Math.toDegrees(2 * 2.0 * TAN / 1000.0);
        double gauss = Math.toDegrees(4 * 0.001 * TAN);
        assertEquals(PseudoVoigtTCHFunction.getFWHM(gauss, lorentz), model.getFWHM(60.0, R111, R111), 1e-12);
    }

    @Test
    void factoryListsModels() {
        Map<String, Supplier<SizeStrainModel>> map = SizeStrainModelFactory.getInstance().getElementMap();
        assertEquals(List.of("None", "Integral breadth (Lorentz-Gauss)"), List.copyOf(map.keySet()));
        assertEquals(List.of(SizeStrainModelNone.class, SizeStrainModelLorentzGaussIsotropic.class),
                map.values().stream().map(s -> s.get().getClass()).toList());
        map.forEach((key, s) -> assertEquals(key, s.get().getType()));
    }
}
