package org.solnolix.powder.instrument;

import org.apache.commons.math3.util.FastMath;
import org.solnolix.core.base.Property;
import org.solnolix.core.optimization.Parameter;

/**
 * Linear detector class
 */
public class LinearPSD extends Detector {

    private Parameter distance = new Parameter(this, "distance", 200.0);
    private Parameter tilt = new Parameter(this, "tilt", 0.0);

    private Property<Integer> maxChannels = new Property<>(this, "MaxChannels", 1280);
    private Property<Integer> pixelPitch = new Property<>(this, "PixelPitch", 50);

    /**
     * Class constructor
     *
     * @param ID String with which to label this object
     */
    public LinearPSD(String ID) {
        super(ID);
        addNode(distance);
        addNode(tilt);
    }

    /**
     * Convert raw (detector) X-value to calibrated (diffraction pattern) value
     *
     * @param x_raw Raw X-value
     * @return Calibrated X-value
     */
    @Override
    public double getXCalibrated(double x_raw) {

        // Channel index relative to the strip centre; the raw value is truncated, so raw 700 with
        // 1280 channels gives 60.
        int channel_pos = (int) x_raw - maxChannels.getValue() / 2;
        // Adding 0.5 puts the position at the pixel centre, and the pitch times 0.001 gives mm;
        // channel 60 gives 60.5*50*0.001 = 3.025 mm.
        double lin_pos_mm = (channel_pos + 0.5) * pixelPitch.getValue() * 0.001;
        double x_mm = lin_pos_mm * FastMath.cos(FastMath.toRadians(tilt.getValue()));
        double y_mm = distance.getValue() + lin_pos_mm * FastMath.sin(FastMath.toRadians(tilt.getValue()));
        // Angle seen from the sample at the given distance; 3.025 mm at 200 mm with zero tilt
        // gives about 0.87 degrees.
        return FastMath.toDegrees(FastMath.atan2(x_mm, y_mm));

    }

}
