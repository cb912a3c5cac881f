package org.solnolix.powder.data.algorithms;

import java.util.List;

import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;
import org.solnolix.powder.data.algorithms.sgfilter.SGFilter;

/**
 * Smoothing operation that applies a Savitzky-Golay filter to the y values
 * of a Pattern a given number of iterations.
 * 
 *  
 */
public class SavitzkyGolayFilter extends PatternOperation {

	// window parameters
	private int nPoints = 5;

	/**
	 * With nPoints 5 and degree 1, a straight line is fitted over a symmetric window of 11 points.
	 */
	private int degree = 1;

	private int iterations = 2;

	/**
	 * Gets the number of points to the left and to the right used in the
	 * smoothing.
	 * 
	 * @return Value of left and right points to be used for smoothing.
	 */
	public int getBasePointsNumber() {
		return nPoints;
	}

	/**
	 * Sets the number of points to the left and to the right used in the
	 * smoothing.
	 * 
	 * @param np Value of left and right points to be used for smoothing.
	 */
	public void setBasePointsNumber(int np) {
		nPoints = np;
	}
	
	/**
	 * Gets the degree of the polynomial to be used on the Savitzky-Golay implementation.
	 * 
	 * @return Polynomial degree to be used on the smoothing.
	 */
	public int getPolynomialDegree() {
		return degree;
	}

	/**
	 * Sets the degree of the polynomial to be used on the Savitzky-Golay
	 * implementation.
	 * 
	 * @param deg Polynomial degree to be used on the smoothing.
	 */
	public void setPolynomialDegree(int deg) {
		degree = deg;
	}

	/**
	 * Gets the value for the interations to be applied on the smoothing of the
	 * Pattern.
	 * 
	 * @return iter
	 */
	public int getIterations() {
		return iterations;
	}

	/**
	 * Sets the value for the interations to be applied on the smoothing of the
	 * Pattern.
	 * 
	 * @param iter
	 */
	public void setIterations(int iter) {
		this.iterations = iter;
	}

	/**
	 * Method that applies the SVGL filter to the Pattern.
	 * 
	 * @param original Pattern object to which the filter will be applied.
	 * @return Pattern, resulting Pattern after applying the SVGL filter.
	 */
	private Pattern sgFilter(Pattern original) {

		// obtains original y values to used on calculations
		List<DataPoint> pointList = original.getOriginalPointList();

		// converts vector of y values to float array 
		float[] data = new float[pointList.size()];
		for (int ndp = 0; ndp < pointList.size(); ndp++) {
			// Converting to float keeps only about seven significant digits.
			data[ndp] = (float) pointList.get(ndp).getYValue();
		}

		// calculates SVGL coefficients
		double[] coeffs = SGFilter.computeSGCoefficients(nPoints, nPoints, degree);
		SGFilter sgFilter = new SGFilter(nPoints, nPoints);
		// Empty arrays are passed for the left and right padding values.
		float[] smoothed = sgFilter.smooth(data, new float[0], new float[0], coeffs   );

		// assigns smoothed y values and determines if point was recognized as
		// enabled.
		Pattern filtered = new Pattern();
		for (int np = 0; np < pointList.size(); np++) {
			DataPoint point = pointList.get(np);
			// x values and enabled flags are copied; disabled points are smoothed like any other
			// point.
			filtered.addPoint(new DataPoint(point.getXValue(), smoothed[np])).setEnabled(point.isEnabled());
		}
		return filtered;
	}

	@Override
	public Pattern apply(Pattern original) {

		// applies SGVL filter the number of times defined by iterarions
		Pattern filtered = original;
		// With zero iterations the input object itself is returned, not a copy.
		for (int ns = 0; ns < iterations; ns++) {
			filtered = sgFilter(filtered);
		}
		return filtered;
	}
}
