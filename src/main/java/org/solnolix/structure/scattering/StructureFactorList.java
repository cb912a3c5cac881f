package org.solnolix.structure.scattering;

import java.util.ArrayList;
import java.util.List;

import org.solnolix.core.base.AbstractBase;

/**
 * The structure factors of one phase; the label is the phase's name.
 */
public class StructureFactorList extends AbstractBase {

    private final List<StructureFactor> structureFactors = new ArrayList<>();

    public StructureFactorList(String label) {
        setLabel(label);
    }

    /**
     * @return the live, modifiable list
     */
    public List<StructureFactor> getStructureFactors() {
        return structureFactors;
    }
}
