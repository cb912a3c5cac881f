/*
 * An x interval kept as two Double properties named "min" and "max", registered as child nodes so
 * they appear wherever the node tree is walked. The getters and setters use those same properties.
 * No order between the bounds is enforced, and the no-argument form gives the interval 0 to 0.
 */
package org.solnolix.powder.data;

import org.solnolix.core.base.AbstractBase;
import org.solnolix.core.base.Property;

/**
 * <h1>自定义的数据点处理区域</h1> 用于该数据区域内的精修处理
 *
 */
public class ExcludedRegion extends AbstractBase {

    public static final String EXCLUDED_REGION = "ExcludedRegion";
    public static final String X_MIN = "min";
    public static final String X_MAX = "max";

    private Property<Double> minValue = null;
    private Property<Double> maxValue = null;

    public ExcludedRegion(double min, double max) {
        super();
        setLabel("region");
        // Each property is assigned and added in one step, so the child order is min, then max.
        addNode(minValue = new Property<Double>(this, X_MIN, min));
        addNode(maxValue = new Property<Double>(this, X_MAX, max));
    }

    public ExcludedRegion() {
        this(0.0, 0.0);
    }

    public double getMin() {
        return minValue.getValue();
    }

    public void setMin(double min) {
        this.minValue.setValue(min);
    }

    public double getMax() {
        return maxValue.getValue();
    }

    public void setMax(double max) {
        this.maxValue.setValue(max);
    }
}
