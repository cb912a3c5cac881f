/*
 * Immutable pair of bounds with no check that min ≤ max; Pattern.getDomain returns it inverted for
 * an empty pattern.
 */
package org.solnolix.core.utils;

/**
 * A range of real values.
 */
public class DoublePair {

    private final double min;

    private final double max;

    public DoublePair(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }
}
