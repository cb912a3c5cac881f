package org.solnolix.powder.data.algorithms;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.FastMath;
import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;
import org.solnolix.structure.diffraction.Radiation;
import org.solnolix.structure.diffraction.RadiationComponent;
import org.tinylog.Logger;

/**
 * Performs the stripping of a radiation component from a Pattern.
 * 
 * <br>
 * 
 * The interplanar distance dhkl is assumed to be the same for all radiation
 * components, so the 2theta position of each component follows from Bragg's law.
 * 
 *  
 */
public class RadiationComponentStripper extends PatternOperation {

	public static final String RADIATION_COMPONENT_STRIPPER = "RadiationComponentStripper";
	
	/**
	 * Minimum number of leading points that are copied without stripping.
	 */
	private final static int N_START_MIN = 5;

	private Radiation radiation = null;
	
	@Override
	public Pattern apply(Pattern original) {

		// if no radiation is set, uses the radiation of the
		// pattern instrument.
		Radiation radiation = this.radiation;
		if (radiation == null) {
			radiation = original.getInstrument().getRadiation();
		}

		// if no radiation is defined or radiation
		// consists of one component returns null.
		if ((radiation == null) || (radiation.getComponents().size() < 2)) {
			return null;
		}

		List<RadiationComponent> components = radiation.getComponents();

		// validates input value pattern
		if ((original == null) || (original.getOriginalPointList().size() == 0)) {
			return null;
		}

		// data arrays requiered to perform stripping of K-alpha2
		List<DataPoint> originalpoints = original.getOriginalPointList();
		double step = original.getAverageStepSize();
		double tt_a1_start = originalpoints.get(0).getXValue();
		// Component 0 is the reference; every other component is stripped relative to it.
		double lambda1 = components.get(0).getWaveLength();

		// number of starting points kept unstripped, at least one more than the
		// largest shift in points between components, as later shifts may round up by one
		int n_start = N_START_MIN;

		// find maximum delta_n value
		for (int nc = 1; nc < components.size(); nc++) {

			double lambdai = components.get(nc).getWaveLength();
			// Same d for each component gives sin(theta_i) = sin(theta_1) * lambda_i / lambda_1.
			// Example: 2theta 20 with a ratio of 1.0025 gives about 20.05; at step 0.01 that is a
			// shift of 5 points.
			double ttai = 2.0
					* FastMath.toDegrees(FastMath.asin(FastMath.sin(FastMath.toRadians(tt_a1_start / 2.0)) * lambdai / lambda1));
			int delta_n = (int) ((ttai - tt_a1_start) / step);
			if (delta_n + 1 > n_start) {
				n_start = delta_n + 1;
			}
		}

		System.out.println("n_start: " + n_start);

		// if Pattern is to short return null
		if (originalpoints.size() < 2 * n_start) {
			return null;
		}

		// calculates radiations components ratio
		double total_ratio = 0.0;
		// The leading points keep the reference share of the total; the stripping loop below
		// subtracts each component relative to the reference. Example: ratios 1.0 and 0.5 scale
		// the leading y values by 1/1.5, about 0.667.
		for (int nc = 0; nc < components.size(); nc++) {
			total_ratio += components.get(nc).getRatio();
		}

		// stores n_start values.
		List<DataPoint> strippedPoints = new ArrayList<DataPoint>();
		// Indices 0..n_start inclusive, so n_start + 1 points are kept.
		for (int ns = 0; ns <= n_start; ns++) {

			DataPoint originalPoint = originalpoints.get(ns);
			double stripped_int = (components.get(0).getRatio() / total_ratio) * originalPoint.getYValue();
			DataPoint leading = new DataPoint(originalPoint.getXValue(), stripped_int);
			leading.setEnabled(originalPoint.isEnabled());
			strippedPoints.add(leading);
		}

		// stripping process
		for (int np = n_start + 1; np < originalpoints.size(); np++) {

			// stripping parameters for the current point
			DataPoint point = originalpoints.get(np);
			double tta2i = point.getXValue();
			double stripped_int = point.getYValue();

			// iterates for each radiation component to be stripped
			for (int nc = 1; nc < components.size(); nc++) {

				// determines lambda2 position
				double ka1_ka2i = components.get(0).getWaveLength() / components.get(nc).getWaveLength();
				// Reference-component position of the reflection whose component nc falls at
				// tta2i; this position is lower than tta2i.
				double tta1i = 2.0 * FastMath.toDegrees(FastMath.asin(FastMath.sin(FastMath.toRadians(tta2i / 2.0)) * ka1_ka2i));

				// validates delta_n
				int delta_n = (int) ((tta2i - tta1i) / step);
				Logger.debug("delta_n: {}, = {}", //
						(tta2i - tta1i) / step, //
						delta_n);
				// Clamped so that p2 lies strictly before np. strippedPoints holds exactly np
				// entries at this point.
				if (delta_n < 1) {
					delta_n = 1;
				}

				// interpolates corresponding K-alpha1 point and strips it from
				// Kalpha2.
				DataPoint p1 = strippedPoints.get(np - delta_n - 1);
				DataPoint p2 = strippedPoints.get(np - delta_n);
				// Linear interpolation over one average step, which assumes uniform spacing.
				double tta1_int = p1.getYValue()
						+ ((p2.getYValue() - p1.getYValue()) * ((tta1i - p1.getXValue()) / step));
				stripped_int -= tta1_int * components.get(nc).getRatio() / components.get(0).getRatio();
			}
			
			// Side effect: the stripped value is also written into yMod of the input pattern's
			// point.
			point.setYMod(stripped_int);
			DataPoint stripped = new DataPoint(point.getXValue(), stripped_int);
			stripped.setEnabled(point.isEnabled());
			strippedPoints.add(stripped);
		}

		// creates stripped Pattern
		Pattern filtered = new Pattern();
		for (DataPoint point : strippedPoints) {
			filtered.addPoint(point);
		}
		
		return filtered;
	}
	
    /**
     * Sets the radiation property to be used on the stripping.
     * 
     * @param rad Radiation to be stripped.
     */
    public void setRadiation(Radiation rad) {
    	this.radiation = rad;
    }
}
