/*
 * A checked exception declared by update and run of AnalysisStep.
 */
package org.solnolix.core.base;

/**
 * Thrown when an analysis step cannot be updated or run.
 */
public class AnalysisException extends Exception {

    private static final long serialVersionUID = 1L;
}
