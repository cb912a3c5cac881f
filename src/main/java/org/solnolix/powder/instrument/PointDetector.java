package org.solnolix.powder.instrument;

/**
 * Point detector (i.e. a traditional detector counting photons in a discrete interval of 2-theta)
 */
public class PointDetector extends Detector {

	/**
	 * Convert raw (detector) X-value to calibrated (diffraction pattern) value
	 * (in current implementation just returns raw value, input and output
	 * x-values are the same)
	 *
	 * @param x_raw Raw X-value
	 * @return Calibrated X-value
	 */
	@Override
	public double getXCalibrated(double x_raw) {
		// No conversion is done; calibratePattern only adds the parent pattern's 2-theta to this
		// raw value.
		return  x_raw;
	}

}
