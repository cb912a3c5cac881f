/*
 * Subtracts a baseline from a pattern and returns the result as a new pattern labelled
 * "(background removed)". The active baseline model from the list gives one baseline value per
 * point. Each original point then has its background and its difference stored on it, so the input
 * is changed as a side effect. A second pass adds minYValue, chosen by the correction mode, to
 * each difference and copies each point's enabled flag and the active domain.
 */
package org.solnolix.powder.data.algorithms;

import java.util.List;

import org.solnolix.core.base.BaseList;
import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;
import org.tinylog.Logger;

public class BackgroundRemover extends PatternOperation {
    public static final String BACKGROUND_REMOVER = "BackgroundRemover";

    /**
     * Manual keeps minYValue as set; Automatic lifts the lowest difference to zero; None adds no
     * offset.
     */
    public static enum MinValueCorrection {
        Manual, Automatic, None,
    }

    private BaseList<BaselineModel> baselineModels = null;
    private MinValueCorrection minValueCorr = MinValueCorrection.Manual;
    private double minYValue = 0;

    public BackgroundRemover() {
        baselineModels = new BaseList<>(null, null);
        baselineModels.addItem(new BaselinePolynomial());
        baselineModels.addItem(new BaselineRollingball());
        baselineModels.addItem(new BaselineSpline());
    }

    public BaseList<BaselineModel> getBaselineModels() {
        return baselineModels;
    }

    public double getMinYValue() {
        return minYValue;
    }

    public void setMinYValue(double value) {
        minYValue = value;
    }

    public void setMinValueCorrection(MinValueCorrection correction) {
        minValueCorr = correction;

    }

    @Override
    public Pattern apply(Pattern original) {
        Logger.info("Running BackgroundRemover... ");

        try {
            List<DataPoint> dataPoints = original.getOriginalPointList();

            // The baseline is read by index alongside the points, so the model must return one
            // point per input, in the same order.
            List<DataPoint> baseLine = baselineModels.getActiveItem().computeBaseline(dataPoints);

            double mod_value_min = Double.MAX_VALUE;

            // first compute the modified pattern
            double bgInt = 0.0, sgInt = 0.0;
            int np = 0;
            for (DataPoint pnt : original.getOriginalPointList()) {
                double bg_value = baseLine.get(np++).getYValue();
                double mod_value = pnt.getYValue() - bg_value;
                if (mod_value < mod_value_min)
                    mod_value_min = mod_value;
                pnt.setBackground(bg_value);
                pnt.setYMod(mod_value);
                bgInt += bg_value;
                sgInt += mod_value;
            }

            System.err.println("BackgroundRemover:mod_value_min = " + mod_value_min);
            System.err.println("BackgroundRemover:apply:bgInt = " + bgInt);
            System.err.println("BackgroundRemover:apply:sgInt = " + sgInt);
            System.err.println("BackgroundRemover:apply:sgInt/(bgInt + sgInt) = " + (sgInt / (bgInt + sgInt)));

            Pattern bgRemoved = new Pattern();
            bgRemoved.setLabel(original.getLabel() + " (background removed)");

            if (minValueCorr == MinValueCorrection.Automatic) {
                // Example: if the lowest difference is -12.5, minYValue becomes 12.5 and that
                // point ends at 0; the field keeps this value, so a later Manual run reuses it.
                minYValue = -mod_value_min;
            } else if (minValueCorr == MinValueCorrection.None) {
                minYValue = 0;
            }
            Logger.info("minYValue = {}", minYValue);
            for (DataPoint pnt : original.getOriginalPointList()) {
                double y = pnt.getYMod() + minYValue;
                bgRemoved.addPoint(new DataPoint(pnt.getXValue(), y)).setEnabled(pnt.isEnabled());
            }
            bgRemoved.setActiveDomain(original.getActiveDomain());
            return bgRemoved;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

}
