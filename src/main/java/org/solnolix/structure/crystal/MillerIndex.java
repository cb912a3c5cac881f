package org.solnolix.structure.crystal;

/**
 * Miller indices of a lattice plane or direction.
 */
public record MillerIndex(int h, int k, int l) {
}
