package org.solnolix.structure.diffraction;

import java.util.ArrayList;
import java.util.List;

import org.solnolix.core.base.IBase;

/**
 * The peaks of a pattern that belong to no phase, by position.
 */
public class PeaksListModelFreePeaks {

    private final IBase pattern;

    private final List<Double> peaks = new ArrayList<>();

    private boolean visible = false;

    public PeaksListModelFreePeaks(IBase pattern) {
        this.pattern = pattern;
    }

    public List<Double> getPeaksList() {
        return peaks;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
