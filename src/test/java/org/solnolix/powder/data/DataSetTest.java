package org.solnolix.powder.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.solnolix.core.utils.DoublePair;
import org.solnolix.powder.instrument.XRayDiffractometer;

class DataSetTest {

    static Pattern pattern(double... x) {
        Pattern pattern = new Pattern();
        for (double value : x) {
            pattern.addPoint(new DataPoint(value, value * 10));
        }
        return pattern;
    }

    /**
     * Two patterns and a group: the union domain, limits pushed only where the range comes from the
     * parent, the active pattern fallback and patternList flattening the group.
     */
    @Test
    void holdsPatternsAndGroup() {
        DataSet dataset = new DataSet();
        Pattern first = pattern(5, 40, 80);
        Pattern own = pattern(20, 60);
        own.setRangeFromParent(false);
        Pattern grouped = pattern(30, 120);
        PatternGroup group = new PatternGroup();
        group.addNode(grouped);
        dataset.addPattern(first);
        dataset.addPattern(own);
        dataset.addPattern(group);

        DoublePair domain = dataset.getDomain();
        assertEquals(5.0, domain.getMin());
        assertEquals(120.0, domain.getMax());

        double ownMax = own.getDataLimitsMax();
        dataset.setActiveDomain(new DoublePair(10, 50));
        assertEquals(10.0, first.getDataLimitsMin());
        assertEquals(50.0, first.getDataLimitsMax());
        assertEquals(50.0, grouped.getDataLimitsMax());
        assertEquals(ownMax, own.getDataLimitsMax());
        assertEquals(List.of(first.getOriginalPointList().get(1)), first.getEnabledPointList());

        assertSame(first, dataset.getActivePattern());
        first.setEnabled(false);
        assertSame(own, dataset.getActivePattern());
        dataset.setActiveData(2);
        assertSame(group, dataset.getActiveNode());
        assertSame(grouped, dataset.getActivePattern());

        assertEquals(List.of(first, own, grouped), dataset.patternList());
    }

    private static void assertRange(double min, double max, DoublePair range) {
        assertEquals(min, range.getMin());
        assertEquals(max, range.getMax());
    }

    /** Negative domains, a group's own active domain, and parents set through a group or cleared on removal. */
    @Test
    void negativeDomainsGroupsAndParents() {
        Instrument instrument = new XRayDiffractometer();
        DataSet dataset = new DataSet(instrument);
        dataset.addPattern(pattern(-3, -2, -1));
        dataset.addPattern(pattern(-2, -0.5));
        assertRange(-3, -0.5, dataset.getDomain());
        assertRange(-3, -0.5, dataset.getActiveDomain());

        PatternGroup group = new PatternGroup();
        Pattern before = pattern(30, 40);
        group.addNode(before);
        dataset.addPattern(group);
        Pattern after = pattern(50, 55);
        group.addNode(after);
        assertSame(instrument, before.getInstrument());
        assertSame(instrument, after.getInstrument());
        assertEquals(0, group.getExcludedRegionsList().getNodes().size());
        group.setActiveDomain(new DoublePair(32, 52));
        assertRange(32, 52, group.getActiveDomain());
        group.resetActiveDomain();
        assertRange(30, 55, group.getActiveDomain());

        AbstractPattern removed = dataset.getPattern(0);
        dataset.removePattern(removed);
        assertNull(removed.getParentNode());
        assertNull(removed.getInstrument());
    }
}
