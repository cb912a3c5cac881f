package org.solnolix.structure.structure;

import org.solnolix.structure.crystal.MillerIndex;

/**
 * A reflection: its Miller indices and the d-spacing of its planes in Å.
 */
public class Reflection {

    private final MillerIndex hkl;

    private final double dSpacing;

    public Reflection(MillerIndex hkl, double dSpacing) {
        this.hkl = hkl;
        this.dSpacing = dSpacing;
    }

    public MillerIndex hkl() {
        return hkl;
    }

    public double getDSpacing() {
        return dSpacing;
    }
}
