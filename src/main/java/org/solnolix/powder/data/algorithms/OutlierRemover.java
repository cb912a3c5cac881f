/*
 * Replaces spikes in a pattern with neighbour values. For each point it takes the mean and
 * standard deviation of y over a window of about windowWidth points. If y lies further from the
 * mean than the threshold property times the deviation over ten, y is swapped for the mean of its
 * two neighbours, or for the single neighbour at either end. Results go into a new pattern, and
 * replaceOriginal decides whether applyFilter also rewrites the input y values.
 */
package org.solnolix.powder.data.algorithms;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.solnolix.core.base.Property;
import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;
import org.tinylog.Logger;

public class OutlierRemover extends PatternOperation {
    public static final String OUTLIER_REMOVER = "OutlierRemover";

    private Property<Integer> windowWidth = null;
    private Property<Integer> sDevMulti = null;

    private boolean replaceOriginal = false;

    public OutlierRemover() {
        addNode(windowWidth = new Property<Integer>(this, "Window width (points)", 20, 2, 100));
        addNode(sDevMulti = new Property<Integer>(this, "Threshold (\ufffd SD/10)", 15, 1, 30));
    }

    @Override
    public boolean replaceOriginalValues() {
        return replaceOriginal;
    }

    @Override
    public void setReplaceOriginalValues(boolean replace) {
        replaceOriginal = replace;
    }

    @Override
    public Pattern apply(Pattern original) {
        Pattern filtered = new Pattern();
        // The window is [np-halfWidth, np+halfWidth), clipped to the list; with width 20, point 50
        // uses indices 40 to 59.
        int halfWidth = windowWidth.getValue() / 2;

        Mean mean = new Mean();
        StandardDeviation sdev = new StandardDeviation();

        int nPoints = original.getOriginalPointList().size();

        double[] yvalues = new double[nPoints];
        for (int np = 0; np < nPoints; np++)
            yvalues[np] = original.getOriginalPointList().get(np).getYValue();

        for (int np = 0; np < nPoints; np++) {
            DataPoint point = original.getOriginalPointList().get(np);
            int left = Math.max(0, np - halfWidth);
            int right = Math.min(nPoints, np + halfWidth);
            double meanValue = mean.evaluate(yvalues, left, right - left);
            double sdevValue = sdev.evaluate(yvalues, meanValue, left, right - left);
            // A threshold property of 15 means 1.5 standard deviations: with a mean of 100 and an
            // SD of 4, any y outside 94 to 106 is replaced.
            double threshold = sDevMulti.getValue() * sdevValue / 10.0;
            double minValue = meanValue - threshold;
            double maxValue = meanValue + threshold;
            Logger.info("OutlierRemover: y value = {}, mean = {}, sdevValue = {}, ", yvalues[np], meanValue,
                    sdevValue);
            double yCorr = yvalues[np];
            if ((yCorr < minValue) || (yCorr > maxValue)) {
                // Neighbour values come from the unfiltered array, so an earlier replacement never
                // feeds a later one.
                if (np == 0)
                    yCorr = yvalues[np + 1];
                else if (np == (nPoints - 1))
                    yCorr = yvalues[np - 1];
                else
                    yCorr = (yvalues[np - 1] + yvalues[np + 1]) / 2.0;
            }
            filtered.addPoint(new DataPoint(point.getXValue(), yCorr)).setEnabled(point.isEnabled());
        }

        return filtered;
    }

}
