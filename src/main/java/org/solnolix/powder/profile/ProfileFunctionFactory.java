package org.solnolix.powder.profile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.solnolix.core.base.BaseFactory;

/**
 * Profile function factory class
 */
public class ProfileFunctionFactory implements BaseFactory<ProfileFunction>
{

    /**
     * Map of objects allowed by the factory
     */
    private static Map<String, Supplier<ProfileFunction>> elements = new LinkedHashMap<>();

    /**
     * Instance of factory class
     */
    private static ProfileFunctionFactory factory = null;

    /**
     * Sets the objects allowed.
     */
    static
    {
        // LinkedHashMap keeps insertion order, so Pseudo-Voigt is listed first.
        elements.put(ProfileFunctionPseudoVoigt.PSEUDO_VOIGT_FUNCTION, ProfileFunctionPseudoVoigt::new);   
        elements.put(ProfileFunctionTCH.TCH_FUNCTION, ProfileFunctionTCH::new);         
        elements.put(ProfileFunctionVoigtApprox.VOIGT_APPROX_FUNCTION, ProfileFunctionVoigtApprox::new);
    }

    /**
     * Private constructor
     */
    private ProfileFunctionFactory()
    {
        
    }
    
    /**
     * Get the factory instance
     * 
     * @return the factory instance
     */
    public static ProfileFunctionFactory getInstance()
    {
        // Created on first call; the static block has already filled the map.
        if (factory == null)
        {
            factory = new ProfileFunctionFactory();
        }
        return factory;
    }

    @Override
    public Map<String, Supplier<ProfileFunction>> getElementMap()
    {
        // Returns the shared static map itself, not a copy.
        return elements;
    }

    @Override
    public String getBaseClassID()
    {
        return ProfileFunction.PROFILE_FUNCTION_TYPE;
    }

    @Override
    public String getBaseClassName()
    {
        return ProfileFunction.PROFILE;
    }

}
