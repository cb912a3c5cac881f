/*
 * Computes Savitzky-Golay weights by a least-squares fit and applies them as a sliding weighted
 * sum. The static method takes its own nl and nr while smooth uses the instance's, so the
 * coefficients must come from the same nl and nr to have nl+nr+1 entries.
 */
package org.solnolix.powder.data.algorithms.sgfilter;

import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Savitzky-Golay smoothing: each point becomes the value at 0 of the least-squares polynomial over
 * the window of nl points to its left and nr to its right.
 */
public class SGFilter {

    private final int nl;

    private final int nr;

    public SGFilter(int nl, int nr) {
        this.nl = nl;
        this.nr = nr;
    }

    /**
     * @return the nl+nr+1 weights, from offset −nl to nr, of the least-squares polynomial of the
     *         degree evaluated at 0
     */
    public static double[] computeSGCoefficients(int nl, int nr, int degree) {
        RealMatrix a = MatrixUtils.createRealMatrix(nl + nr + 1, degree + 1);
        for (int i = -nl; i <= nr; i++) {
            for (int k = 0; k <= degree; k++) {
                // Math.pow(0, 0) is 1, so the row for offset 0 reads 1, 0, 0, and so on.
                a.setEntry(i + nl, k, Math.pow(i, k));
            }
        }
        // The value at 0 is the constant term: the first row of (AᵀA)⁻¹Aᵀ.
        RealMatrix inverse = new LUDecomposition(a.transpose().multiply(a)).getSolver().getInverse();
        // The window must hold more points than the degree, else AᵀA is singular and the inversion
        // fails; nl = nr = 1 with degree 1 gives 1/3, 1/3, 1/3.
        return inverse.multiply(a.transpose()).getRow(0);
    }

    /**
     * Values before the data are taken from the end of leftPad and values after it from the start
     * of rightPad; a point whose window they cannot fill keeps its value.
     *
     * @return the smoothed values, as many as the data
     */
    public float[] smooth(float[] data, float[] leftPad, float[] rightPad, double[] coeffs) {
        float[] smoothed = new float[data.length];
        for (int n = 0; n < data.length; n++) {
            // With 5 data values, nl = nr = 2, one left pad value and no right pad, points 0, 3
            // and 4 keep their values.
            if (n - nl < -leftPad.length || n + nr >= data.length + rightPad.length) {
                smoothed[n] = data[n];
                continue;
            }
            double sum = 0.0;
            for (int j = -nl; j <= nr; j++) {
                int k = n + j;
                float value = k < 0 ? leftPad[leftPad.length + k] : (k >= data.length ? rightPad[k - data.length] : data[k]);
                sum += coeffs[j + nl] * value;
            }
            smoothed[n] = (float) sum;
        }
        return smoothed;
    }
}
