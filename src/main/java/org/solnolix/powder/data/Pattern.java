/*
 * Holds the points of one scan in insertion order, not sorted by x, and decides which take part in
 * work: getEnabledPointList keeps points that are enabled, lie within the inherited data limits
 * and fall in no excluded region. Points are tied to the pattern by addPoint, excluded regions
 * live in a BaseList parented to the pattern, and the minimum, maximum and domain queries run over
 * every point whatever its state.
 */
package org.solnolix.powder.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.solnolix.core.base.BaseList;
import org.solnolix.core.utils.DoublePair;

/**
 * A diffraction pattern: points in the order added, with data limits and excluded regions.
 */
public class Pattern extends AbstractPattern {

    private final List<DataPoint> points = new ArrayList<>();

    /**
     * The list has no factory, so regions are added as objects through addItem(T); it is built by
     * a field initialiser before the constructor body sets the label.
     */
    private final BaseList<ExcludedRegion> excludedRegionsList = new BaseList<>(this, null);

    public Pattern() {
        setLabel(PATTERN_TAG);
    }

    /**
     * @param sigma uncertainties of y, or null
     * @param metadata entries kept in their order
     */
    public Pattern(double[] x, double[] y, double[] sigma, IntensityUnit unit, Map<String, String> metadata) {
        this();
        for (int n = 0; n < x.length; n++) {
            // Without sigma, the two-argument constructor gives each point sigma 0; y and sigma
            // need at least x.length entries.
            addPoint(sigma == null ? new DataPoint(x[n], y[n]) : new DataPoint(x[n], y[n], sigma[n], 0.0));
        }
        this.unit = unit;
        this.metadata.putAll(metadata);
    }

    /**
     * Appends the point and makes this pattern its parent.
     *
     * @return the point
     */
    public DataPoint addPoint(DataPoint point) {
        point.setParentNode(this);
        points.add(point);
        return point;
    }

    @Override
    public List<DataPoint> getOriginalPointList() {
        return points;
    }

    /**
     * @return the enabled points inside the data limits and outside every excluded region
     */
    @Override
    public List<DataPoint> getEnabledPointList() {
        List<DataPoint> enabled = new ArrayList<>();
        for (DataPoint point : points) {
            double x = point.getXValue();
            // Bounds are inclusive: with limits 10 to 80 and a region 30 to 32, points at 10 and
            // 80 stay and the one at 30 is dropped.
            if (point.isEnabled() && x >= getDataLimitsMin() && x <= getDataLimitsMax() && !excluded(x)) {
                enabled.add(point);
            }
        }
        return enabled;
    }

    /**
     * A point is excluded when any region contains it, bounds included; regions may overlap.
     */
    private boolean excluded(double x) {
        for (ExcludedRegion region : excludedRegionsList.getNodes()) {
            if (x >= region.getMin() && x <= region.getMax()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BaseList<ExcludedRegion> getExcludedRegionsList() {
        return excludedRegionsList;
    }

    /**
     * @return the least and greatest x of the points; inverted (+∞, −∞) when there are none
     */
    @Override
    public DoublePair getDomain() {
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (DataPoint point : points) {
            min = Math.min(min, point.getXValue());
            max = Math.max(max, point.getXValue());
        }
        return new DoublePair(min, max);
    }

    @Override
    public void setActiveDomain(DoublePair domain) {
        // Only the data limits change; the points are left as they are.
        setDataLimitsMin(domain.getMin());
        setDataLimitsMax(domain.getMax());
    }

    @Override
    public void resetCalcData() {
        for (DataPoint point : points) {
            point.setYCalc(0.0);
        }
    }

    /**
     * @return the least y of the points, 0 when there are none
     */
    public double getYExpMin() {
        // Measured y over all points, disabled and excluded ones included.
        return points.stream().mapToDouble(DataPoint::getYValue).min().orElse(0.0);
    }

    /**
     * @return the greatest y of the points, 0 when there are none
     */
    public double getYExpMax() {
        return points.stream().mapToDouble(DataPoint::getYValue).max().orElse(0.0);
    }

    /**
     * @return the point at {@link #getClosestIndex(DataPoint)}, or null when there are no points
     */
    public DataPoint getClosestPoint(DataPoint point) {
        int index = getClosestIndex(point);
        return index < 0 ? null : points.get(index);
    }

    /**
     * @return the indices of the optional values set on the points, ascending
     */
    public Set<Integer> getOptValueIndices() {
        // The TreeSet merges the indices of all points so each appears once.
        Set<Integer> indices = new TreeSet<>();
        for (DataPoint point : points) {
            indices.addAll(point.getOptValueIndices());
        }
        return indices;
    }

    /**
     * @return a pattern with the same label, limits and metadata whose points are copies
     */
    public Pattern copy() throws InstantiationException {
        // Excluded regions are not carried over, and addPoint makes the copy the parent of each
        // copied point.
        Pattern copy = new Pattern();
        copy.setLabel(getLabel());
        copy.unit = unit;
        copy.metadata.putAll(metadata);
        copy.setDataLimitsMin(getDataLimitsMin());
        copy.setDataLimitsMax(getDataLimitsMax());
        for (DataPoint point : points) {
            copy.addPoint(point.copy());
        }
        return copy;
    }
}
