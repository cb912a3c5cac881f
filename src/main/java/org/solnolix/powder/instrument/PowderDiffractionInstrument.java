/*
 * Extends Instrument with powder settings: a scale-factor parameter, measurement and scan
 * geometry, a sample position, selectable profile, asymmetry and background functions, and an
 * optional detector. The geometries are stored as display text in Properties and turned back into
 * enum constants on read, with a default when no match is found. getNodes assembles the child list
 * from the superclass nodes plus these members. calibratePattern depends on setDetector having
 * been called first; without a detector it leaves the pattern unchanged.
 */
package org.solnolix.powder.instrument;

import java.util.ArrayList;
import java.util.List;

import org.solnolix.core.base.BaseDynamic;
import org.solnolix.core.base.IBase;
import org.solnolix.core.base.Property;
import org.solnolix.core.optimization.Parameter;
import org.solnolix.core.utils.EnumUtils;
import org.solnolix.powder.data.AbstractPattern;
import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Instrument;
import org.solnolix.powder.data.Pattern;
import org.solnolix.powder.profile.AsymmetryFunction;
import org.solnolix.powder.profile.AsymmetryFunctionFactory;
import org.solnolix.powder.profile.BackgroundFunction;
import org.solnolix.powder.profile.BackgroundFunctionFactory;
import org.solnolix.powder.profile.ProfileFunction;
import org.solnolix.powder.profile.ProfileFunctionFactory;
import org.solnolix.structure.structure.Position;

/**
 * Non-dispersive diffraction instrument. Is an extension of Instrument class with added attributes specific
 * to powder diffraction.
 */
public abstract class PowderDiffractionInstrument extends Instrument {

    public static final String SCALE_FACTOR = "Scale factor";
    /**
     * This is the cap that XRayDiffractometer.getD returns when the corrected theta is
     * non-positive or the computed d-spacing exceeds it.
     */
    public static final double DSPACING_MAX = 1000.0;
        /**
     * Possible measurement geometries
     */
    public enum MeasurementGeometry {
        /**
         * setMeasurementGeometry stores this toString text, and getMeasurementGeometry passes the
         * stored text to EnumUtils.find, so renaming it changes what is written and read.
         */
        REFLECTION {
            public String toString() {
                return "Reflection";
            }
        },
        TRANSMISSION {
            public String toString() {
                return "Transmission";
            }
        },
    }

    /**
     * Possible scan geometries
     */
    public enum ScanGeometry {
        THETA_TWOTHETA {
            public String toString() {
                return "theta-2theta";
            }
        },
        TWOTHETA {
            public String toString() {
                return "2theta";
            }
        },
    }

    /**
     * Assigned in the constructor and registered there through addNode.
     */
    private Parameter scaleFactor = null;

    @Deprecated
    private Position samplePosition = null;

    /**
     * Stays null until setDetector is called, and calibratePattern does nothing while it is null.
     */
    private Detector detector = null;

    private Property<String> measurementGeometry = new Property<>(this, "MeasurementGeometry", MeasurementGeometry.REFLECTION.toString());
    private Property<String> scanGeometry = new Property<>(this, "ScanGeometry", ScanGeometry.THETA_TWOTHETA.toString());

    /**
     * Each BaseDynamic holds the choices offered by its factory, and the matching get...Function
     * method returns the active one.
     */
    private BaseDynamic<ProfileFunction> profileFunction = new BaseDynamic<>(this, ProfileFunctionFactory.getInstance());
    private BaseDynamic<AsymmetryFunction> asymmetryFunction = new BaseDynamic<>(this, AsymmetryFunctionFactory.getInstance());

    @Deprecated
    private BaseDynamic<BackgroundFunction> backgroundFunction =
            new BaseDynamic<>(this, BackgroundFunctionFactory.getInstance());

    /**
     * Constructor
     */
    public PowderDiffractionInstrument() {
        super();
        // The sample position starts at the origin and is not passed to addNode; getNodes lists it
        // through getSamplePosition.
        samplePosition = new Position(this, "Sample position", 0, 0, 0);
        addNode(scaleFactor = new Parameter(this, SCALE_FACTOR, 1.0));
    }

