/*
 * Defines the common base for texture models, in which each subclass turns a cell and a reflection
 * into a texture value and all share one base class ID.
 */
package org.solnolix.powder.texture;

import org.solnolix.core.base.AbstractBase;
import org.solnolix.structure.structure.Cell;
import org.solnolix.structure.structure.Reflection;

public abstract class PreferredOrientationModel extends AbstractBase {

    public static final String TEXTURE_MODEL_TAG = "TextureModel";
    public static final String PREFERRED_ORIENTATION_TYPE = "PreferredOrientationModel";
    public static final String PREFERRED_ORIENTATION = "Preferred Orientation Model";

    /**
     * Each subclass shown here returns 1.0 when no correction applies, so callers can treat 1.0 as
     * the neutral value.
     */
    public abstract double getTextureValue(Cell cell, Reflection hkl);

    public String getBaseClassID() {
        return PREFERRED_ORIENTATION_TYPE;
    }
}
