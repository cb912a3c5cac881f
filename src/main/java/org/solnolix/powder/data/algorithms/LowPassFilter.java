/*
 * Caps each y value at maxPerc (1.4) times the pattern's mean y, keeping each point's x and
 * enabled flag.
 */
package org.solnolix.powder.data.algorithms;

import java.util.List;

import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;

public class LowPassFilter extends PatternOperation {
	double maxPerc = 1.4;

	@Override
	public Pattern apply(Pattern original) {
		List<DataPoint> pointList = original.getOriginalPointList();
		Pattern filtered = new Pattern();

		double average = 0.0;
		for (DataPoint point : pointList) {
			average += point.getYValue();
		}

		average /= pointList.size();

		for (DataPoint point : pointList) {
			double value = point.getYValue();
			// Example: with a mean of 100, any y above 140 becomes 140; lower values pass
			// unchanged.
			if (value > maxPerc * average)
				value = maxPerc * average;
			filtered.addPoint(new DataPoint(point.getXValue(), value)).setEnabled(point.isEnabled());

		}
		return filtered;
	}

}
