package org.solnolix.powder.profile;

import org.solnolix.core.optimization.Parameter;

/**
 * Asymmetry function following Rietveld
 */
@Deprecated
public class AsymmetryFunctionRietveld extends AsymmetryFunction
{

    /**
     * Rietveld Label
     */
    public static final String ASYMMETRY_FUNCTION_RIETVELD = "Asymmetry (Rietveld)";

    Parameter A = null;
    
    
    /**
     * Default constructor
     */
    public AsymmetryFunctionRietveld()
    {
        super();
        
        setLabel(ASYMMETRY_FUNCTION_RIETVELD);

        // Registered as a child node with initial value 0.0.
        addNode(A = new Parameter(this, "Asymmetry", 0.0));

    }
    
    @Override
    public String getType()
    {
        return ASYMMETRY_FUNCTION_RIETVELD;
    }

    @Override
    public double[] getValues(double x_k, double[] x)
    {
        // FIXME: use A parameter to calculate the asymmetry function
        return null;
    }

    @Override
    public double getFWHM(double x_k)
    {
        // FIXME: use A parameter to calculate the asymmetry function
        return 0;
    }
}
