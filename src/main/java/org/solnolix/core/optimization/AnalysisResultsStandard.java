package org.solnolix.core.optimization;

/**
 * The results of an analysis step's run.
 */
public class AnalysisResultsStandard {
}
