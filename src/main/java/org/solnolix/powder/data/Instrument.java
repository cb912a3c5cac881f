/*
 * Base for a diffraction instrument that owns a Radiation created with the instrument as owner. It
 * leaves the conversion between x values and d-spacings, and the LP correction, to subclasses. The
 * one-argument getX and getD overloads take the wavelength of the radiation's default component
 * and pass it to the two-argument forms.
 */
package org.solnolix.powder.data;

import org.solnolix.core.base.AbstractBase;
import org.solnolix.structure.diffraction.Radiation;

/**
 * 抽象Instrument实例
 */
public abstract class Instrument extends AbstractBase {

    public static final String INSTRUMENT = "Instrument";

    private Radiation radiation;

    public Instrument() {
        super();

        radiation = new Radiation(this);

        setLabel(INSTRUMENT);
    }

    public String getBaseClassID() {
        return INSTRUMENT;
    }


    public Radiation getRadiation() {
        return radiation;
    }

    /**
     * 根据d值和波长，计算X
     */
    public abstract double getX(double dSpacing, double wavelength);

    public double getX(double d_spacing) {
        // The wavelength is read on every call, so a change to the default component takes effect
        // at once.
        double lambda = getRadiation().getDefaultComponent().getWaveLength();
        return getX(d_spacing, lambda);
    }

    public abstract double getD(double xValue, double wavelength);

    public double getD(double x_value) {
        double lambda = getRadiation().getDefaultComponent().getWaveLength();
        return getD(x_value, lambda);
    }

    public abstract double getLPCorrection(double theta);
}
