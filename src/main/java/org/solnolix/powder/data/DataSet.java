/*
 * Container node that owns an ordered list of patterns and a link to an instrument, and keeps the
 * patterns' x limits in step with its own. Adding a pattern makes this set its parent and, when
 * the pattern's rangeFromParent flag is on, copies the current limits into it. setActiveDomain
 * later pushes new limits to the same flagged patterns. The full domain is the union of the
 * patterns' domains, and the active domain is that union intersected with the stored limits. The
 * active node is tracked by ID and falls back to the first enabled pattern when no enabled pattern
 * matches that ID.
 */
package org.solnolix.powder.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.solnolix.core.base.BaseLink;
import org.solnolix.core.base.BaseUtils;
import org.solnolix.core.base.IBase;
import org.solnolix.core.base.Property;
import org.solnolix.core.utils.DoublePair;

/**
 * Dataset存储着一组衍射数据的集合。
 *
 */
public class DataSet extends Data {

    public static final String DATASET = "Dataset";

    // 数据显示范围的默认设置
    private final static double x_min_default = 10.0;
    private final static double x_max_default = 140.0;

    /**
     * <em>数据集所支持的事件</em>
     * <li>{@link DataSet.Events#DATASET_CHANGED}<br/>
     * 当数据结构更迭时,触发相关事件.<br/>
     * 例如删除Pattern、删除PatternGroup或DataGroup，或添加前述载体
     * <li>{@link DataSet.Events#DATASET_UPDATED}<br/>
     * 当Dataset内单个衍射数据组{@link AbstractPattern}改变时触发的事件
     * <li>{@link DataSet.Events#SELECTION_CHANGED}<br/>
     * 当{@link AbstractPattern}的区域选择状态更迭时触发的事件
     */
    public static enum Events {
        DATASET_CHANGED, DATASET_UPDATED, SELECTION_CHANGED
    }

    /**
     * 数据的勾选状态更迭， 1. 对单个数据状态的勾选（默认情况），基于该状态，便于区分不同数据间的关系。 2. 编辑整个衍射数据谱图时，对多个/全部选定的情况
     */
    public static enum DatasetMode {
        SINGLE {
            @Override
            public String toString() {
                return "Single";
            }
        },
        ALL {
            @Override
            public String toString() {
                return "All";
            }
        }
    }

    /**
     * <em>Dataset关联的Instrument实例</em>
     */
    public BaseLink<Instrument> instrumentLink = new BaseLink<>(Instrument.class, Instrument.INSTRUMENT);

    /**
     * dataset data
     */
    private List<AbstractPattern> patternData = null;

    /**
     * Defaults to SINGLE; the deprecated getWorkingMode and setWorkingMode read and write this
     * same property.
     */
    private Property<DatasetMode> datasetMode = new Property<>(this, "mode", DatasetMode.SINGLE);

    /**
     * 带工作模式构造函数
     *
     * @param inst 仪器实例
     * @param mode 工作模式
     */
    public DataSet(Instrument inst, DataMode mode) {
        // The instrument goes through the link and Data stores the mode as text. patternData is
        // created only at the end, so no earlier step may touch the pattern list.
        super();
        setInstrument(inst);
        setDataMode(mode);
        setLabel(DATASET);
        patternData = new ArrayList<>();
    }

    public DataSet(Instrument inst) {
        this(inst, DataMode.EXPERIMENTAL);
    }

    public DataSet() {
        this(null);
    }

    public String getType() {
        return DATASET;
    }

    public Instrument getInstrument() {
        return instrumentLink.getLinked();
    }

    public void setInstrument(Instrument inst) {
        instrumentLink.setLink(inst);
    }

    /**
     * An empty set returns the default 10 to 140. Otherwise the smallest minimum and largest
     * maximum over all patterns, disabled ones included, are taken: [5, 90] and [20, 120] give [5,
     * 120].
     */
    public DoublePair getDomain() {
        // 默认值
        if (patternData.size() == 0) {
            return new DoublePair(x_min_default, x_max_default);
        }
        // 最小值
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (AbstractPattern pattern : patternData) {
            DoublePair domain = pattern.getDomain();
            if (domain.getMin() < min) {
                min = domain.getMin();
            }
            if (domain.getMax() > max) {
                max = domain.getMax();
            }
        }
        return new DoublePair(min, max);
    }

    /**
     * Apply on the PowderPattern and on the source node
     *
     * @param domain
     */
    public void setActiveDomain(DoublePair domain) {
        // Own limits are stored first; patterns with rangeFromParent off keep their own limits.
        setDataLimitsMin(domain.getMin());
        setDataLimitsMax(domain.getMax());
        // 更新所有子节点的Domain
        for (AbstractPattern pattern : patternData) {
            if (pattern.getRangeFromParent()) {// 全局设置有效，则同步
                pattern.setActiveDomain(domain);
            }
        }
    }

    /**
     * 获取Limits范围
     */
    public DoublePair getActiveDomain() {
        // Unlike the pattern version this does not write back: limits of -Double.MAX_VALUE and 100
        // over a domain of [5, 120] give (5, 100).
        final DoublePair fullDomain = getDomain();
        final double active_min = Math.max(fullDomain.getMin(), getDataLimitsMin());
        final double active_max = Math.min(fullDomain.getMax(), getDataLimitsMax());
        return new DoublePair(active_min, active_max);
    }

    public Property<DatasetMode> getWorkingModeProperty() {
        return datasetMode;
    }

