/*
 * Models preferred orientation as one plus a weighted sum of even Legendre polynomials, evaluated
 * at the cosine of the angle between a reflection's hkl and a chosen direction. The constructor
 * builds P2 through P12 once. setPolynomialOrder picks how many of them are used and grows the
 * coefficient list to match, and getTextureValue reads one coefficient per polynomial used.
 * Direction, order and coefficients are the nodes exposed by getNodes.
 */
package org.solnolix.powder.texture;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;
import org.apache.commons.math3.analysis.polynomials.PolynomialsUtils;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.solnolix.core.base.IBase;
import org.solnolix.core.base.Property;
import org.solnolix.core.optimization.ParameterList;
import org.solnolix.structure.crystal.MillerIndex;
import org.solnolix.structure.structure.Cell;
import org.solnolix.structure.structure.Reflection;

public class PreferredOrientationModelHarmonicCorrection extends PreferredOrientationModel {

    public static final String HARMONIC_CORRECTION = "Harmonic Correction";
    public static final int DEFAULT_ORDER = 4;
    public static final int MAX_ORDER = 12;

    private Property<MillerIndex> direction = new Property<>(this, "direction" , new MillerIndex(0, 0, 1));
    private Property<Integer> polynomialOrder = new Property<>(this, "order", DEFAULT_ORDER);
    private ParameterList coefficients = null;

    /**
     * Index n holds P of degree 2(n+1), so index 0 is P2 and index 5 is P12; the evaluation loop
     * relies on this mapping.
     */
    List<PolynomialFunction> polynomials = new ArrayList<>();

    public PreferredOrientationModelHarmonicCorrection() {

        setLabel(HARMONIC_CORRECTION);

        // getTextureValue reads order/2 coefficients, so the default order 4 needs two of them.
        coefficients = new ParameterList(this, "Coefficients", "C", HARMONIC_CORRECTION, 2);

        // Even Legendre polynomials P2 .. P12
        for(int n = 1; n<=6; n++) {
            PolynomialFunction p = PolynomialsUtils.createLegendrePolynomial(n * 2);
            polynomials.add(p);
        }

    }

    public String getType() {
        return HARMONIC_CORRECTION;
    }

    @Override
    public String getLabel() {
        return HARMONIC_CORRECTION;
    }

    @Override
    public double getTextureValue(Cell cell, Reflection reflection) {

        MillerIndex hkl = reflection.hkl();

        MillerIndex uvw = direction.getValue();

        RealVector v_hkl = new ArrayRealVector(new double[]{hkl.h(), hkl.k(), hkl.l()});
        RealVector v_uvw = new ArrayRealVector(new double[]{uvw.h(), uvw.k(), uvw.l()});

        // A zero hkl or direction would divide by zero in the cosine, so it gets the neutral value
        // instead.
        if(v_uvw.getNorm() == 0.0 || v_hkl.getNorm() == 0.0) {
            return 1.0;
        }

        RealMatrix G = cell.getMetricTensor();
        RealMatrix G_star = cell.getInverseMetricTensor();

        // hkl indexes the reciprocal basis and uvw the direct basis, which are dual, so their
        // plain index dot product is already the metric dot product.
        double hkl_dot_uvw = v_hkl.dotProduct(v_uvw);

        // The reciprocal length uses G* and the direct length uses G, matching the basis of each
        // vector.
        double hkl_norm = Math.sqrt(v_hkl.dotProduct(G_star.operate(v_hkl)));
        double uvw_norm = Math.sqrt(v_uvw.dotProduct(G.operate(v_uvw)));

        double cos_theta = hkl_dot_uvw / (hkl_norm * uvw_norm);

        // Rounding can push the ratio just past ±1, so it is clamped into the polynomial's domain.
        if(cos_theta > 1.0) cos_theta = 1.0;
        if(cos_theta < -1.0) cos_theta = -1.0;

        double textureValue = 1.0;

        // For order 4 this runs n = 0 and 1, giving 1 + c0·P2(cos) + c1·P4(cos).
        for(int n = 0; n < getPolynomialOrder() / 2; n++) {
            double c_n = coefficients.getParameter(n).getValue();
            PolynomialFunction p = polynomials.get(n);
            double Pn = p.value(cos_theta);
            textureValue += c_n * Pn;
        }

        return textureValue;
    }

    @Override
    public List<? extends IBase> getNodes() {
        List<IBase> nodes = new ArrayList<>();
        nodes.add(direction);
        nodes.add(polynomialOrder);
        nodes.add(coefficients);
        return nodes;
    }

    public Property<MillerIndex> getDirection() {
        return direction;
    }

    public int getPolynomialOrder() {
        return polynomialOrder.getValue();
    }

    public void setPolynomialOrder(int order) {

        // For example, 5 becomes 6 and 13 becomes 14, which is then cut to 12.
        int order_even = order % 2 == 0 ? order : order + 1; // Round up to an even order, capped at MAX_ORDER

        if(order_even > MAX_ORDER) order_even = MAX_ORDER;

        polynomialOrder.setValue(order_even);

        // The list only grows and never shrinks: order 12 leaves six coefficients, and a later
        // order 4 still keeps all six but reads only the first two.
        while(coefficients.getSize() < order_even / 2) {
            coefficients.addParameter();
        }

    }

}
