package org.solnolix.powder.data.algorithms;

import java.util.Iterator;

import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;

/**
 * Runs a PatternOperation and copies its result back into the source pattern's points.
 */
@Deprecated
public class PatternFilterHelper {
    
    private PatternOperation patternFilter = null;

    private Pattern patternOriginal = null;

    private boolean replaceOriginalValues = false;

    private boolean replaceModifiedValues = false;

    public PatternFilterHelper(PatternOperation filter, Pattern pattern) {

        patternFilter = filter;
        patternOriginal = pattern;
    }

    public boolean replaceOriginalValues() {
        return replaceOriginalValues;
    }

    /**
     * If it is enabled, the filter will operate on and replace currently determined y values.
     * 
     * @param replaceOriginal
     */
    public void setReplaceOriginalValues(boolean replaceOriginal) {
        this.replaceOriginalValues = replaceOriginal;
    }

    public boolean replaceModifiedValues() {
        return replaceModifiedValues;
    }

    /**
     * If it is enabled, the filtered pattern will be stored as a modified y (yMod) values.
     * 
     * @param replaceModified
     */
    public void setReplaceModifiedValues(boolean replaceModified) {
        this.replaceModifiedValues = replaceModified;
    }

    /**
     * The filter is applied to the pattern
     * 
     * @return the filtered pattern
     */
    public Pattern applyFilter() {

        // calls apply function to get modified pattern
        Pattern modified = patternFilter.apply(patternOriginal);
        
        // replace both original and modified lists with resultant data points
        // for each point in the original pattern
        Iterator<DataPoint> originalIterator = patternOriginal.getOriginalPointList().iterator();
        // Points are paired by position, not by x value; the loop stops at the shorter list, so
        // any extra points in either list are left untouched.
        Iterator<DataPoint> modifiedIterator = modified.getOriginalPointList().iterator();
        while (originalIterator.hasNext() && modifiedIterator.hasNext()) {

            DataPoint originalPoint = originalIterator.next();
            DataPoint modifiedPoint = modifiedIterator.next();
            
            // A point that is disabled in either pattern keeps its values.
            if (originalPoint.isEnabled() && modifiedPoint.isEnabled()) {
                
                if (replaceOriginalValues) {
                    // set the original y values with the modified values
                    originalPoint.setYValue(modifiedPoint.getYValue());
                }
                
                // The two flags are independent; with both set, y and yMod of a point both take
                // the filtered value.
                if (replaceModifiedValues) {
                    originalPoint.setYMod(modifiedPoint.getYValue());
                }
            }
        }
        return modified;
    }
}
