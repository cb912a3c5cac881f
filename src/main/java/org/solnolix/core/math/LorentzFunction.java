/*
 * Evaluates a unit-area Lorentzian at each abscissa into a new array of the same length; fwhm must
 * be positive.
 */
package org.solnolix.core.math;

/**
 * Lorentzian of unit area. Only static members; being abstract, it cannot be instantiated
 * directly.
 */
public abstract class LorentzFunction {

    /**
     * @param x abscissas
     * @param x0 centre
     * @param fwhm full width at half maximum
     * @return (2/(π·fwhm)) / (1 + 4 (x−x0)²/fwhm²) at each x
     */
    public static double[] getValues(double[] x, double x0, double fwhm) {
        // The height at x0, about 0.6366 for fwhm 1; at x0 ± fwhm/2 the denominator is 2, giving
        // half of that.
        final double norm = 2.0 / (Math.PI * fwhm);
        double[] values = new double[x.length];
        for (int n = 0; n < x.length; n++) {
            double dx = x[n] - x0;
            values[n] = norm / (1.0 + 4.0 * dx * dx / (fwhm * fwhm));
        }
        return values;
    }
}
