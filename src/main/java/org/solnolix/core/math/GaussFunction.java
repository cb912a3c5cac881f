/*
 * Evaluates a unit-area Gaussian at each abscissa into a new array of the same length; fwhm must
 * be positive.
 */
package org.solnolix.core.math;

/**
 * Gaussian of unit area. Only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class GaussFunction {

    /**
     * @param x abscissas
     * @param x0 centre
     * @param fwhm full width at half maximum
     * @return (2/fwhm)·sqrt(ln2/π)·exp(−4 ln2 (x−x0)²/fwhm²) at each x
     */
    public static double[] getValues(double[] x, double x0, double fwhm) {
        final double ln2 = Math.log(2.0);
        // The height at x0: for fwhm 2 it is sqrt(ln2/π) ≈ 0.4697, and at x0 ± fwhm/2 the exponent
        // is −ln2, giving half of that.
        final double norm = 2.0 / fwhm * Math.sqrt(ln2 / Math.PI);
        double[] values = new double[x.length];
        for (int n = 0; n < x.length; n++) {
            double dx = x[n] - x0;
            values[n] = norm * Math.exp(-4.0 * ln2 * dx * dx / (fwhm * fwhm));
        }
        return values;
    }
}
