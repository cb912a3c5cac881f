/*
 * Defines pattern operations. apply builds a new pattern, and applyFilter writes that pattern's y
 * values back onto the input's points. The points are paired by position until either list ends.
 */
package org.solnolix.powder.data.algorithms;

import java.util.Iterator;

import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;

public interface IPatternOperation {
    public Pattern apply(Pattern pattern);

    public boolean replaceOriginalValues();

    public void setReplaceOriginalValues(boolean replace);

    public default boolean replaceModifiedValues() {
        return true;
    }

    public default Pattern applyFilter(Pattern original) {
        return applyFilter(original, false);
    }

    public default Pattern applyFilter(Pattern original, boolean previewOnly) {
        Pattern modified = apply(original);

        Iterator<DataPoint> originalIterator = original.getOriginalPointList().iterator();
        Iterator<DataPoint> modifiedIterator = modified.getOriginalPointList().iterator();

        while (originalIterator.hasNext() && modifiedIterator.hasNext()) {
            DataPoint originalPoint = originalIterator.next();
            DataPoint modifiedPoint = modifiedIterator.next();

            // Original y values change only when the operation asks for it and this is not a
            // preview; previews still set yMod when replaceModifiedValues holds, which is true by
            // default.
            if (replaceOriginalValues() && !previewOnly) {
                originalPoint.setYValue(modifiedPoint.getYValue());

            }

            if (replaceModifiedValues()) {
                originalPoint.setYMod(modifiedPoint.getYValue());
            }
        }

        return modified;
    }
}
