/*
 * Declares one operation that takes a curve array and returns a filtered array.
 */
package org.solnolix.powder.data.algorithms.sgfilter;

public interface DataFilter {
    double[] filter(double[] curve);
}
