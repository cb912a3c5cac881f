package org.solnolix.powder.profile;

import org.solnolix.core.optimization.OptimizableRealFunction;
import org.solnolix.core.utils.DoublePair;

/**
 * Abstract class to handle different type of background functions
 * 
 * 
 */
public abstract class BackgroundFunction extends OptimizableRealFunction
{

    /**
     * the tag for background functions
     */
    public static final String BACKGROUND_FUNCTION_TAG = "Background_Function";

    /**
     * the tag for exporting purposes
     */
    public static final String BACKGROUND = "Background";

    /**
     * abscissas domain
     */
    private DoublePair domain;

    /**
     * Default constructor
     * 
     */
    public BackgroundFunction()
    {
        super();
        // Default domain is [0, 1]. Domain-dependent subclasses such as Chebyshev map it onto [-1,
        // 1], so it should be set to the data range first.
        domain = new DoublePair(0.0, 1.0);
    }

    @Override
    public String getBaseClassID()
    {
        return BACKGROUND_FUNCTION_TAG;
    }

    /**
     * Sets the Domain for background function
     * 
     * @param d
     *            the domain
     */
    public void setDomain(DoublePair d)
    {
        // Stored as given, without checks. A domain with equal min and max makes the Chebyshev
        // mapping divide by zero.
        domain = d;
    }

    /**
     * get current domain definition
     * 
     * @return the current domain
     */
    public DoublePair getDomain()
    {
        return domain;
    }
}
