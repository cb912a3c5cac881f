package org.solnolix.powder.data.algorithms;

import java.util.List;

import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;

/**
 * Linear interpolation filter that returns a Pattern showing the interpolated value laying on the
 * imposed x_steps between those determined by the experimental Pattern.
 * 
 *
 */
public class PatternInterpolator extends PatternOperation {

    private double[] x_steps = null;

    /**
     * Sets the array of 2theta (x) values to be called (interpolated) by the apply() method.
     * 
     * @param steps
     */
    public void setSteps(double[] steps) {
        x_steps = steps;
    }

    /**
     * Sets the array of 2theta (x) values to be called (interpolated) by the apply() method.
     * 
     * @param start 2theta initial value.
     * @param end 2theta final value.
     * @param steps number of steps (x values) between 'start' and 'end'.
     */
    public void setSteps(double start, double end, int steps) {

        // creates the x values and assigns x_steps
        x_steps = new double[steps];
        for (int ns = 0; ns < steps; ns++) {
            // The last value is exactly 'end'. Fewer than two steps make apply() return null.
            double t = (double) ns / (steps - 1);
            x_steps[ns] = start * (1 - t) + end * t;
        }
    }

    @Override
    public Pattern apply(Pattern original) {

        List<DataPoint> originalPoints = original.getOriginalPointList();
        // The original pattern must not be empty; get(0) runs before the step checks.
        DataPoint originalPointFirst = originalPoints.get(0);
        DataPoint originalPointLast = originalPoints.get(originalPoints.size() - 1);

        // validate steps vector.
        if ((x_steps == null) || (x_steps.length < 2)) {
            return null;
        }
        double x_first = x_steps[0];
        double x_last = x_steps[x_steps.length - 1];
        if (x_first >= x_last) {
            return null;
        }
        if ((x_first < originalPointFirst.getXValue()) || (x_last > originalPointLast.getXValue())) {
            return null;
        }

        // once validated, perform the interpolation and add DataPoints to result pattern.
        Pattern interpolated = new Pattern();
        // Both indices carry over between steps, so the scans rely on x_steps being ascending.
        int pos_before = -1;
        int pos_after = originalPoints.size();
        double x_tolerance = 1.0E-8;
        for (int nxp = 0; nxp < x_steps.length; nxp++) {

            // forward the x position to the left of x
            double x = x_steps[nxp];
            // After these two loops pos_before is the last data point whose x is <= x.
            do {
                pos_before++;
            } while (pos_before < originalPoints.size() && originalPoints.get(pos_before).getXValue() <= x);

            // test if 'pos_before' is the correct x position
            do {
                pos_before--;
            } while (originalPoints.get(pos_before).getXValue() > x);

            // find the correct x position to the right of x
            do {
                pos_after--;
            } while (originalPoints.get(pos_after).getXValue() > x);
            do {
                pos_after++;
            } while (pos_after < originalPoints.size() && originalPoints.get(pos_after).getXValue() < x);

            // get the interpolation extreme values.
            double x_1 = originalPoints.get(pos_before).getXValue();
            double x_2 = originalPoints.get(Math.min(pos_after, originalPoints.size() - 1)).getXValue();
            double y_1 = originalPoints.get(pos_before).getYValue();
            double y_2 = originalPoints.get(Math.min(pos_after, originalPoints.size() - 1)).getYValue();

            // if point lays on Pattern point store it otherwise interpolate.
            double y = 0.0;
            // Exact hits are checked first so that x_2 - x_1 is never zero in the division below.
            if (Math.abs(x_1 - x) < x_tolerance) {
                y = y_1;
            } else if (Math.abs(x_2 - x) < x_tolerance) {
                y = y_2;
            } else {
                // Example: x_1 20, y_1 100, x_2 20.02, y_2 140, x 20.005 gives 100 + 40 * 0.25 =
                // 110.
                y = y_1 + (y_2 - y_1) * (x - x_1) / (x_2 - x_1);
            }

            // store the result between x_steps.
            interpolated.addPoint(new DataPoint(x, y));
        }
        // Every point is a new DataPoint; the original pattern is not modified.
        return interpolated;
    }
}
