/*
 * Computes the unnormalised autocorrelation of the y values, giving one output point per lag from
 * 0 to n-1, placed at the x of the lag-th point.
 */
package org.solnolix.powder.data.algorithms;

import java.util.List;

import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;

public class Autocorrelate extends PatternOperation {

	@Override
	public Pattern apply(Pattern original) {
		Pattern filtered = new Pattern();

		List<DataPoint> pointList = original.getOriginalPointList();

		int np = pointList.size();

		for (int lag = 0; lag < np; lag++) {
			double x = pointList.get(lag).getXValue();
			double sum = 0;
			// Only n-lag pairs fit, so larger lags sum fewer products; lag n-1 is just
			// y[0]*y[n-1].
			for (int i = 0; i < np - lag; i++) {
				DataPoint p_i = pointList.get(i);
				DataPoint p_ilag = pointList.get(i + lag);
				sum += p_i.getYValue() * p_ilag.getYValue();
			}
			filtered.addPoint(new DataPoint(x, sum));
		}
		return filtered;
	}
}
