package org.solnolix.powder.profile;

import org.solnolix.structure.diffraction.PeakFunction;

/**
 * Abstract class (node) to represent profile functions
 */
public abstract class ProfileFunction extends PeakFunction
{
    /**
     * Tag for profile function
     */
    public static final String PROFILE_FUNCTION_TYPE = "ProfileFunction";

    /**
     * Common label for profile functions
     */
    public static final String PROFILE = "Profile";


}
