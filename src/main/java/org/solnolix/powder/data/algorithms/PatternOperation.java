/*
 * Abstract base that the pattern operations here, such as SavitzkyGolayFilter, extend to supply
 * apply(); it only stores a replaceOriginalValues flag.
 */
package org.solnolix.powder.data.algorithms;

import org.solnolix.core.base.AbstractBase;

public abstract class PatternOperation extends AbstractBase implements IPatternOperation {

    /**
     * Starts false and changes only through setReplaceOriginalValues.
     */
    private boolean replaceOriginalValues = false;
    
    @Override
    public boolean replaceOriginalValues() {
        return replaceOriginalValues;
    }

    @Override
    public void setReplaceOriginalValues(boolean replaceOriginal) {
        this.replaceOriginalValues = replaceOriginal;
    }
}
