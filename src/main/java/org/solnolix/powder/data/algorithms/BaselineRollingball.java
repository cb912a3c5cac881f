/*
 * Computes a baseline from y values alone with three sliding-window passes. The half-width of each
 * window is the ball-radius property, from 10 to 500 points with a default of 100. Each result is
 * then paired with the input x.
 */
package org.solnolix.powder.data.algorithms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.solnolix.core.base.AbstractBase;
import org.solnolix.core.base.Property;
import org.solnolix.powder.data.DataPoint;

public class BaselineRollingball extends AbstractBase implements BaselineModel {

	private Property<Integer> radius = null;

	public BaselineRollingball() {
		addNode(radius = new Property<Integer>(this, "Ball radius", 100, 10, 500));
	}

	@Override
	public String getLabel() {
		return "Rolling Ball";
	}

	// rolling minimum, then rolling maximum, then moving average
	@Override
	public List<DataPoint> computeBaseline(List<DataPoint> profile) {
		List<Double> y = profile.stream().map(DataPoint::getYValue).toList();

		// Prefilling with nCopies lets set(i) write by index.
		List<Double> data1 = new ArrayList<>(Collections.nCopies(profile.size(), 0.0));
		List<Double> data2 = new ArrayList<>(Collections.nCopies(profile.size(), 0.0));

		int width = radius.getValue();

		for (int i = 0; i < y.size(); i++) {
			// The window is [i-width, i+width), clipped to the list, so it excludes i+width; with
			// width 100 and i 30 it spans indices 0 to 129.
			int start = i - width < 0 ? 0 : i - width;
			int end = i + width > y.size() ? y.size() : i + width;
			double val = Collections.min(y.subList(start, end));
			data1.set(i, val);
		}

		for (int i = 0; i < y.size(); i++) {
			int start = i - width < 0 ? 0 : i - width;
			int end = i + width > y.size() ? y.size() : i + width;
			double val = Collections.max(data1.subList(start, end));
			data2.set(i, val);
		}

		for (int i = 0; i < y.size(); i++) {
			int start = i - width < 0 ? 0 : i - width;
			int end = i + width > y.size() ? y.size() : i + width;
			// The average is written back into data1, overwriting the minima, which the maximum
			// pass no longer needs.
			double val = data2.subList(start, end).stream().mapToDouble(d -> d).average().orElse(0.0);
			data1.set(i, val);
		}

		List<DataPoint> output = new ArrayList<>();

		for (int np = 0; np < profile.size(); np++) {
			DataPoint point = profile.get(np);
			output.add(new DataPoint(point.getXValue(), data1.get(np)));
		}

		return output;
	}

}
