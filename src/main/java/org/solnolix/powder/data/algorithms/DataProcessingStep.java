/*
 * Registers three pattern operations in a factory under their string keys and builds a labelled
 * list of operations from those keys. The list holds background removal, radiation stripping and
 * outlier removal, in that order. update and run do nothing.
 */
package org.solnolix.powder.data.algorithms;

import org.solnolix.core.base.AnalysisException;
import org.solnolix.core.base.AnalysisStep;
import org.solnolix.core.base.BaseList;
import org.solnolix.core.base.ConcreteBaseFactory;
import org.solnolix.core.optimization.AnalysisResultsStandard;

public class DataProcessingStep extends AnalysisStep {
    public static final String DATA_PROCESSING = "DataProcessing";
    private ConcreteBaseFactory<PatternOperation> operationFactory = new ConcreteBaseFactory<>("Pattern Operation");
    private BaseList<PatternOperation> operations;

    public DataProcessingStep() {
        operationFactory.addElement(BackgroundRemover.BACKGROUND_REMOVER, BackgroundRemover::new);
        operationFactory.addElement(OutlierRemover.OUTLIER_REMOVER, OutlierRemover::new);
        operationFactory.addElement(RadiationComponentStripper.RADIATION_COMPONENT_STRIPPER, RadiationComponentStripper::new);

        // Items are added below by the same string keys registered above.
        operations = new BaseList<>(this, operationFactory);

        operations.setLabel("Data processing operations");

        operations.addItem(BackgroundRemover.BACKGROUND_REMOVER);
        operations.addItem(RadiationComponentStripper.RADIATION_COMPONENT_STRIPPER);
        operations.addItem(OutlierRemover.OUTLIER_REMOVER);

        addNode(operations);
    }

    public void update() throws AnalysisException {
    }

    /**
     * Returns null, so callers get no results object from this step.
     */
    public AnalysisResultsStandard run() throws AnalysisException {
        return null;
    }

}
