/*
 * Combines a Gaussian and a Lorentzian width into one FWHM, then mixes the unit-area shapes of
 * GaussFunction and LorentzFunction at that common width; the weights sum to 1, so the mix also
 * has unit area.
 */
package org.solnolix.core.math;

/**
 * Thompson-Cox-Hastings pseudo-Voigt of unit area. Only static members; being abstract, it cannot
 * be instantiated directly.
 */
public abstract class PseudoVoigtTCHFunction {

    /**
     * @return the combined FWHM, the fifth root of the weighted sum of gammaG^(5-k)·gammaL^k
     */
    public static double getFWHM(double fwhmG, double fwhmL) {
        final double g = fwhmG;
        final double l = fwhmL;
        double fwhm5 = g * g * g * g * g + 2.69269 * g * g * g * g * l + 2.42843 * g * g * g * l * l
                + 4.47163 * g * g * l * l * l + 0.07842 * g * l * l * l * l + l * l * l * l * l;
        // With fwhmL 0 the result is fwhmG; with both widths 1 the sum is 11.671 and the result
        // about 1.635.
        return Math.pow(fwhm5, 1.0 / 5.0);
    }

    /**
     * @return η·L + (1−η)·G at the combined FWHM, with η a cubic in fwhmL / FWHM
     */
    public static double[] getValues(double[] x, double x0, double fwhmG, double fwhmL) {
        final double fwhm = getFWHM(fwhmG, fwhmL);
        final double q = fwhmL / fwhm;
        // For non-negative widths q lies between 0 and 1, and eta runs from 0, pure Gaussian, to
        // 1.00000, pure Lorentzian; for both widths 1, q ≈ 0.612 and eta ≈ 0.682.
        final double eta = 1.36603 * q - 0.47719 * q * q + 0.11116 * q * q * q;
        double[] g = GaussFunction.getValues(x, x0, fwhm);
        double[] l = LorentzFunction.getValues(x, x0, fwhm);
        double[] values = new double[x.length];
        for (int n = 0; n < x.length; n++) {
            values[n] = eta * l[n] + (1.0 - eta) * g[n];
        }
        return values;
    }
}
