/*
 * Supplies a texture model that returns 1.0 for every cell and reflection, the same neutral value
 * the other models fall back to.
 */
package org.solnolix.powder.texture;

import org.solnolix.structure.structure.Cell;
import org.solnolix.structure.structure.Reflection;

public class PreferredOrientationModelNull extends PreferredOrientationModel {

    public String getType() {
        return "None";
    }

    @Override
    public double getTextureValue(Cell cell, Reflection hkl) {
        return 1.0;
    }
}
