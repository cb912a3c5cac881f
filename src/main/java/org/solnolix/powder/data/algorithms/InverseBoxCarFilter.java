/*
 * Smooths with a harmonic moving mean: each output is the reciprocal of the average of 1/y over
 * 2*boxSize indices. Out-of-range indices are clamped to the first or last point.
 */
package org.solnolix.powder.data.algorithms;

import java.util.List;

import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;

public class InverseBoxCarFilter extends PatternOperation {

	private static final int N_INTERVALS = 30;
	private int boxSize = 0;

	@Override
	public Pattern apply(Pattern original) {

		List<DataPoint> pointList = original.getOriginalPointList();
		int size = pointList.size();
		// With size 3000 this gives boxSize 100, for this call only.
		int boxSize = this.boxSize;
		if (boxSize < 2)
			boxSize = Math.max(1, size / N_INTERVALS);
		Pattern filtered = new Pattern();
		for (int np = 0; np < size; np++) {
			int n_1 = np - boxSize;
			int n_2 = np + boxSize;
			double value = 0.0;
			// Clamping repeats edge points, so every window has exactly 2*boxSize terms, matching
			// the divisor; a y of zero makes the sum infinite and the output 0.
			for (int ns = n_1; ns < n_2; ns++) {
				int ns_corr = ns;
				if (ns_corr < 0)
					ns_corr = 0;
				if (ns_corr >= size)
					ns_corr = size - 1;
				value += 1. / pointList.get(ns_corr).getYValue();
			}

			value /= (2 * boxSize);
			value = 1.0 / value;
			filtered.addPoint(new DataPoint(pointList.get(np).getXValue(), value))
					.setEnabled(pointList.get(np).isEnabled());
		}
		return filtered;
	}

	public void setBoxSize(int size) {
		boxSize = size;
	}
}
