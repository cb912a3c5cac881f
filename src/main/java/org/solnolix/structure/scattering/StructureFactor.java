package org.solnolix.structure.scattering;

import org.solnolix.structure.structure.Reflection;

/**
 * The structure factor of one reflection.
 */
public class StructureFactor {

    private final Reflection reflection;

    public StructureFactor(Reflection reflection) {
        this.reflection = reflection;
    }

    public Reflection getReflection() {
        return reflection;
    }
}
