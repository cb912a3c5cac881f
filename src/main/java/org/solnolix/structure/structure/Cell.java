package org.solnolix.structure.structure;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Unit cell: lattice lengths a, b, c and angles α, β, γ in degrees.
 */
public class Cell {

    private final double a, b, c, alpha, beta, gamma;

    public Cell(double a, double b, double c, double alpha, double beta, double gamma) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.alpha = alpha;
        this.beta = beta;
        this.gamma = gamma;
    }

    /**
     * @return the direct metric tensor G, with G_ij the dot product of lattice vectors i and j
     */
    public RealMatrix getMetricTensor() {
        double cosA = Math.cos(Math.toRadians(alpha));
        double cosB = Math.cos(Math.toRadians(beta));
        double cosG = Math.cos(Math.toRadians(gamma));
        return MatrixUtils.createRealMatrix(new double[][] {
            { a * a, a * b * cosG, a * c * cosB },
            { a * b * cosG, b * b, b * c * cosA },
            { a * c * cosB, b * c * cosA, c * c } });
    }

    /**
     * @return the reciprocal metric tensor G* = G⁻¹
     */
    public RealMatrix getInverseMetricTensor() {
        return MatrixUtils.inverse(getMetricTensor());
    }
}
