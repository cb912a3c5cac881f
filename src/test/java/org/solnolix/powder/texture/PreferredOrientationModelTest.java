/*
 * Checks texture correction factors for reflections. March-Dollase is checked from the angle
 * between a reflection's reciprocal vector and the preferred direction. The harmonic correction is
 * checked from its Legendre terms, including how an odd polynomial order is handled. Both models
 * must be registered in the factory under their type names and share its base class ID.
 */
package org.solnolix.powder.texture;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.solnolix.core.base.Property;
import org.solnolix.core.optimization.Parameter;
import org.solnolix.core.optimization.ParameterList;
import org.solnolix.structure.crystal.MillerIndex;
import org.solnolix.structure.structure.Cell;
import org.solnolix.structure.structure.Reflection;

class PreferredOrientationModelTest {

    /**
     * In this cubic cell the reciprocal directions are parallel to their hkl, so the angles follow
     * from the indices alone.
     */
    private static final Cell CUBIC = new Cell(4, 4, 4, 90, 90, 90);

    private static Reflection hkl(int h, int k, int l) {
        // Every reflection uses d = 1.0. Only the Miller index and the cell differ between cases.
        return new Reflection(new MillerIndex(h, k, l), 1.0);
    }

    @SuppressWarnings("unchecked")
    @Test
    void marchDollaseAlongAndAcrossDirection() {
        PreferredOrientationModelMarchDollase model = new PreferredOrientationModelMarchDollase();
        ((Parameter) model.getNodes().get(0)).setValue(0.5);
        // angle 0 to the (100) direction gives R^-3, angle 90 gives R^1.5
        assertEquals(8.0, model.getTextureValue(CUBIC, hkl(2, 0, 0)), 1e-12);
        assertEquals(Math.pow(0.5, 1.5), model.getTextureValue(CUBIC, hkl(0, 1, 0)), 1e-12);

        // the angle between reciprocal vectors depends on the cell: tetragonal, along (001)
        Cell tetragonal = new Cell(4, 4, 6.5, 90, 90, 90);
        ((Parameter) model.getNodes().get(0)).setValue(0.7);
        ((Property<MillerIndex>) model.getNodes().get(1)).setValue(new MillerIndex(0, 0, 1));
        // For 111 in this cell, cos² to c* = (1/42.25) / (2/16 + 1/42.25) ≈ 0.159. Then 0.49·0.159
        // + 0.841 / 0.7 ≈ 1.279, and 1.279^−1.5 ≈ 0.6912.
        assertEquals(0.6912, model.getTextureValue(tetragonal, hkl(1, 1, 1)), 1e-4);
        assertEquals(0.9319, model.getTextureValue(tetragonal, hkl(2, 1, 3)), 1e-4);
    }

    @Test
    void harmonicCorrectionWithLegendreTerms() {
        PreferredOrientationModelHarmonicCorrection model = new PreferredOrientationModelHarmonicCorrection();
        // Node 2 holds the coefficients of the Legendre terms.
        ParameterList c = (ParameterList) model.getNodes().get(2);
        c.getParameter(0).setValue(0.2);
        c.getParameter(1).setValue(0.1);
        // order 4 along (001): 1 + C0 P2 + C1 P4; P2(1) = P4(1) = 1, and (111) has cos^2 = 1/3:
        // P2 = 0, P4 = -7/18
        assertEquals(1.3, model.getTextureValue(CUBIC, hkl(0, 0, 2)), 1e-12);
        assertEquals(1 - 0.1 * 7 / 18, model.getTextureValue(CUBIC, hkl(1, 1, 1)), 1e-12);

        // an odd order rounds up to 6 and grows a third coefficient
        model.setPolynomialOrder(5);
        assertEquals(6, model.getPolynomialOrder());
        c.getParameter(2).setValue(0.05);
        // Along (001), P6 is also 1, so the factor is 1 + 0.2 + 0.1 + 0.05 = 1.35.
        assertEquals(1.35, model.getTextureValue(CUBIC, hkl(0, 0, 1)), 1e-12);
    }

    @Test
    void factoryListsModels() {
        Map<String, Supplier<PreferredOrientationModel>> map = PreferredOrientationModelFactory.getInstance().getElementMap();
        assertEquals(List.of("March-Dollase", "Harmonic Correction"), List.copyOf(map.keySet()));
        assertEquals(List.of(PreferredOrientationModelMarchDollase.class, PreferredOrientationModelHarmonicCorrection.class),
                map.values().stream().map(s -> s.get().getClass()).toList());
        map.forEach((key, s) -> assertEquals(key, s.get().getType()));
        // a model is matched to its factory by the base class ID
        String id = PreferredOrientationModelFactory.getInstance().getBaseClassID();
        map.values().forEach(s -> assertEquals(id, s.get().getBaseClassID()));
    }
}
