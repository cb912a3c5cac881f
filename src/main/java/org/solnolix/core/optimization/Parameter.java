/*
 * Stores a Double value with an optional display group, format and parent label level, plus a
 * one-way flag that makes getNormalizedValue report the magnitude.
 */
package org.solnolix.core.optimization;

import java.text.DecimalFormat;

import org.solnolix.core.base.IBase;
import org.solnolix.core.base.Property;

/**
 * A real-valued property that an optimisation may refine.
 */
public class Parameter extends Property<Double> {

    private final String group;

    private DecimalFormat valueFormat = null;

    private int parentLabelLevel = 0;

    private boolean positive = false;

    public Parameter(IBase owner, String name, double value) {
        this(owner, name, null, value);
    }

    /**
     * @param group the label of the group the parameter is shown in
     */
    public Parameter(IBase owner, String name, String group, double value) {
        super(owner, name, value);
        this.group = group;
    }

    /**
     * Returns this so settings can be chained onto the constructor call.
     */
    public Parameter withValueFormat(DecimalFormat format) {
        valueFormat = format;
        return this;
    }

    public Parameter withParentLabelLevel(int level) {
        parentLabelLevel = level;
        return this;
    }

    /**
     * Switches the parameter to positive normalisation.
     */
    public void normalizePositive() {
        positive = true;
    }

    /**
     * @return the absolute value after {@link #normalizePositive()}, else the value
     */
    public double getNormalizedValue() {
        // The stored value is not changed: −2.5 still reads −2.5 from getValue and 2.5 here; a
        // null value fails on unboxing.
        return positive ? Math.abs(getValue()) : getValue();
    }
}
