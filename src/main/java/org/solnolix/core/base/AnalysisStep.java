/*
 * Abstract tree node whose subclasses fill in both stages; run returns AnalysisResultsStandard and
 * either stage fails with AnalysisException.
 */
package org.solnolix.core.base;

import org.solnolix.core.optimization.AnalysisResultsStandard;

/**
 * A step of an analysis: it is updated from its inputs, then run.
 */
public abstract class AnalysisStep extends AbstractBase {

    public abstract void update() throws AnalysisException;

    public abstract AnalysisResultsStandard run() throws AnalysisException;
}
