/*
 * Holds one measured point: the x as read and its calibrated copy, the measured, modified and
 * calculated y, a background, an uncertainty, an enabled flag and indexed extra values. A point is
 * tied to the Pattern whose addPoint sets its parent, and setYCalc, getOptValueIndices and copy
 * are package-private for Pattern's use.
 */
package org.solnolix.powder.data;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * One point of a pattern. Points are ordered by x.
 */
public class DataPoint implements Comparable<DataPoint> {

    /** x as read; calibration maps it to x */
    private final double xRaw;
    /**
     * Calibrated x; starts equal to xRaw and is the x that compareTo and the pattern's limits use.
     */
    private double xValue;
    private double yValue;
    /**
     * Starts equal to yValue, so readers see the measured y until it is set.
     */
    private double yMod;
    private double yCalc;
    private double background = 0.0;
    private double sigma;
    private boolean enabled = true;
    /** optional values by index, such as the contribution of each phase */
    private final Map<Integer, Double> optValues = new TreeMap<>();
    private Pattern parent = null;

    public DataPoint(double x, double y) {
        this(x, y, 0.0, 0.0);
    }

    /**
     * @param sigma the uncertainty of y
     * @param yCalc the calculated y
     */
    public DataPoint(double x, double y, double sigma, double yCalc) {
        this.xRaw = x;
        this.xValue = x;
        this.yValue = y;
        this.yMod = y;
        this.sigma = sigma;
        this.yCalc = yCalc;
    }

    @Override
    public int compareTo(DataPoint other) {
        // Sorting after calibration follows the new x values; equal x compares as 0.
        return Double.compare(xValue, other.xValue);
    }

    public double getXRaw() {
        return xRaw;
    }

    public double getXValue() {
        return xValue;
    }

    public void setXValue(double x) {
        xValue = x;
    }

    public double getYValue() {
        return yValue;
    }

    public void setYValue(double y) {
        yValue = y;
    }

    public double getYMod() {
        return yMod;
    }

    public void setYMod(double y) {
        yMod = y;
    }

    public double getYCalc() {
        return yCalc;
    }

    void setYCalc(double y) {
        yCalc = y;
    }

    public double getBackground() {
        return background;
    }

    public void setBackground(double value) {
        background = value;
    }

    public double getSigma() {
        return sigma;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return the optional value at the index, 0 when unset
     */
    public double getOptValue(int index) {
        // Also 0 for an index explicitly set to 0, so the two cases cannot be told apart here.
        return optValues.getOrDefault(index, 0.0);
    }

    public void setOptValue(int index, double value) {
        optValues.put(index, value);
    }

    Set<Integer> getOptValueIndices() {
        // A live view of the keys, ascending, that changes as values are set.
        return optValues.keySet();
    }

    /**
     * @return the pattern the point was added to
     */
    public Pattern getParentNode() {
        return parent;
    }

    void setParentNode(Pattern pattern) {
        parent = pattern;
    }

    /**
     * A copy with the same values and no parent.
     */
    DataPoint copy() {
        // The constructor copies xRaw into xValue, so the calibrated x, yMod and the rest are
        // overwritten after it.
        DataPoint copy = new DataPoint(xRaw, yValue, sigma, yCalc);
        copy.xValue = xValue;
        copy.yMod = yMod;
        copy.background = background;
        copy.enabled = enabled;
        copy.optValues.putAll(optValues);
        return copy;
    }
}
