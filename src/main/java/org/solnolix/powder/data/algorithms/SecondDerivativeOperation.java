package org.solnolix.powder.data.algorithms;

import java.util.List;

import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;

/**
 * Implementation of second derivative numerical operation.
 * 
 *  
 */
public class SecondDerivativeOperation extends PatternOperation {

	@Override
	public Pattern apply(Pattern original) {

		Pattern filtered = new Pattern();

		List<DataPoint> pointList = original.getOriginalPointList();
		// One average step is used for every point, which assumes uniform x spacing.
		double step = original.getAverageStepSize();
		// The first and last points are skipped; a pattern with fewer than three points gives an
		// empty result.
		for (int np = 1; np < (pointList.size() - 1); np++) {

			// the i-th point and its neighbours
			DataPoint pnt = pointList.get(np);
			DataPoint pm1 = pointList.get(np - 1);
			DataPoint pp1 = pointList.get(np + 1);

			// y values
			double ym1 = pm1.getYValue();
			double y_0 = pnt.getYValue();
			double yp1 = pp1.getYValue();
			
			// calculate dy and dx parameters
			double dx = step * step;
			// Example: y 10, 16, 10 with step 0.02 gives -12 / 0.0004 = -30000. The value is
			// negative at a maximum.
			double dy = (ym1 - (2.0 * y_0) + yp1);
			
			// add final point, preserving disabled state of origial point
			filtered.addPoint(new DataPoint(pnt.getXValue(), dy / dx)).setEnabled(pnt.isEnabled() );
		}

		// returns Pattern filtered by second derivative operation
		return filtered;
	}
}
