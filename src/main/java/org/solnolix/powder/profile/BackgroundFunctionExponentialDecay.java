/*
 * Computes a background made of a linear part plus a scaled exponential decay, evaluated at the
 * raw abscissa without using the inherited domain. The constructor registers the five coefficients
 * as child parameters, so they can be refined together.
 */
package org.solnolix.powder.profile;

import org.solnolix.core.optimization.Parameter;

/**
 * Exponential decay background function
 */
public class BackgroundFunctionExponentialDecay extends BackgroundFunction
{

    /**
     * Exponential decay background label
     */
    public static final String BACKGROUND_EXPONENTIAL_DECAY = "Exponential Decay";

    private Parameter a0 = null;
    private Parameter a1 = null;
    private Parameter a2 = null;
    private Parameter K = null;
    private Parameter b = null;

    /**
     * Default constructor
     */
    public BackgroundFunctionExponentialDecay()
    {
        super();

        setLabel(BACKGROUND_EXPONENTIAL_DECAY);

        addNode(a0 = new Parameter(this, "a0", BACKGROUND, 0.0));
        addNode(a1 = new Parameter(this, "a1", BACKGROUND, 0.0));
        addNode(a2 = new Parameter(this, "a2", BACKGROUND, 0.0));
        addNode(K = new Parameter(this, "K", BACKGROUND, 0.0));
        addNode(b = new Parameter(this, "b", BACKGROUND, 0.0));
    }

    @Override
    public String getType()
    {
        return BACKGROUND_EXPONENTIAL_DECAY;
    }

    /**
     * With every parameter left at its default of zero the result is 0 for any x. With only a2 = 1
     * and K = 0.5, at x = 2 the result is exp(-1) ≈ 0.368.
     */
    @Override
    public double value(double x)
    {
        // y=a_0+a_1x+a_2*exp(-Kx+b)
        return (a0.getValue() + (a1.getValue() * x) + (a2.getValue() * Math.exp(-K.getValue() * x + b.getValue())));
    }
}
