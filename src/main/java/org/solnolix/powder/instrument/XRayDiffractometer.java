package org.solnolix.powder.instrument;

import org.solnolix.core.optimization.Parameter;

/**
 * X-ray diffractometer
 */
public class XRayDiffractometer extends PowderDiffractionInstrument {

	/**
	 * public constants
	 */
	public static final String XRAY_DIFFRACTOMETER = "X-Ray Diffractometer";

	public static final String OMEGA_OFFSET = "omega offset";
	public static final String TWO_THETA_OFFSET = "2-theta offset";
	public static final String GONIOMETER_RADIUS = "Goniometer radius";
	public static final String MONOCHROMATOR_ANGLE = "Monochromator angle";

	public Parameter omega_offset = null;
	public Parameter two_theta_offset = null;
	public Parameter goniometer_radius = null;
	public Parameter monochromator_angle = null;

	private static final double SIN_OMEGA_MIN = 0.0001;

	/**
	 * constructor
	 */
	public XRayDiffractometer() {
		super();
		addNode(two_theta_offset = new Parameter(this, TWO_THETA_OFFSET, 0.0));
		addNode(omega_offset = new Parameter(this, OMEGA_OFFSET, 0.0));
		addNode(goniometer_radius = new Parameter(this, GONIOMETER_RADIUS, 200.0));
		addNode(monochromator_angle = new Parameter(this, MONOCHROMATOR_ANGLE, 0.0));
	}

	/**
	 * @return type string of object
	 */
	public String getType() {
		return XRAY_DIFFRACTOMETER;
	}

	/**
	 * Get X (TTH) associated with d-spacing
	 * @param dSpacing interplanar distance
	 * @param lambda probing beam wavelength
	 * @return X associated with d-spacing and wavelength
	 */
	@Override
	public double getX(double dSpacing, double lambda) {
		final double tt_offset = two_theta_offset.getValue();
		double l_d_2 = lambda / dSpacing / 2.0;
		// Clamping keeps asin defined when lambda > 2d; such cases map to theta 90 degrees.
		if( l_d_2 > 1 ) l_d_2 = 1;
		double theta_rad = Math.asin(l_d_2);
		final double s_corr_rad = getSampleDisplacementCorrection(getScanGeometry(), theta_rad);
		// Lambda 1.54 and d 2.0 give theta = asin(0.385), about 22.64 degrees, so 2-theta is about
		// 45.29 before corrections.
		return 2 * Math.toDegrees(theta_rad + s_corr_rad) + tt_offset;
	}

	/**
	 * Get d-spacing associated with x-value
	 * @param x x-value at which pattern is probed
	 * @param lambda probing beam wavelength
	 * @return d-spacing at x
	 */
	@Override
	public double getD(double x, double lambda) {
		final double tt_off = two_theta_offset.getValue();
		double theta_rad = Math.toRadians(x - tt_off) / 2;
		// The correction is taken at the uncorrected theta, so getD only approximately inverts
		// getX when the displacement is nonzero.
		final double s_corr_rad = getSampleDisplacementCorrection(getScanGeometry(), theta_rad);
		theta_rad -= s_corr_rad;
		// Theta at or below zero has no finite d, so the cap is returned.
		if( theta_rad <= 0.0 ) return DSPACING_MAX;

		double d_spacing = lambda / 2 / Math.sin(theta_rad);
		// The negated test also catches NaN and infinity and caps them at DSPACING_MAX.
		if( !(d_spacing <= DSPACING_MAX) ) d_spacing = DSPACING_MAX;

		return d_spacing;
	}

	/**
	 * Get Lorentz Polarization correction
	 * @param two_theta instrument angular 2-theta position
	 * @return Lorentz Polarization correction for position 2-theta
	 */
	@Override
	public double getLPCorrection(double two_theta) {
        final double K = getRadiation().getPolarization(); // Polarization factor
		final double tt_rad = Math.toRadians(two_theta);
		final double cos2th = Math.cos(tt_rad);
        final double costh = Math.cos(tt_rad / 2.0);
        final double sinth = Math.sin(tt_rad / 2.0);
        final double cos2th_m = Math.cos(2.0 * Math.toRadians(monochromator_angle.getValue()));

        // L = 1/(cos θ sin² θ), which is infinite at 2-theta 0 or 180.
        final double L = 1.0 / (costh * sinth * sinth);
        // A monochromator angle of 0 makes cos2th_m equal to 1.
        final double P = 2.0 * (1.0 - K + K * cos2th * cos2th * cos2th_m * cos2th_m);

        return P * L;
	}

	// sample displacement correction in radians; sin(omega) is kept at least SIN_OMEGA_MIN
	private double getSampleDisplacementCorrection(ScanGeometry  geometry, double theta_rad) {

		final double s = getSamplePosition().getZ();
		final double R = goniometer_radius.getValue();
		final double omega_rad = Math.toRadians(omega_offset.getValue());

		switch (geometry) {
			case THETA_TWOTHETA:
				// s and R must share units; the default sample z of 0 gives no correction.
				return -s / R * Math.cos(theta_rad);
			case TWOTHETA:
				// sin(omega) is floored at SIN_OMEGA_MIN, so a zero or negative omega offset
				// cannot divide by zero or flip the sign.
				final double sin_omega  = Math.sin(omega_rad) > SIN_OMEGA_MIN ? Math.sin(omega_rad) : SIN_OMEGA_MIN;
				return -s / R * Math.sin(2 * theta_rad) / (2 * sin_omega);
			default:
				return 0.0;
		}
	}

}
