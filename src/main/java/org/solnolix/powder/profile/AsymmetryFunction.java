package org.solnolix.powder.profile;

import org.solnolix.structure.diffraction.PeakFunction;

/**
 * Abstract class (node) to represent asymmetry functions
 */
public abstract class AsymmetryFunction extends PeakFunction
{
    /**
     * Tag for asymmetry function
     */
    public static final String ASYMMETRY_FUNCTION_TAG = "AsymmetryFunction";

    /**
     * Common label for asymmetry functions
     */
    public static final String ASYMMETRY = "Asymmetry";
}
