/*
 * Base type for a single diffraction pattern node in the data tree. It adds calibration settings,
 * metadata, structure factor lists and a free-peaks model to the limits and data mode it inherits
 * from Data. Subclasses supply the point lists and the active-domain setter, and this class
 * derives the average step, index lookups and a clamped active domain from them. The instrument is
 * looked up through the parent chain when none is set here. The rangeFromParent flag tells a
 * parent DataSet whether to push its limits down.
 */
package org.solnolix.powder.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.solnolix.core.base.BaseList;
import org.solnolix.core.base.IBase;
import org.solnolix.core.base.Property;
import org.solnolix.core.utils.DoublePair;
import org.solnolix.core.utils.IntPair;
import org.solnolix.structure.diffraction.PeaksListModelFreePeaks;
import org.solnolix.structure.scattering.StructureFactorList;

public abstract class AbstractPattern extends Data {

    public enum IntensityUnit {
        UNKNOWN, // Initial state when no unit information is available
        COUNTS, // Raw intensity counts (no time normalization)
        CPS // Counts per second (time normalized)
    }
    /**
     * Insertion-ordered metadata. getMetadata hands out this live map, while setMetadata replaces
     * it with a copy of the argument.
     */
    protected Map<String, String> metadata = new LinkedHashMap<>();

    // Intensity scale measurement unit
    protected IntensityUnit unit = IntensityUnit.COUNTS;

    // 2θ _pd_meas_angle_offset
    private Property<Boolean> calibrated = new Property<>(this, "calibrated", true);
    private Property<Double> twoThetaOffset = new Property<>(this, "twoTheta", 0.0);

    protected AbstractPattern() {
    }

    public static final String PATTERN_TAG = "Pattern";

    // data ranges
    public static final double RANGE_X_MIN = 0;
    public static final double RANGE_X_MAX = 180;
    public static final double RANGE_Y_MIN = 0;
    public static final double RANGE_Y_MAX = 1000;

    public String getType() {
        return PATTERN_TAG;
    }

    private Data parentData = null;

    /**
     * 该实例所关联的Instrument（设备）实例
     * <p>当instrument != NULL时，优先于父节点的Instrument
     */
    private Instrument instrument = null;

    public Data getParentNode() {
        return parentData;
    }

    public void setParentNode(IBase parent) {
        // A DataSet or a PatternGroup is accepted as parent, and null clears it. Any other
        // argument leaves the current parent unchanged.
        if (parent == null || parent instanceof Data) {
            parentData = (Data) parent;
        }
    }

    /**
     * Child nodes come in a fixed order: the inherited data mode and limits, the calibration flag,
     * the 2θ offset, the rangeFromParent flag and last the free peaks model. Each call also resets
     * the model's visibility, so it is shown only while it holds at least one peak.
     */
    public List<? extends IBase> getNodes() {
        List<IBase> nodes = new ArrayList<>();
        nodes.addAll(super.getNodes());
        nodes.add(calibrated);
        nodes.add(twoThetaOffset);

        nodes.add(rangeFromParent);

        // 显示 Free Peaks
        freePeaksListModel.setVisible(freePeaksListModel.getPeaksList().size() > 0);
        ((List) nodes).add(this.freePeaksListModel);

        return nodes;
    }

    /**
     * 获取实例绑定的Instrument实例
     */
    public Instrument getInstrument() {
        // An instrument set on this pattern wins. Otherwise the lookup moves up to the parent,
        // which may delegate further, and null results when neither exists.
        if (instrument != null) {
            return instrument;
        }
        if (getParentNode() != null) {
            return getParentNode().getInstrument();
        }
        return null;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> data) {
        // Copying keeps later changes to the caller's map out of this pattern and keeps the
        // argument's iteration order.
        metadata = new LinkedHashMap<>(data);
    }

    public boolean isCalibrated() {
        return calibrated.getValue();
    }

    public void setCalibrated(boolean calib) {
        calibrated.setValue(calib);
    }

    public double getTwoTheta() {
        return twoThetaOffset.getValue();
    }

    public void setTwoTheta(double tt) {
        twoThetaOffset.setValue(tt);
    }

    /**
     * getStructureFactorsList returns this list itself, so callers see and can change the live
     * list.
     */
    private List<StructureFactorList> structureFactorLists = new ArrayList<>();

    public void addStructureFactorList(StructureFactorList list) {
        structureFactorLists.add(list);
    }

    /**
     * 返回结构因子集合
     *
     * @return 结构因子集合
     */
    public List<StructureFactorList> getStructureFactorsList() {
        return structureFactorLists;
    }
    /**
     * Created with this pattern as owner; getNodes decides on each call whether it is visible.
     */
    private PeaksListModelFreePeaks freePeaksListModel = new PeaksListModelFreePeaks(this);

