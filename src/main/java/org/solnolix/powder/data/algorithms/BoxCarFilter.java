/*
 * Smooths a pattern with a moving average over up to 2*boxSize points around each index, 200 by
 * default, keeping each point's x and enabled flag.
 */
package org.solnolix.powder.data.algorithms;

import java.util.List;

import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;

public class BoxCarFilter extends PatternOperation {

	private int boxSize = 200;

	public BoxCarFilter() {
	}

	public BoxCarFilter(int size) {
		boxSize = size;
	}

	@Override
	public Pattern apply(Pattern original) {
		Pattern filtered = new Pattern();

		List<DataPoint> pointList = original.getOriginalPointList();

		for (int np = 0; np < pointList.size(); np++) {

			int n_1 = np - boxSize;
			int n_2 = np + boxSize;

			if (n_1 < 0)
				n_1 = 0;
			if (n_2 > pointList.size())
				n_2 = pointList.size();

			double value = 0.0;
			// Sums the window [np-boxSize, np+boxSize), clipped to the list, and divides by the
			// number of points summed.
			for (int ns = n_1; ns < n_2; ns++) {
				value += pointList.get(ns).getYValue();
			}

			// Near the edges fewer points are summed, and dividing by n_2-n_1 keeps the result a
			// true mean: with boxSize 200, index 0 averages points 0 to 199.
			value /= n_2 - n_1;
			DataPoint point = pointList.get(np);
			filtered.addPoint(new DataPoint(point.getXValue(), value)).setEnabled(point.isEnabled());
		}
		return filtered;

	}

}
