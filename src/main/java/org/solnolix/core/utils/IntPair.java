/*
 * Immutable pair of ints; getRange subtracts without an overflow check and for 3 and 7 returns 4,
 * one less than the inclusive count.
 */
package org.solnolix.core.utils;

/**
 * A pair of integers, such as the first and last index of a range.
 */
public class IntPair {

    private final int first;

    private final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    /**
     * @return second − first
     */
    public int getRange() {
        return second - first;
    }
}
