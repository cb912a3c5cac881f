package org.solnolix.structure.diffraction;

/**
 * One line of a radiation: its wavelength in Å and its intensity ratio.
 */
public class RadiationComponent {

    private final double waveLength;

    private final double ratio;

    public RadiationComponent(double waveLength, double ratio) {
        this.waveLength = waveLength;
        this.ratio = ratio;
    }

    public double getWaveLength() {
        return waveLength;
    }

    public double getRatio() {
        return ratio;
    }
}
