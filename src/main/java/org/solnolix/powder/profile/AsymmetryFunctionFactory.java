package org.solnolix.powder.profile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.solnolix.core.base.BaseFactory;

/**
 * Asymmetry function factory class
 * 
 */
public class AsymmetryFunctionFactory implements BaseFactory<AsymmetryFunction>
{

    /**
     * Instance of factory class
     */
    private static AsymmetryFunctionFactory factory = null;

    /**
     * Map of objects allowed by the factory
     */
    private static Map<String, Supplier<AsymmetryFunction>> elements = new LinkedHashMap<>();

    /**
     * Private constructor that sets the objects allowed.
     */
    private AsymmetryFunctionFactory()
    {
        // Only the None option is offered. The static map is filled here, so it stays empty until
        // the first getInstance call.
        elements.put(AsymmetryFunctionNone.ASYMMETRY_FUNCTION_NONE, AsymmetryFunctionNone::new);        
    }

    /**
     * Get the factory instance
     * 
     * @return the factory instance
     */
    public static AsymmetryFunctionFactory getInstance()
    {
        // Created on first request, which also registers the elements.
        if (factory == null)
        {
            factory = new AsymmetryFunctionFactory();
        }
        return factory;
    }

    @Override
    public Map<String, Supplier<AsymmetryFunction>> getElementMap()
    {
        return elements;
    }

    @Override
    public String getBaseClassID()
    {
        return AsymmetryFunction.ASYMMETRY_FUNCTION_TAG;
    }

    @Override
    public String getBaseClassName()
    {
        return AsymmetryFunction.ASYMMETRY;
    }

}
