/*
 * Declares one operation applied to a curve array that returns nothing, so any effect lands on the
 * array passed in.
 */
package org.solnolix.powder.data.algorithms.sgfilter;

public interface Preprocessor {
    void apply(double[] curve);
}
