package org.solnolix.powder.profile;

import org.apache.commons.math3.util.FastMath;
import org.solnolix.core.math.GaussFunction;
import org.solnolix.core.math.LorentzFunction;
import org.solnolix.core.optimization.Parameter;

/**
 * Thompson-Cox-Hastings function
 * 
 */
public class ProfileFunctionTCH extends ProfileFunction
{

    /**
     * TCH label
     */
    public final static String TCH_FUNCTION = "Thompson-Cox-Hastings";

    /**
     * Coefficients of the FWHM approximation
     */
    private static final double A = 2.69269;
    /**
     * A to D weight the mixed powers in the fifth-power sum below.
     */
    private static final double B = 2.42843;
    private static final double C = 4.47163;
    private static final double D = 0.07842;

    /**
     * Value to calculate eta using TCH approximation
     */
    private static final double E1 = 1.36603;
    /**
     * Cubic in q = gammaL / FWHM: q = 1 gives 1.36603 - 0.47719 + 0.11116 = 1.0, and q = 0 gives
     * 0.
     */
    private static final double E2 = -0.47719;
    private static final double E3 = 0.11116;

    /**
     * Caglioti's parameter U
     */
    private Parameter U = null;

    /**
     * Caglioti's parameter V
     */
    private Parameter V = null;

    /**
     * Caglioti's parameter W
     */
    private Parameter W = null;

    /**
     * Parameter X (Lorentzian broadening, tan term)
     */
    private Parameter X = null;

    /**
     * Parameter Y (Lorentzian broadening, 1/cos term)
     */
    private Parameter Y = null;

    /**
     * Parameter Z (Gaussian broadening, 1/cos squared term)
     */
    private Parameter Z = null;

    /**
     * Default constructor
     */
    public ProfileFunctionTCH()
    {
        super();

        setLabel(TCH_FUNCTION);

        addNode(U = new Parameter(this, ProfileFunctionPseudoVoigt.CAGLIOTI_U, 0.0));
        addNode(V = new Parameter(this, ProfileFunctionPseudoVoigt.CAGLIOTI_V, 0.0));
        // Defaults give gammaG = sqrt(0.01) = 0.1 at every angle and gammaL = 0.01 * tan(theta).
        addNode(W = new Parameter(this, ProfileFunctionPseudoVoigt.CAGLIOTI_W, 0.01));
        addNode(X = new Parameter(this, "X", 0.01));
        addNode(Y = new Parameter(this, "Y", 0.0));
        addNode(Z = new Parameter(this, "Z", 0.0));

    }

    @Override
    public double[] getValues(double x_k, double[] x)
    {
        double[] values = new double[x.length];

        // half of x_k in radians
        double theta_rad = Math.toRadians(x_k) / 2;

        double tan_x_k = FastMath.tan(theta_rad);
        // gammaL built from these must match the one in getFWHM, since q compares the two.
        double cos_x_k = FastMath.cos(theta_rad);

        // Lorentzian FWHM gammaL
        double gammaL = X.getValue() * tan_x_k + Y.getValue() / cos_x_k;

        // FWHM estimate FWHM
        double FWHM = getFWHM(x_k);

        // fraction of Lorentzian considering FWHMs
        double q = gammaL / FWHM;

        // interpolate to get the corresponding value of eta
        double eta = E1 * q + E2 * q * q + E3 * q * q * q;

        // determine Gaussian and Lorentzian profiles
        double[] G = GaussFunction.getValues(x, x_k, FWHM);
        // Both profiles use the combined FWHM, not gammaG or gammaL separately.
        double[] L = LorentzFunction.getValues(x, x_k, FWHM);

        // The eta cubic rises monotonically, so eta stays in [0, 1] only while 0 ≤ q ≤ 1; nothing
        // clamps it here.
        for (int n = 0; n < x.length; n++)
            values[n] = eta * (L[n]) + (1.0 - eta) * G[n];

        return values;
    }

    @Override
    public double getFWHM(double x_k)
    {
        // half of x_k in radians
        double theta_rad = Math.toRadians(x_k) / 2;

        double tan_t_k = FastMath.tan(theta_rad);
        double cos_t_k = FastMath.cos(theta_rad);

        double u = U.getValue();
        double v = V.getValue();
        double w = W.getValue();
        double x = X.getValue();
        double y = Y.getValue();
        double z = Z.getValue();

        // abs keeps the root real when the Caglioti sum is negative, dropping its sign.
        double gammaG = FastMath.sqrt(FastMath.abs((u * tan_t_k * tan_t_k) + (v * tan_t_k) + w + z / cos_t_k / cos_t_k));
        double gammaL = x * tan_t_k + y / cos_t_k;

        // Coefficients 1, A, B, C, D, 1 weight gammaG^(5-k) * gammaL^k. With gammaL = 0 the result
        // is gammaG, and with gammaG = 0 it is gammaL. A negative sum makes pow return NaN.
        double FWHM5 = gammaG * gammaG * gammaG * gammaG * gammaG + A * gammaG * gammaG * gammaG * gammaG * gammaL + B * gammaG * gammaG * gammaG * gammaL * gammaL + C * gammaG * gammaG * gammaL * gammaL * gammaL + D * gammaG * gammaL * gammaL * gammaL * gammaL + gammaL * gammaL * gammaL * gammaL * gammaL;

        System.out.println("ProfileFunctionTCH: gammaG = " + gammaG);
        System.out.println("ProfileFunctionTCH: gammaL = " + gammaL);

        // fifth root
        return FastMath.pow(FWHM5, 1.0 / 5.0);
    }

}
