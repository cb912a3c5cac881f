/*
 * Checks the X-ray diffractometer's conversion between d-spacing and 2θ through Bragg's law at the
 * default wavelength of 1.540598. The conversion is checked with a 2θ offset and with sample
 * height displacement under both scan geometries. Every getX result is fed back through getD to
 * confirm the two invert each other. Further checks cover the Lorentz-polarisation factor, the
 * default profile, asymmetry and background functions, and the mapping of detector channels to
 * angles.
 */
package org.solnolix.powder.instrument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;
import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;
import org.solnolix.powder.instrument.PowderDiffractionInstrument.ScanGeometry;
import org.solnolix.powder.profile.AsymmetryFunctionNone;
import org.solnolix.powder.profile.BackgroundFunctionPolynomial;
import org.solnolix.powder.profile.ProfileFunctionPseudoVoigt;
import org.solnolix.structure.structure.Position;

class XRayDiffractometerTest {

    private static final double LAMBDA = 1.540598;
    /**
     * This is the Bragg angle for d = 2: asin(1.540598 / 4) ≈ 22.65°, so 2θ ≈ 45.30°.
     */
    private static final double THETA = Math.asin(LAMBDA / 4.0);

    @Test
    void convertsDSpacingWithOffsetAndDisplacement() {
        XRayDiffractometer xrd = new XRayDiffractometer();
        assertEquals(45.30, xrd.getX(2.0), 0.01);
        // The two-argument getX takes its own wavelength. With λ = 1, 2θ = 2·asin(0.25).
        assertEquals(2 * Math.toDegrees(Math.asin(0.25)), xrd.getX(2.0, 1.0), 1e-9);
        assertEquals(2.0, xrd.getD(xrd.getX(2.0)), 1e-12);

        // The offset is added to 2θ by getX and removed again by getD, so d = 2 still round-trips
        // exactly.
        xrd.two_theta_offset.setValue(0.1);
        assertEquals(2 * Math.toDegrees(THETA) + 0.1, xrd.getX(2.0), 1e-9);
        assertEquals(2.0, xrd.getD(xrd.getX(2.0)), 1e-12);

        // z = 0.2 on the 200 mm goniometer: theta shifts by -z/R cos(theta)
        xrd.setSamplePosition(new Position(xrd, "s", 0, 0, 0.2));
        // Dividing the height of 0.2 by the 200 mm radius gives the 0.001 rad shift used below.
        // After this displacement getD inverts only to within 1e-4, not 1e-12.
        double x = xrd.getX(2.0);
        assertEquals(2 * Math.toDegrees(THETA - 0.001 * Math.cos(THETA)) + 0.1, x, 1e-9);
        assertEquals(2.0, xrd.getD(x), 1e-4);

        // 2theta scan: -z/R sin(2 theta)/(2 sin(omega)), the symmetric shift at omega = theta
        xrd.setScanGeometry(ScanGeometry.TWOTHETA);
        // The omega offset is given in degrees. Setting it to θ makes the 2θ-scan shift equal the
        // symmetric one just computed.
        xrd.omega_offset.setValue(Math.toDegrees(THETA));
        assertEquals(x, xrd.getX(2.0), 1e-9);
        xrd.omega_offset.setValue(30.0);
        x = xrd.getX(2.0);
        // At omega = 30°, sin(omega) = 0.5, so the denominator 2·0.5 is 1 and the shift becomes
        // 0.001·sin(2θ).
        assertEquals(2 * Math.toDegrees(THETA - 0.001 * Math.sin(2 * THETA) / (2 * 0.5)) + 0.1, x, 1e-9);
        assertEquals(2.0, xrd.getD(x), 1e-4);
    }

    @Test
    void givesLPCorrectionAndDefaultFunctions() {
        XRayDiffractometer xrd = new XRayDiffractometer();
        double t = Math.toRadians(15.0);
        // At 2θ = 30° (θ = 15°), this is (1 + cos²2θ) / (sin²θ·cosθ) ≈ 1.75 / 0.0647 ≈ 27.0.
        double lp = 2 * (0.5 + 0.5 * Math.pow(Math.cos(2 * t), 2)) / (Math.cos(t) * Math.sin(t) * Math.sin(t));
        assertEquals(lp, xrd.getLPCorrection(30.0), 1e-9);

        assertInstanceOf(ProfileFunctionPseudoVoigt.class, xrd.getProfileFunction());
        assertInstanceOf(AsymmetryFunctionNone.class, xrd.getAsymmetryFunction());
        assertInstanceOf(BackgroundFunctionPolynomial.class, xrd.getBackgroundFunction());
    }

    @Test
    void calibratesChannelsThroughDetector() {
        XRayDiffractometer xrd = new XRayDiffractometer();
        Pattern pattern = new Pattern();
        DataPoint centre = pattern.addPoint(new DataPoint(640, 1));
        DataPoint off = pattern.addPoint(new DataPoint(700, 2));
        // The pattern's two-theta is the angle the detector centre sits at during calibration.
        pattern.setTwoTheta(30.0);

        // With the default detector, calibration leaves x values as they were, so channel 700
        // stays 700.
        xrd.calibratePattern(pattern);
        assertEquals(700.0, off.getXValue());

        xrd.setDetector(new LinearPSD("psd"));
        // After switching to the LinearPSD, each channel x becomes 30° plus atan(offset / 200),
        // with the offset in mm from the detector centre. The pattern's data limits are updated to
        // the new smallest and largest x.
        xrd.calibratePattern(pattern);
        // 1280 channels of 50 um at 200 mm: channel 700 is 60.5 pixels from the centre
        assertEquals(30.0 + Math.toDegrees(Math.atan(0.025 / 200)), centre.getXValue(), 1e-9);
        assertEquals(30.0 + Math.toDegrees(Math.atan(3.025 / 200)), off.getXValue(), 1e-9);
        assertEquals(centre.getXValue(), pattern.getDataLimitsMin(), 1e-12);
        assertEquals(off.getXValue(), pattern.getDataLimitsMax(), 1e-12);
    }
}
