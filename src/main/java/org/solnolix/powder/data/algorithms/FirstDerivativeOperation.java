/*
 * Uses a five-point central difference, so the output lacks two points at each end and is empty
 * for fewer than five inputs.
 */
package org.solnolix.powder.data.algorithms;

import java.util.List;

import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;

/**
 * Computes the first derivative of the pattern
 */

public class FirstDerivativeOperation extends PatternOperation {

	@Override
	public Pattern apply(Pattern original) {
		Pattern firstDerivative = new Pattern();

		List<DataPoint> pointList = original.getOriginalPointList();

		for (int np = 2; np < pointList.size() - 2; np++) {
			DataPoint pnt = pointList.get(np);
			DataPoint pm2 = pointList.get(np - 2);
			DataPoint pm1 = pointList.get(np - 1);
			DataPoint pp1 = pointList.get(np + 1);
			DataPoint pp2 = pointList.get(np + 2);

			double ym2 = pm2.getYValue();
			double ym1 = pm1.getYValue();
			double yp1 = pp1.getYValue();
			double yp2 = pp2.getYValue();
			// h is the mean step across the four intervals from np-2 to np+2; with x spaced 0.5, h
			// is 0.5 and dx is 6.
			double h = (pp2.getXValue() - pm2.getXValue()) / 4;
			double dx = 12 * h;
			double dy = ym2 - 8 * ym1 + 8 * yp1 - yp2;
			firstDerivative.addPoint(new DataPoint(pnt.getXValue(), dy / dx)).setEnabled(pnt.isEnabled());
		}

		return firstDerivative;
	}

}