    @Override
    public List<? extends IBase> getNodes() {
        // A new list is built on each call, so changing it leaves the instrument's fields
        // untouched; after setSamplePosition(null), the list holds a null entry.
        final List<IBase> nodes = new ArrayList<>();
        nodes.addAll(super.getNodes());
        nodes.add(getRadiation());
        nodes.add(measurementGeometry);
        nodes.add(scanGeometry);
        nodes.add(getSamplePosition());
        nodes.add(profileFunction);
        nodes.add(asymmetryFunction);
        nodes.add(backgroundFunction);
        return nodes;
    }

    /**
     * Get used measurement geometry
     *
     * @return Measurement geometry mode
     */
    public MeasurementGeometry getMeasurementGeometry() {
        // Stored text that EnumUtils.find cannot resolve falls back to REFLECTION instead of
        // failing.
        return EnumUtils.find(MeasurementGeometry.class, measurementGeometry.getValue()).orElse(MeasurementGeometry.REFLECTION);
    }

    /**
     * Set measurement geometry
     *
     * @param geometry Geometry to set
     */
    public void setMeasurementGeometry(final MeasurementGeometry geometry) {
        // Calls toString on the argument, so geometry must not be null.
        measurementGeometry.setValue(geometry.toString());
    }

    /**
     * Get used scan geometry
     *
     * @return Scan geometry mode
     */
    public ScanGeometry getScanGeometry() {
        // Unresolvable text falls back to THETA_TWOTHETA.
        return EnumUtils.find(ScanGeometry.class, scanGeometry.getValue()).orElse(ScanGeometry.THETA_TWOTHETA);
    }

    /**
     * Set scan geometry
     *
     * @param geometry Geometry to set
     */
    public void setScanGeometry(final ScanGeometry geometry) {
        scanGeometry.setValue(geometry.toString());
    }

    /**
     * Converts raw detector x-values of the pattern points to calibrated values
     *
     * @param rawPattern Intensity pattern
     */
    public void calibratePattern(AbstractPattern rawPattern) {
        if (detector == null) {
            return;
        }

        // Only points whose parent node is a Pattern are recalibrated; every other point keeps its
        // current x-value.
        for (DataPoint point : rawPattern.getOriginalPointList()) {
            // calibrated x-value is shifted by the 2-theta of the parent pattern
            final IBase parent = point.getParentNode();
            if (parent instanceof Pattern) {
                final double two_theta_offset = ((Pattern)parent).getTwoTheta();
                // For example, a parent 2-theta of 20 with a PointDetector and a raw x of 1.5
                // gives 21.5, since PointDetector returns the raw value.
                point.setXValue(two_theta_offset + detector.getXCalibrated(point.getXRaw()));
            }
        }
        // Runs once, after every point has been rewritten; it is skipped entirely when no detector
        // is set.
        rawPattern.resetActiveDomain();
    }

    public void setDetector(final Detector detector) {
        // Passing null makes later calibratePattern calls no-ops.
        this.detector = detector;
    }

    public double getScaleFactor() {
        return scaleFactor.getValue();
    }

    public void setScaleFactor(final double value) {
        scaleFactor.setValue(value);
    }

    public Position getSamplePosition() {
        return samplePosition;
    }

    public void setSamplePosition(final Position position) {
        // The new object is the one that getNodes lists and that XRayDiffractometer reads the Z
        // displacement from.
        this.samplePosition = position;
    }

    public BaseDynamic<ProfileFunction> getProfileFunctionList() {
        return profileFunction;
    }

    public ProfileFunction getProfileFunction() {
        return profileFunction.getActiveItem();
    }

    public BaseDynamic<AsymmetryFunction> getAsymmetryFunctionList() {
        return asymmetryFunction;
    }

    public AsymmetryFunction getAsymmetryFunction() {
        return asymmetryFunction.getActiveItem();
    }

    public BaseDynamic<BackgroundFunction> getBackgroundFunctionList() {
        return backgroundFunction;
    }

    public BackgroundFunction getBackgroundFunction() {
        return backgroundFunction.getActiveItem();
    }

}
