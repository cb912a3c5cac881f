package org.solnolix.powder.data.algorithms;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.solnolix.core.utils.IntPair;
import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;
import org.tinylog.Logger;

/**
 * Replaces the y values of a Pattern inside the range (x_min, x_max) with the mean of the
 * points lying within range_interval to the left and right of the range.
 * 
 * <br>Optionally a random offset within one standard deviation of those points is added.
 * 
 *  
 */
public class RangeInterpolator extends PatternOperation {

    private double x_min = 0.0;

    private double x_max = 0.0;

    private double range_interval = 0.0;

    private double noise_factor = 0.0;

    private boolean addNoise = true;

    /**
     * Constructor with 'x_min' and 'x_max'.
     * 
     * @param min, max interval to be taken into account.
     */
    public RangeInterpolator(double min, double max) {
        x_min = min;
        x_max = max;
    }

    /**
     * Returns the x_min value of the range filter operation.
     */
    public double getXMin() {
        return x_min;
    }

    /**
     * Sets the x_min value of the range filter operation.
     */
    public void setXMin(double min) {
        x_min = min;
    }

    /**
     * Returns the x_max value of the range filter operation.
     */
    public double getXMax() {
        return x_max;
    }

    /**
     * Sets the x_max value of the range filter operation.
     */
    public void setXMax(double max) {
        x_max = max;
    }

    /**
     * Returns the range_interval value of the range filter operation.
     */
    public double getRangeInterval() {
        return range_interval;
    }

    /**
     * Sets the range_interval value of the range filter operation.
     */
    public void setRangeInterval(double interval) {
        range_interval = interval;
    }

    public double getNoiseFactor() {
        return noise_factor;
    }

    public void setNoiseFactor(double noise) {
        noise_factor = noise;
    }

    @Override
    public Pattern apply(Pattern original) {

        // obtains working Pattern
        Pattern interpolated = null;
        try {
            // The working copy is changed so that the original points keep their y values.
            interpolated = original.copy();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        List<DataPoint> originalPoints = original.getOriginalPointList();
        DataPoint originalPointFirst = originalPoints.get(0);
        DataPoint originalPointLast = originalPoints.get(originalPoints.size() - 1);

        // picking points that will be used to interpolate
        System.err.println("finding range index...");
        List<DataPoint> points_interpolate = new ArrayList<>();
        for (DataPoint point : originalPoints) {
            // Both bounds are exclusive. With range_interval 0 no neighbours are collected, and
            // the copy is returned unchanged.
            if ((point.getXValue() < x_min) && (point.getXValue() > (x_min - range_interval))) {
                points_interpolate.add(point);
            }
            // for right information
            else if ((point.getXValue() > x_max) && (point.getXValue() < (x_max + range_interval))) {
                points_interpolate.add(point);
            }
        }
        System.err.println("points_interpolate.size() = " + points_interpolate.size());

        // range indexes for modification
        IntPair range_left = original.getRangeIndex((x_min - range_interval), x_min);
        IntPair range_right = original.getRangeIndex(x_max, (x_max + range_interval));
        System.err.println("range_left.getRange() = " + range_left.getRange());
        System.err.println("range_right.getRange() = " + range_right.getRange());

        // array of x and y values
        double[] x_values = new double[points_interpolate.size()];
        double[] y_values = new double[points_interpolate.size()];
        for (int npi = 0; npi < points_interpolate.size(); npi++) {
            x_values[npi] = points_interpolate.get(npi).getXValue();
            y_values[npi] = points_interpolate.get(npi).getYValue();
        }

        // At least two neighbouring points are needed; otherwise the copy is returned unchanged.
        if ((x_values.length == y_values.length) && (x_values.length >= 2)) {

            // points of the working Pattern to be modified
            List<DataPoint> interpolated_points = interpolated.getOriginalPointList();

            Mean mean = new Mean();
            StandardDeviation sdev = new StandardDeviation();

            // calculates mean and standard deviation of the
            // neighbouring values.
            double meanValue = mean.evaluate(y_values, 0, y_values.length);
            double sdevValue = sdev.evaluate(y_values, meanValue, 0, y_values.length);

            Logger.info("meanValue = " + meanValue);
            Logger.info("sdevValue = " + sdevValue);
            
            for (DataPoint point : interpolated_points) {

                // modifies only range defined
                if ((point.getXValue() > x_min) && (point.getXValue() < x_max)) {
                    double randomOffset = 0.0;
                    if (addNoise) {
                        // The offset is uniform in [-sdev, sdev), scaled by the noise factor; with
                        // sdev 2 and factor 1 that is [-2, 2).
                        randomOffset = noise_factor * (Math.random() * 2.0 * sdevValue - sdevValue);
                    }
                    // Sets y, not yMod, on the copy's points.
                    point.setYValue(meanValue + randomOffset);
                }
            }
            return interpolated;
        }
        return interpolated;
    }
}
