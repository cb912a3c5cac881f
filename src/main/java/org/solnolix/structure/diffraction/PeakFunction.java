package org.solnolix.structure.diffraction;

import org.solnolix.core.base.AbstractBase;

/**
 * A peak shape centred at x_k.
 */
public abstract class PeakFunction extends AbstractBase {

    /**
     * @param x_k peak position
     * @param x abscissas
     * @return the peak's values
     */
    public abstract double[] getValues(double x_k, double[] x);

    /**
     * @return the full width at half maximum at x_k
     */
    public abstract double getFWHM(double x_k);
}
