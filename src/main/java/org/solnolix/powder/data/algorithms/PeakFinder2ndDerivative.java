package org.solnolix.powder.data.algorithms;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;
import org.solnolix.powder.data.PatternPeak;

/**
 * Class that determines the peaks present in a Pattern applying sequentially
 * the data curve manipulation operations: 1)BackgroundRemover 2)RadiationComponentStripper 3)SavitzkyGolayFilter 4)SecondDerivativeOperation
 * 
 */
public class PeakFinder2ndDerivative {
    
    /**
     * The four operations run in a fixed order; each one after the first works on the previous
     * result.
     */
    private BackgroundRemover bgremover = new BackgroundRemover();

    private SavitzkyGolayFilter sgFilter = new SavitzkyGolayFilter();

    private RadiationComponentStripper stripper = new RadiationComponentStripper();

    private SecondDerivativeOperation d2filter = new SecondDerivativeOperation();
    
    /**
     * min value accepted for the smoothing conditioning
     * operation 'SavitzkyGolayFilter'
     */
    public final static int MIN_SMOOTHING = 0;

    /**
     * max value accepted for the smoothing conditioning
     * operation 'SavitzkyGolayFilter'
     */
    public final static int MAX_SMOOTHING = 50;
    
    /**
     * Average peak HWHM value
     */
    private double meanHWHM = 0.1;

    /**
     * Minimum intensity of peaks to add to the list, as a percentage
     * of the intensity range of the pattern
     */
    private double minIntensity = 2.5;

    public PeakFinder2ndDerivative() {
        bgremover.setMinValueCorrection(BackgroundRemover.MinValueCorrection.Automatic);
        // Five points on each side of the smoothing window, which matches the filter's own
        // default.
        sgFilter.setBasePointsNumber(5);
        
    }

    /**
     * @return the meanHWHM
     */
    public double getAverageHWHM() {
    return meanHWHM;
    }

    /**
     * @param hwhm the meanHWHM to set
     */
    public void setAverageHWHM(double hwhm) {
    this.meanHWHM = hwhm;
    }

    /**
     * @return the minIntensity
     */
    public double getMinIntensity() {
    return minIntensity;
    }

    /**
     * @param min the minIntensity to set
     */
    public void setMinIntensity(double min) {
    this.minIntensity = min;
    }
    
    /**
     * Returns the background removal pre-filter of the Pattern data.
     * 
     * @return BackgroundRemover object initialized with algorithm parameters.
     */
    public BackgroundRemover getBackgroundRemover() {
        return bgremover;
    }

    /**
     * Returns the smoothing pre-filter of the Pattern data.
     * 
     * @return SavitzkyGolayFilter object initialized with algorithm
     *         parameters.
     */
    public SavitzkyGolayFilter getSmoothingFilter() {
        return sgFilter;
    }

    /**
     * Returns the radiation strip pre-filter of the Pattern data.
     * 
     * @return RadiationComponentStripper object initialized with algorithm
     *         parameters.
     */
    public RadiationComponentStripper getStripper() {
        return stripper;
    }
        
    /**
     * Returns the list of peak x positions corresponding to those maximum values on the 
     * applied filters: 1)BackgroundRemover 2)RadiationComponentStripper 3)SavitzkyGolayFilter 4)SecondDerivativeOperation
     * 
     * @param original Pattern to be filtered.
     */
    public List<PatternPeak> findPeakPositions(Pattern original) {

        // A negative second derivative marks the concave region around a maximum; zero is the sign
        // boundary.
        final double NEG_VALUE = 0.0;

        Pattern filtered = original;

        // apply background removal to the Pattern
        bgremover.setMinValueCorrection(//
                BackgroundRemover.MinValueCorrection.Automatic);
        if (bgremover.isEnabled()) {
            // If background removal is disabled, 'filtered' stays the original Pattern object.
            filtered = bgremover.apply(original);
        }
        
        // apply strip K-alpha2 to the Pattern 
        stripper.setRadiation(original.getInstrument().getRadiation());
        if (stripper.isEnabled()) {
            // a radiation of one component or a pattern too short to strip is left unstripped
            filtered = Objects.requireNonNullElse(stripper.apply(filtered), filtered);
        }
        
        // apply smoothing filter to the Pattern
        if (sgFilter.isEnabled()) {
            filtered = sgFilter.apply(filtered);
        }
        
        // replace filtered Pattern value to visualize in the plot
        Iterator<DataPoint> original_it = original.getOriginalPointList().iterator();
        Iterator<DataPoint> filtered_it = filtered.getOriginalPointList().iterator();
        while (original_it.hasNext() && filtered_it.hasNext()) {
            original_it.next().setYMod(filtered_it.next().getYValue());
        }
        
        // apply second derivative filter transform to the Pattern
        Pattern derived2 = d2filter.apply(filtered);

        // minimum intensity threshold from the intensity range
        double yMin = original.getYExpMin();
        double yMax = original.getYExpMax();
        // Example: minIntensity 2.5, yMin 100, yMax 4100 gives a threshold of 0.025 * 4000 = 100
        // above the background written by the enabled background remover, else above yMin.
        double intensityThreshold = (minIntensity / 100) * Math.abs(yMax - yMin);
        double width = 0;

        // peak finding
        List<DataPoint> activePoints = derived2.getEnabledPointList();
        List<PatternPeak> peaks = new ArrayList<PatternPeak>();
        for (int np = 0; np < activePoints.size(); np++) {

            // get the i-th x, y values of the second derivative Pattern
            double x = activePoints.get(np).getXValue();
            double y = activePoints.get(np).getYValue();

            // conditions are required to determine a peak if previous
            // conditions were fulfilled.
            if ((y > NEG_VALUE) && (width > getAverageHWHM())) {

                // the new added peak position depend on the HWHM
                // computed to be the half of the interval width.
                double x_pos = x - width / 2;

                // obtain the closest point to the possible peak position.
                DataPoint peakPoint = original.getClosestPoint(new DataPoint(x_pos, 0.0));

                // if intensity condition is fulfilled add peak to the list
                double base = bgremover.isEnabled() ? peakPoint.getBackground() : yMin;
                if (Math.abs(peakPoint.getYValue() - base) > intensityThreshold) {
                    peaks.add(new PatternPeak(x_pos, peakPoint.getYValue()));
                }

                // reset the interval width
                width = 0;
            }
            // keep counting of HWHM interval
            else if ((y < NEG_VALUE) && (np > 0)) {

                // accumulate the width of the negative interval
                width += x - activePoints.get(np - 1).getXValue();
            }
            // a negative interval narrower than the HWHM ends without a peak
            else if (y > NEG_VALUE) {
                width = 0;
            }
        }
        return peaks;
    }
}
