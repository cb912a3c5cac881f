/*
 * Common base for nodes of the powder data tree. It holds a data mode kept as a string property,
 * the measurement kind, and a pair of x limits that start unbounded at ±Double.MAX_VALUE.
 * Subclasses supply the full domain and the instrument, and resetActiveDomain copies that domain
 * into the limits. The nested enums describe geometry, data mode and measurement, and Measurement
 * can also parse text labels.
 */
package org.solnolix.powder.data;

import java.util.ArrayList;
import java.util.List;

import org.solnolix.core.base.AbstractBase;
import org.solnolix.core.base.IBase;
import org.solnolix.core.base.Property;
import org.solnolix.core.utils.DoublePair;
import org.solnolix.core.utils.EnumUtils;

/**
 * 抽象数据基类。
 *
 */
public abstract class Data extends AbstractBase {

    public static final String DATA = "Data";

    /**
     * 仪器测量模式
     */
    public enum MeasurementGeometry {
        THETA_TWOTHETA {
            @Override
            public String toString() {
                return "theta-2theta";
            }

        },
        TWOTHETA {
            @Override
            public String toString() {
                return "2theta";
            }
        },;

    }

    /**
     * Types of acquisition data 实验、模拟或正在拟合。
     */
    public enum DataMode {

        /**
         * <h1>实验</h1> 实验衍射曲线
         */
        EXPERIMENTAL,

        /**
         * <h1>模拟</h1> 模拟曲线
         */
        SIMULATED,

        /**
         * <h1>拟合</h1> 正在拟合
         */
        FITTING;
    };

    /**
     * 衍射测量模式
     */
    public static enum Measurement {
        TWO_THETA {
            @Override
            public String getLabel() {
                return "2\u03b8";
            }

            @Override
            public String toString() {
                return "2-theta";
            }
        },
        TOF {
            @Override
            public String getLabel() {
                return "T.O.F.";
            }
        },
        CHANNEL {
            @Override
            public String getLabel() {
                return "Channel";
            }
        },
        ENERGY {
            @Override
            public String getLabel() {
                return "Energy";
            }
        };

        public abstract String getLabel();

        /**
         * Matching ignores case, and any unrecognised text falls back to TWO_THETA; a null name
         * throws NullPointerException from toLowerCase. TWO_THETA's toString, "2-theta", parses
         * back to it. The other constants' default names, such as "TOF", parse back after
         * lowercasing.
         */
        public static Measurement fromString(String name) {
            switch (name.toLowerCase()) {
                case "2-theta", "two-theta", "2theta":
                    return TWO_THETA;
                case "tof":
                    return TOF;
                case "channel":
                    return CHANNEL;
                case "energy":
                    return ENERGY;
                default:
                    return TWO_THETA;
            }
        }
    };

    /**
     * <h1>Data Type</h1> 曲线数据的统一处理模式
     */
    private Property<String> dataMode = new Property<>(this, "data_mode", DataMode.EXPERIMENTAL.toString());

    /**
     * m_measurement -- 衍射测量模式
     */
    private Measurement measurement = Measurement.TWO_THETA;

    /**
     * Data Range, 在后续的Refine等参数运算过程当中，需要用到数据进行运算操作
     */
    private Property<Double> dataLimitsMin = new Property<>(this, "x_min", -Double.MAX_VALUE);
    /**
     * With these ±Double.MAX_VALUE defaults there is no limit until resetActiveDomain or a setter
     * narrows them.
     */
    private Property<Double> dataLimitsMax = new Property<>(this, "x_max", Double.MAX_VALUE);

    @Override
    public List<? extends IBase> getNodes() {
        // Exposes the data mode and both limits as child nodes. The measurement is a plain field
        // and is not listed.
        List<IBase> nodes = new ArrayList<>();
        nodes.add(dataMode);

        nodes.add(dataLimitsMin);
        nodes.add(dataLimitsMax);
        return nodes;
    }

    /**
     * 获取数据处理状态：实验数据/模拟数据/拟合数据
     */
    public DataMode getDataMode() {
        // The mode is stored as text, so a value that names no DataMode constant reads back as
        // EXPERIMENTAL instead of failing.
        return EnumUtils.find(DataMode.class, dataMode.getValue()).orElse(DataMode.EXPERIMENTAL);
    }

    /**
     * 设置数据处理状态：实验数据/模拟数据/拟合数据
     */
    public void setDataMode(DataMode mode) {
        // DataMode does not override toString, so the stored text is the constant name that
        // getDataMode looks up.
        this.dataMode.setValue(mode.toString());
    }

    /**
     * 获取衍射测量模式
     */
    public Measurement getMeasurement() {
        return this.measurement;
    }

    /**
     * 设置衍射测量模式
     */
    public void setMeasurement(Measurement measurement) {
        this.measurement = measurement;
    }

    public String getBaseClassID() {
        // Uses the runtime class, so each subclass reports its own simple name.
        return getClass().getSimpleName();
    }

    /**
     * 获取各数据的理论中心数据范围。 各数据在初始状态下均设置一个domain , 如范围外的值将作为排除区域， 不参与主要功能的使用。
     */
    public abstract DoublePair getDomain();

    /**
     * Resets the active domain to the full domain.
     */
    public void resetActiveDomain() {
        // Writes only this node's limits and pushes nothing to child nodes.
        DoublePair domain = getDomain();
        setDataLimitsMin(domain.getMin());
        setDataLimitsMax(domain.getMax());
    }

    public double getDataLimitsMin() {
        return dataLimitsMin.getValue();
    }

    public void setDataLimitsMin(double min) {
        this.dataLimitsMin.setValue(min);
    }

    public double getDataLimitsMax() {
        return dataLimitsMax.getValue();
    }

    public void setDataLimitsMax(double max) {
        this.dataLimitsMax.setValue(max);
    }

    /**
     * 获取衍射设备的实际参数容器
     */
    public abstract Instrument getInstrument();
}