    public PeaksListModelFreePeaks getFreePeaksListModel() {
        return freePeaksListModel;
    }

    public abstract List<DataPoint> getEnabledPointList();

    public abstract List<DataPoint> getOriginalPointList();

    public abstract void resetCalcData();

    /**
     * @return 限制在domain范围内的Limits范围
     */
    public DoublePair getActiveDomain() {
        // Unlike a plain getter, this writes back: stored limits outside the domain are clamped to
        // it before being returned. For domain [5, 90] and the initial limits of
        // ±Double.MAX_VALUE, both limits are overwritten and (5, 90) is returned. Limits of [20,
        // 60] come back unchanged.
        DoublePair domain = getDomain();

        // 确保不超过边界
        if (getDataLimitsMin() < domain.getMin()) {
            setDataLimitsMin(domain.getMin());
        }
        if (getDataLimitsMax() > domain.getMax()) {
            setDataLimitsMax(domain.getMax());
        }
        // 不超过边界情况下，返回值
        return new DoublePair(getDataLimitsMin(), getDataLimitsMax());
    }

    /**
     * @param domain
     */
    public abstract void setActiveDomain(DoublePair domain);

    /**
     * 获取平均步长
     *
     * @return 平均步长，无数据点时为0
     */
    public double getAverageStepSize() {
        List<DataPoint> enabledPoints = getEnabledPointList();
        int npoints = enabledPoints.size();
        if (npoints < 2) {
            return 0.0;
        }
        // Only the first and last enabled points are used, so uneven spacing is averaged: five
        // points from 10 to 12 give 2 / 4 = 0.5.
        final double min_x = enabledPoints.get(0).getXValue();
        final double max_x = enabledPoints.get(enabledPoints.size() - 1).getXValue();
        // abs makes descending x order give the same result.
        return Math.abs(max_x - min_x) / (npoints - 1);
    }

    /**
     * 给定两个数值x1、x2，获取对应的所在数据点的正排位置，小的在前，大的在后
     *
     * @param x1
     * @param x2
     * @return
     */
    public IntPair getRangeIndex(double x1, double x2) {

        // 获取X轴的范围
        final double x_min = getDomain().getMin();
        final double x_max = getDomain().getMax();

        // 范围完全在X轴范围之外时返回无效索引
        if (x1 >= x_max) {
            return new IntPair(0, -1);
        }
        if (x2 <= x_min) {
            return new IntPair(-1, 0);
        }

        // 限制在X轴范围之内
        final double x_k_min = (x1 > x_min) ? x1 : x_min;
        final double x_k_max = (x2 < x_max) ? x2 : x_max;

        // The probe points carry a zero y and are looked up in the original point list, not the
        // enabled one.
        int x_index_min = getClosestIndex(new DataPoint(x_k_min, 0.0));
        int x_index_max = getClosestIndex(new DataPoint(x_k_max, 0.0));
        return new IntPair(x_index_min, x_index_max);
    }

    /**
     * @param point
     * @return 返回最接近数据点的位置索引
     */
    public int getClosestIndex(DataPoint point) {
        List<DataPoint> points = getOriginalPointList();
        // binarySearch needs the original point list sorted in DataPoint's natural order. Example
        // with x values 1, 2, 3 and a probe at 2.4: the insertion point is 2, and 2.4 − 2 = 0.4 is
        // less than 3 − 2.4 = 0.6, so index 1 is returned.
        int position = Collections.binarySearch(points, point);
        // On a miss, binarySearch returns -(insertion point) - 1; the nearer of the two neighbours
        // of the insertion point is taken, the larger one on a tie.
        if (position < 0) {
            position = -position - 1;
            if (position > 0 && (position == points.size()
                    || point.getXValue() - points.get(position - 1).getXValue()
                    < points.get(position).getXValue() - point.getXValue())) {
                position--;
            }
        }
        // Caps a past-the-end position to the last index; with an empty list this gives -1.
        position = (position < points.size()) ? position : points.size() - 1;
        return position;
    }

    /**
     * @return 得到扣除区域数据的列表
     */
    public abstract BaseList<ExcludedRegion> getExcludedRegionsList();

    /**
     * Limits范围是否由父节点设置
     */
    private Property<Boolean> rangeFromParent = new Property<>(this, "RangeFromParent", true);

    public boolean getRangeFromParent() {
        return rangeFromParent.getValue();
    }

    public void setRangeFromParent(boolean fromParent) {
        rangeFromParent.setValue(fromParent);
    }

}
