/*
 * Fits a weighted polynomial baseline with Commons Math. It then repeatedly clips points that lie
 * above the current fit down to the fit and refits, so peaks stop pulling the curve up. The order
 * and the iteration count are bounded properties.
 */
package org.solnolix.powder.data.algorithms;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;
import org.apache.commons.math3.fitting.PolynomialCurveFitter;
import org.apache.commons.math3.fitting.WeightedObservedPoint;
import org.solnolix.core.base.AbstractBase;
import org.solnolix.core.base.Property;
import org.solnolix.powder.data.DataPoint;

public class BaselinePolynomial extends AbstractBase implements BaselineModel {

	private Property<Short> order = null;
	private Property<Short> iterations = null;

	public BaselinePolynomial() {
		addNode(order = new Property<Short>(this, "Polynomial order", (short) 3, (short) 1, (short) 10));
		addNode(iterations = new Property<Short>(this, "Iterations", (short) 5, (short) 1, (short) 20));
	}

	@Override
	public String getLabel() {
		return "Polynomial";
	}

	@Override
	public List<DataPoint> computeBaseline(List<DataPoint> points) {
		List<WeightedObservedPoint> data = new ArrayList<>(points.size());
		List<DataPoint> output = new ArrayList<>(points.size());

		for (DataPoint point : points) {
			double x = point.getXValue();
			double y = point.getYValue();
			// The weight is 1/y² for y >= 1 and 1 otherwise, so high points count less: y=10 gets
			// 0.01, and y=0.5 gets 1.
			double w = y >= 1.0 ? 1.0 / Math.pow(y, 2) : 1.0;
			data.add(new WeightedObservedPoint(w, x, y));
		}

		PolynomialCurveFitter fitter = PolynomialCurveFitter.create(order.getValue());
		double[] coeffs = fitter.fit(data);

		// iteratively clip points above the fitted curve and refit
		for (int i = 0; i < iterations.getValue(); i++) {
			PolynomialFunction fitted = new PolynomialFunction(coeffs);
			for (int np = 0; np < data.size(); np++) {
				WeightedObservedPoint point = data.get(np);
				double val = point.getY();
				double bck = fitted.value(point.getX());
				// Only points above the curve are lowered, and they keep their original weight;
				// clipped values carry into later iterations.
				if (val > bck)
					data.set(np, new WeightedObservedPoint(point.getWeight(), point.getX(), bck));
			}
			coeffs = fitter.fit(data);
		}

		PolynomialFunction fitted = new PolynomialFunction(coeffs);

		// Output x values follow the input order, and each y comes from the final fit.
		for (WeightedObservedPoint point : data) {
			output.add(new DataPoint(point.getX(), fitted.value(point.getX())));
		}

		return output;
	}
}
