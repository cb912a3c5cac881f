/*
 * Abstract tree node that subclasses complete with value(x), the function's result at x.
 */
package org.solnolix.core.optimization;

import org.solnolix.core.base.AbstractBase;

/**
 * A real function of one variable whose parameters may be refined.
 */
public abstract class OptimizableRealFunction extends AbstractBase {

    public abstract double value(double x);
}
