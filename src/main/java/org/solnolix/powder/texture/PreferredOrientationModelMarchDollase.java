/*
 * Applies the March-Dollase correction, in which a single parameter R scales each reflection by a
 * factor that depends on the angle between its reciprocal vector and a chosen direction. Both R
 * and the direction are registered as nodes in the constructor, and getTextureValue reads their
 * current values on each call.
 */
package org.solnolix.powder.texture;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.solnolix.core.base.Property;
import org.solnolix.core.optimization.Parameter;
import org.solnolix.structure.crystal.MillerIndex;
import org.solnolix.structure.structure.Cell;
import org.solnolix.structure.structure.Reflection;

public class PreferredOrientationModelMarchDollase extends PreferredOrientationModel {

    public static final String MARCH_DOLLASE = "March-Dollase";

    private Parameter R = null;
    private Property<MillerIndex> direction = null;

    public PreferredOrientationModelMarchDollase() {
        setLabel(MARCH_DOLLASE);
        // With R at its default of 1.0 the factor is cos² + sin² = 1 for every angle, so a new
        // model leaves intensities unchanged.
        addNode(R = new Parameter(this, "R", 1.0));
        addNode(direction = new Property<>(this, "direction", new MillerIndex(1, 0, 0)));
    }

    public String getType() {
        return MARCH_DOLLASE;
    }

    @Override
    public double getTextureValue(Cell cell, Reflection reflection) {

        MillerIndex hkl = reflection.hkl();

        MillerIndex HKL = direction.getValue();

        RealMatrix G_star = cell.getInverseMetricTensor();
        RealVector v_HKL = new ArrayRealVector(new double[]{HKL.h(), HKL.k(), HKL.l()});
        RealVector v_hkl = new ArrayRealVector(new double[]{hkl.h(), hkl.k(), hkl.l()});

        // These are squared reciprocal lengths through G*; both vectors are treated as reciprocal,
        // unlike the harmonic model.
        double HKL2 = v_HKL.dotProduct(G_star.operate(v_HKL));
        double hkl2 = v_hkl.dotProduct(G_star.operate(v_hkl));

        if(HKL2 == 0.0 || hkl2 == 0.0) {
            return 1.0;
        }

        double HKL_dot_hkl = v_HKL.dotProduct(G_star.operate(v_hkl));

        // The angle is taken between the hkl and direction reciprocal vectors; the cosine is
        // clamped, as rounding can push it just past ±1.
        double angle = Math.acos(Math.max(-1.0, Math.min(1.0, HKL_dot_hkl / Math.sqrt(HKL2 * hkl2))));

        double r = R.getValue();

        // This computes (r²cos²α + sin²α/r)^(-3/2). For r = 2, α = 0 gives 4^-1.5 = 0.125, and α =
        // 90° gives 0.5^-1.5 ≈ 2.83.
        return Math.pow(r*r*Math.cos(angle)*Math.cos(angle) + Math.sin(angle)*Math.sin(angle)/r, -1.5);

    }
}
