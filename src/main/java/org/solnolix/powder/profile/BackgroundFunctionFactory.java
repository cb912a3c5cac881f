/*
 * Holds one shared registry that maps each background label to a constructor reference, so callers
 * can list the background models and build one by name. The static block fills the map when the
 * class loads, before any instance exists. Its insertion order fixes the listing as polynomial,
 * Chebyshev, exponential decay. getInstance creates the single instance on first use, and that
 * instance only exposes this map together with the base tag and label.
 */
package org.solnolix.powder.profile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.solnolix.core.base.BaseFactory;

/**
 * Factory that creates background functions
 * 
 * 
 */
public class BackgroundFunctionFactory implements BaseFactory<BackgroundFunction>
{

    /**
     * Map of objects allowed by the factory
     */
    private static Map<String, Supplier<BackgroundFunction>> elements = new LinkedHashMap<>();

    /**
     * Instance of factory class
     */
    private static BackgroundFunctionFactory factory = null;

    static
    {
        elements.put(BackgroundFunctionPolynomial.BACKGROUND_POLYNOMIAL, BackgroundFunctionPolynomial::new);        
        elements.put(BackgroundFunctionChebyshev.BACKGROUND_CHEBYSHEV, BackgroundFunctionChebyshev::new);        
        elements.put(BackgroundFunctionExponentialDecay.BACKGROUND_EXPONENTIAL_DECAY, BackgroundFunctionExponentialDecay::new);
    }

    /**
     * Private constructor
     */
    private BackgroundFunctionFactory()
    {

    }

    /**
     * Get the factory instance
     * 
     * @return the factory instance
     */
    public static BackgroundFunctionFactory getInstance()
    {
        if (factory == null)
        {
            factory = new BackgroundFunctionFactory();
        }
        return factory;
    }

    @Override
    public Map<String, Supplier<BackgroundFunction>> getElementMap()
    {
        // Returns the static map itself, so every caller and every instance sees the same entries.
        return elements;
    }

    @Override
    public String getBaseClassID()
    {
        return BackgroundFunction.BACKGROUND_FUNCTION_TAG;
    }

    @Override
    public String getBaseClassName()
    {
        return BackgroundFunction.BACKGROUND;
    }

}
