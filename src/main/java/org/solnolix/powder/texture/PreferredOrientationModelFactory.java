/*
 * Keeps a registry of texture model suppliers keyed by display name, holding the March-Dollase and
 * harmonic correction models. It hands the registry out through one lazily created shared
 * instance. Callers look up a name in the map and call its supplier to get a fresh model.
 */
package org.solnolix.powder.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.solnolix.core.base.BaseFactory;

public class PreferredOrientationModelFactory implements BaseFactory<PreferredOrientationModel> {

    /**
     * The map is static, so every instance shares it. Each constructor call puts the same two keys
     * again, which replaces the suppliers but keeps their first insertion order.
     */
    private static Map<String, Supplier<PreferredOrientationModel>> elements = new LinkedHashMap<>();
    private static PreferredOrientationModelFactory factory = null;

    public PreferredOrientationModelFactory() {
        elements.put(PreferredOrientationModelMarchDollase.MARCH_DOLLASE, PreferredOrientationModelMarchDollase::new);
        elements.put(PreferredOrientationModelHarmonicCorrection.HARMONIC_CORRECTION, PreferredOrientationModelHarmonicCorrection::new);
    }

    /**
     * This creates the instance, and so fills the map, on the first call, then returns that same
     * object afterwards.
     */
    public static PreferredOrientationModelFactory getInstance() {
        if(factory == null) {
            factory = new PreferredOrientationModelFactory();
        }
        return factory;
    }

    public Map<String, Supplier<PreferredOrientationModel>> getElementMap() {
        return elements;
    }

    public String getBaseClassID() {
        return PreferredOrientationModel.PREFERRED_ORIENTATION_TYPE;
    }

    public String getBaseClassName() {
        return PreferredOrientationModel.PREFERRED_ORIENTATION;
    }
}
