package org.solnolix.powder.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.solnolix.core.utils.DoublePair;

class PatternTest {

    /** Points 10, 11, ..., 20. */
    private static Pattern steps() {
        Pattern pattern = new Pattern();
        for (int x = 10; x <= 20; x++) {
            pattern.addPoint(new DataPoint(x, x));
        }
        return pattern;
    }

    private static List<Double> xs(List<DataPoint> points) {
        return points.stream().map(DataPoint::getXValue).toList();
    }

    /** Enabled points: enabled, inside the limits, outside each excluded region (bounds inclusive). */
    @Test
    void enabledPointsSkipExcludedAndLimits() {
        Pattern pattern = steps();
        pattern.getExcludedRegionsList().addItem(new ExcludedRegion(12, 13.5));
        pattern.setActiveDomain(new DoublePair(11, 18));
        pattern.getOriginalPointList().get(6).setEnabled(false);
        assertEquals(List.of(11.0, 14.0, 15.0, 17.0, 18.0), xs(pattern.getEnabledPointList()));
    }

    /** Index ranges clamp to the domain; a miss takes the nearer neighbour, the larger on a tie; a range past the end is invalid. */
    @Test
    void indicesOfRangePartlyOutsideDomain() {
        Pattern pattern = steps();
        assertEquals(0, pattern.getClosestIndex(new DataPoint(10.2, 0)));
        assertEquals(13.0, pattern.getClosestPoint(new DataPoint(13.1, 0)).getXValue());
        assertEquals(3, pattern.getClosestIndex(new DataPoint(12.5, 0)));
        assertEquals(10, pattern.getClosestIndex(new DataPoint(30, 0)));
        assertEquals(0, pattern.getClosestIndex(new DataPoint(2, 0)));
        // 5..12.5 clamps to 10..12.5, indices 0..3
        assertEquals(3, pattern.getRangeIndex(5, 12.5).getRange());
        // 15..30 clamps to 15..20, indices 5..10
        assertEquals(5, pattern.getRangeIndex(15, 30).getRange());
        assertEquals(-1, pattern.getRangeIndex(25, 30).getRange());
    }

    /** Points at x <= 0 stay enabled; the step is the span over the gaps; metadata keeps its order and stays modifiable. */
    @Test
    void negativeAxisStepAndMetadata() {
        Pattern pattern = DataSetTest.pattern(-1, -0.5, 0, 0.5, 1);
        assertEquals(5, pattern.getEnabledPointList().size());
        assertEquals(0.5, pattern.getAverageStepSize());
        pattern.setMetadata(new LinkedHashMap<>(Map.of("b", "1")));
        pattern.getMetadata().put("a", "2");
        assertEquals(List.of("b", "a"), List.copyOf(pattern.getMetadata().keySet()));
    }
}
