/*
 * Builds a peak at x_k from a Gauss and a Lorentz curve, weighted by etaG and etaL. Six refinable
 * parameters set an angle-dependent Gauss breadth and Lorentz breadth. Their fractions of the
 * summed breadth feed fixed polynomials for the weights and widths. getFWHM repeats the breadth
 * steps of getValues, so the two must change together.
 */
package org.solnolix.powder.profile;

import org.solnolix.core.math.GaussFunction;
import org.solnolix.core.math.LorentzFunction;
import org.solnolix.core.optimization.Parameter;

/*
 * Approximation of the Voigt profile as a weighted sum of a Gauss and a Lorentz function, with mixing factors and
 * widths given by polynomials in the Gauss and Lorentz fractions of the total breadth.
 */
public class ProfileFunctionVoigtApprox extends ProfileFunction {

    public static final String VOIGT_APPROX_FUNCTION = "Voigt Approximation (David)";

    /**
     * U, V, W and Z set the Gauss breadth, and X and Y set the Lorentz breadth.
     */
    private Parameter     U   = null;
    private Parameter     V   = null;
    private Parameter     W   = null;
    private Parameter     X    = null;
    private Parameter     Y    = null;
    private Parameter     Z    = null;

    public ProfileFunctionVoigtApprox() {
        setLabel(VOIGT_APPROX_FUNCTION);

        U = new Parameter(this, ProfileFunctionPseudoVoigt.CAGLIOTI_U, 0.0);
        addNode(U);
        V = new Parameter(this, ProfileFunctionPseudoVoigt.CAGLIOTI_V, 0.0);
        addNode(V);
        W = new Parameter(this, ProfileFunctionPseudoVoigt.CAGLIOTI_W, 0.01);
        addNode(W);
        X = new Parameter(this, "X", 0.01);
        addNode(X);
        Y = new Parameter(this, "Y", 0.0);
        addNode(Y);
        Z = new Parameter(this, "Z", 0.0);
        addNode(Z);
    }

    /**
     * There is no constant term, so the weight is 0 at p1 = 0, and the coefficients sum to 1 at p1
     * = 1.
     */
    private double getEtaG(final double p1) {
        return (+0.00268 * p1 + 0.75458 * p1 * p1 + 2.88898 * p1 * p1 * p1 + -3.85144 * p1 * p1 * p1 * p1 + -0.55765
                * p1 * p1 * p1 * p1 * p1 + 3.03824 * p1 * p1 * p1 * p1 * p1 * p1 - 1.27539 * p1 * p1 * p1 * p1 * p1 * p1
                * p1);
    }

    /**
     * This has the same form in the Lorentz fraction, and its coefficients also sum to 1.
     */
    private double getEtaL(final double p2) {
        return (+1.35248 * p2 + 0.41168 * p2 * p2 + -2.18731 * p2 * p2 * p2 + 6.42452 * p2 * p2 * p2 * p2 + -10.29036 * p2 * p2
                * p2 * p2 * p2 + 6.88093 * p2 * p2 * p2 * p2 * p2 * p2 - 1.59194 * p2 * p2 * p2 * p2 * p2 * p2 * p2);
    }

    /**
     * At p2 = 0 the factor is 1, so a pure Gauss breadth keeps width gamma.
     */
    private double getWG(final double gamma, final double p2) {
        return gamma
        * (1.0 - 0.50734 * p2 - 0.22744 * p2 * p2 + 1.63804 * p2 * p2 * p2 + -2.28532 * p2 * p2 * p2 * p2 + 1.31943 * p2 * p2
                * p2 * p2 * p2);
    }

    /**
     * At p1 = 0 a pure Lorentz breadth keeps width gamma.
     */
    private double getWL(final double gamma, final double p1) {
        return gamma
        * (1.0 - 0.99725 * p1 + 1.14594 * p1 * p1 + 2.5615 * p1 * p1 * p1 + -6.52088 * p1 * p1 * p1 * p1 + 5.82647 * p1 * p1 * p1
                * p1 * p1 - 1.91086 * p1 * p1 * p1 * p1 * p1 * p1);
    }

    // Returns the profile values
    @Override
    public double[] getValues(final double x_k, final double[] x) {
        final double[] values = new double[x.length];

        // x_k is taken as a 2-theta angle in degrees.
        final double theta_rad = x_k / 2.0 * (Math.PI / 180.0);
        final double tan_x_k = Math.tan(theta_rad);
        final double cos_x_k = Math.cos(theta_rad);

        // abs keeps the square root real when the sum is negative.
        final double gammaG = Math.sqrt(Math.abs(U.getValue() * tan_x_k * tan_x_k + V.getValue() * tan_x_k + W.getValue()
                + Z.getValue() / cos_x_k / cos_x_k));
        final double gammaL = X.getValue() * tan_x_k + Y.getValue() / cos_x_k;
        final double gamma = gammaL + gammaG;

        // With default parameters at x_k = 90: tan = 1, gammaG = 0.1 and gammaL = 0.01, so p1 ≈
        // 0.909 and p2 ≈ 0.091. When gamma is 0, both fractions are NaN.
        final double p1 = gammaG / gamma;
        final double p2 = gammaL / gamma;

        final double etaG = getEtaG(p1);
        final double etaL = getEtaL(p2);

        final double Wg = getWG(gamma, p2);
        final double Wl = getWL(gamma, p1);

        final double[] G = GaussFunction.getValues(x, x_k, Wg);
        final double[] L = LorentzFunction.getValues(x, x_k, Wl);

        // The two weights come from separate polynomials, so their sum need not be 1.
        for (int n = 0; n < x.length; n++) {
            values[n] = etaG * G[n] + etaL * L[n];
        }

        return values;
    }

    @Override
    public double getFWHM(final double x_k) {

        final double theta_rad = x_k / 2.0 * (Math.PI / 180.0);
        final double tan_x_k = Math.tan(theta_rad);
        final double cos_x_k = Math.cos(theta_rad);

        final double gammaG = Math.sqrt(Math.abs(U.getValue() * tan_x_k * tan_x_k + V.getValue() * tan_x_k + W.getValue()
                + Z.getValue() / cos_x_k / cos_x_k));
        final double gammaL = X.getValue() * tan_x_k + Y.getValue() / cos_x_k;
        final double gamma = gammaL + gammaG;

        final double p1 = gammaG / gamma;
        final double p2 = gammaL / gamma;

        final double Wg = getWG(gamma, p2);
        final double Wl = getWL(gamma, p1);

        // The two widths are summed without the mixing weights.
        return Wg + Wl;

    }

}
