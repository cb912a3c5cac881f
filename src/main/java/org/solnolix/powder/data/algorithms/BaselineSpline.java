package org.solnolix.powder.data.algorithms;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;
import org.solnolix.core.base.AbstractBase;
import org.solnolix.core.base.Property;
import org.solnolix.powder.data.DataPoint;

public class BaselineSpline extends AbstractBase implements BaselineModel {

	private UnivariateInterpolator splineInterpolator = new SplineInterpolator();

	private Property<Integer> knotsNumber = null;
	private Property<Integer> filterIterations = null;
	private Property<Integer> maxCurvature = null;

	private boolean removeOutliers = false;

	public BaselineSpline() {
		addNode(knotsNumber = new Property<Integer>(this, "Knots number", 20, 5, 100));
		addNode(filterIterations = new Property<Integer>(this, "Iterations", 5, 1, 10));
		addNode(maxCurvature = new Property<Integer>(this, "Max curvature %", 5, 1, 20));
	}

	@Override
	public String getLabel() {
		return "Spline";
	}

	@Override
	public List<DataPoint> computeBaseline(List<DataPoint> points) {
		// One knot every N points: 1000 points with 20 knots gives N=50, so knots sit at indices
		// 0, 50, ..., 950. With fewer points than knots every point is a knot.
		int N = Math.max(1, points.size() / knotsNumber.getValue());
		List<DataPoint> selectedPoints = new ArrayList<>();

		// The last index is skipped here and appended as the end knot before filtering, so the
		// final point is always a knot and never flattened.
		for (int np = 0; np < (points.size() - 1); np++) {
			if (np % N == 0) {
				double x = points.get(np).getXValue();
				double y = points.get(np).getYValue();
				// Knots are new DataPoint objects, so flattening them in filterPoints leaves the
				// caller's points unchanged.
				selectedPoints.add(new DataPoint(x, y));
			}
		}
		DataPoint last = points.get(points.size() - 1);
		selectedPoints.add(new DataPoint(last.getXValue(), last.getYValue()));

		System.out.println("Max curvature = " + maxCurvature.getValue());

		// 5% gives 1.05: a knot is flattened when it is more than 5% above the mean of its two
		// neighbours.
		double maxCperc = 1. + maxCurvature.getValue() / 100.;

		System.out.println("Max curvature perc = " + maxCperc);

		for (int ni = 0; ni < filterIterations.getValue(); ni++) {
			selectedPoints = filterPoints(selectedPoints, maxCperc);
		}

		double[] x_v = new double[selectedPoints.size()];
		double[] y_v = new double[selectedPoints.size()];

		for (int ns = 0; ns < selectedPoints.size(); ns++) {
			x_v[ns] = selectedPoints.get(ns).getXValue();
			y_v[ns] = selectedPoints.get(ns).getYValue();
		}

		// The spline interpolator needs strictly increasing x and at least three knots, so points
		// must be sorted by ascending x.
		UnivariateFunction ufunction = splineInterpolator.interpolate(x_v, y_v);

		List<DataPoint> output = new ArrayList<>(points.size());

		for (DataPoint point : points) {
			output.add(new DataPoint(point.getXValue(), ufunction.value(point.getXValue())));
		}

		return output;

	}

	// flattens (or removes) knots that rise above the mean of their neighbours by more than maxCurvPC
	private List<DataPoint> filterPoints(List<DataPoint> input, double maxCurvPC) {
		System.out.println("Input size: " + input.size());
		// output shares the DataPoint objects with input. A flattened knot is therefore already
		// lowered when its right neighbour is tested in the same pass. The first and last knots
		// are never changed.
		List<DataPoint> output = new ArrayList<>(input);
		for (int ns = 1; ns < (input.size() - 1); ns++) {
			DataPoint point = input.get(ns);
			double y = point.getYValue();
			double ym1 = input.get(ns - 1).getYValue();
			double yp1 = input.get(ns + 1).getYValue();

			if (y > maxCurvPC * ((ym1 + yp1) / 2.)) {
				if (removeOutliers) {
					output.remove(point);
				} else
					point.setYValue(((ym1 + yp1) / 2.));
			}
		}
		System.out.println("Output size: " + output.size());
		return output;
	}

}
