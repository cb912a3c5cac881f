package org.solnolix.structure.diffraction;

import java.util.ArrayList;
import java.util.List;

import org.solnolix.core.base.AbstractBase;
import org.solnolix.core.base.IBase;

/**
 * The radiation of an instrument, Cu Kα1 and Kα2 by default, unpolarised.
 */
public class Radiation extends AbstractBase {

    private final List<RadiationComponent> components = new ArrayList<>();

    private final double polarization = 0.5;

    public Radiation(IBase owner) {
        setParentNode(owner);
        setLabel("Radiation");
        components.add(new RadiationComponent(1.540598, 1.0));
        components.add(new RadiationComponent(1.544426, 0.5));
    }

    /**
     * @return the live list of components; the first is the default
     */
    public List<RadiationComponent> getComponents() {
        return components;
    }

    public RadiationComponent getDefaultComponent() {
        return components.get(0);
    }

    public double getPolarization() {
        return polarization;
    }
}