    /**
     * Dataset Working Mode : SINGLE/ALL
     */
    @Deprecated
    public DatasetMode getWorkingMode() {
        return datasetMode.getValue();
    }

    @Deprecated
    public void setWorkingMode(DatasetMode mode) {
        datasetMode.setValue(mode);
    }

    /**
     * Return the properties, the instrument link and the DataGroup/Pattern nodes
     */
    @Override
    public List<? extends IBase> getNodes() {

        List<IBase> nodes = new ArrayList<>();
        // Order: data mode and limits, then the instrument link, then the patterns in list order.
        nodes.addAll(super.getNodes());

        ((List) nodes).add(instrumentLink);

        nodes.addAll(patternData);

        return nodes;
    }

    /**
     * dataset支持DataGroup/Pattern节点的添加/移除/拖拽操作
     */
    public boolean canAdd(IBase node) {
        // Only AbstractPattern nodes can be added or removed; addNode silently drops anything
        // else.
        return (node instanceof AbstractPattern);
    }

    public boolean canRemove(IBase node) {
        return (node instanceof AbstractPattern);
    }

    @Override
    public void addNode(IBase node) {
        if (!(node instanceof AbstractPattern)) {
            return;
        }
        addPattern((AbstractPattern) node);
    }

    // ------------------------------------------------------------------------
    // Patterns
    // ------------------------------------------------------------------------
    public void addPattern(AbstractPattern pattern) {
        if (pattern == null) {
            return;
        }
        // The parent is linked first. A following pattern then takes the stored limits, unclamped,
        // which may still be the initial unbounded ones.
        pattern.setParentNode(this);
        if (pattern.getRangeFromParent()) {// 数据同步
            pattern.setActiveDomain(new DoublePair(getDataLimitsMin(), getDataLimitsMax()));
        }
        // No duplicate check is made, so adding the same pattern twice lists it twice.
        patternData.add(pattern);
    }

    public void moveNode(IBase node, int newPos) {
        if (node instanceof AbstractPattern) {
            // BaseUtils reorders the pattern within patternData; other node types are ignored.
            BaseUtils.moveNode(patternData, (AbstractPattern) node, newPos);
        }
    }

    public void removeNode(IBase node) {
        if (node instanceof AbstractPattern) {
            removePattern((AbstractPattern) node);
        }
    }

    public void removePattern(Data pattern) {
        if (pattern == null) {
            return;
        }
        // The parent link is cleared before removal, and List.remove drops only the first
        // occurrence.
        pattern.setParentNode(null);
        patternData.remove(pattern);
    }

    public Iterable<AbstractPattern> dataList() {
        // A read-only view of the live list, so later additions show through it.
        return Collections.unmodifiableCollection(patternData);
    }

    /**
     * return available Pattern(s) list
     * <p>
     * For a {@link PatternGroup}, all Children Patterns are included.
     */
    public Iterable<Pattern> patternList() {
        // Flattens one level: plain patterns are added as they are, groups contribute their own
        // pattern lists, and any other AbstractPattern subtype is skipped.
        List<Pattern> patternList = new ArrayList<>();
        for (AbstractPattern pData : patternData) {
            if (pData instanceof Pattern) {
                patternList.add((Pattern) pData);
            } else if (pData instanceof PatternGroup) {
                PatternGroup group = (PatternGroup) pData;
                patternList.addAll(group.patternList());
            }
        }
        return patternList;
    }

    /**
     * 获取总的数据个数
     */
    public int getPatternNumber() {
        return patternData.size();
    }

    public AbstractPattern getPattern(int position) {
        // Throws IndexOutOfBoundsException outside 0 to getPatternNumber() - 1.
        return patternData.get(position);
    }

    /**
     * 获取当前选定的Pattern
     */
    @Deprecated
    public Pattern getActivePattern() {
        var active = getActiveNode();
        if (active instanceof Pattern) {
            return (Pattern) active;
        }
        // For a group, the group's own active node is returned.
        if (active instanceof PatternGroup) {
            PatternGroup patternGroup = (PatternGroup) active;
            return patternGroup.getActiveNode();
        }
        return null;
    }

    @Override
    public AbstractPattern getActiveNode() {
        // The first pass looks for an enabled pattern whose UID equals the stored active ID. A
        // disabled pattern never matches, even if its ID is the stored one.
        for (AbstractPattern pData : patternData) {
            if (!pData.isEnabled()) {
                continue;
            }
            if (pData.getUID().equals(getActiveNodeID())) {
                return pData;
            }
        }
        // 处于无效（未找到）状态设置为某一个值
        for (AbstractPattern pData : patternData) {
            if (!pData.isEnabled()) {
                continue;
            }
            // The fallback is stored as the new active node, so this getter can change state. With
            // no enabled pattern it returns null and leaves the stored ID as it was.
            setActiveNode(pData);
            return pData;
        }
        return null;
    }

    @Deprecated
    public void setActiveData(Pattern active) {
        setActiveNode(active);
    }

    public void setActiveData(int active) {
        // Out-of-range indexes are ignored, leaving the active node unchanged.
        if ((active < 0) || (active >= patternData.size())) {
            return;
        }
        setActiveNode(patternData.get(active));
    }

    /**
     * 清理相关数据
     */
    public void clear() {
        // Unlike removePattern, this does not reset each pattern's parent before dropping it. The
        // active node is then cleared.
        patternData.clear();
        setActiveNode(null);
    }
}
