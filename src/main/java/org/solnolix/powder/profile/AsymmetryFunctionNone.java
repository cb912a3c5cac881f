/*
 * Represents having no asymmetry correction. AsymmetryFunctionFactory registers it under the
 * "None" label, and it reports a zero width for every peak position.
 */
package org.solnolix.powder.profile;

/**
 * No asymmetry function
 * 
 */
public class AsymmetryFunctionNone extends AsymmetryFunction
{
    /**
     * None asymmetry function label
     */
    public static final String ASYMMETRY_FUNCTION_NONE = "None";


    /**
     * Default constructor
     */
    public AsymmetryFunctionNone()
    {
        super();
        setLabel(ASYMMETRY_FUNCTION_NONE);
    }
    
    @Override
    public String getType()
    {
        return ASYMMETRY_FUNCTION_NONE;
    }

    @Override
    public double[] getValues(double x_k, double[] x)
    {
        // Gives null instead of an array, for every peak position and grid.
        return null;
    }

    @Override
    public double getFWHM(double x_k)
    {
        return 0;
    }
}
