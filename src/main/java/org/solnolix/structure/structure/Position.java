package org.solnolix.structure.structure;

import org.solnolix.core.base.AbstractBase;
import org.solnolix.core.base.IBase;

/**
 * A labelled position x, y, z owned by a node.
 */
public class Position extends AbstractBase {

    private final double x, y, z;

    public Position(IBase owner, String label, double x, double y, double z) {
        setParentNode(owner);
        setLabel(label);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getZ() {
        return z;
    }
}
