package org.solnolix.powder.data.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.solnolix.core.base.BaseList;
import org.solnolix.core.base.IBase;
import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.Pattern;

/**
 * Writing filtered values back into the original pattern, and the data processing step's
 * operations.
 */
class PatternOperationTest {

    /** y = 1, 2, 3 */
    static Pattern pattern() {
        Pattern pattern = new Pattern();
        for (int i = 1; i <= 3; i++) {
            pattern.addPoint(new DataPoint(10 + i, i));
        }
        return pattern;
    }

    static double[] y(Pattern pattern, boolean mod) {
        return pattern.getOriginalPointList().stream().mapToDouble(p -> mod ? p.getYMod() : p.getYValue())
                .toArray();
    }

    @Test
    void applyFilterWritesYModAndYOnlyWhenReplacing() {
        ScaleOffsetOperation doubling = new ScaleOffsetOperation(2, 0);
        Pattern original = pattern();

        Pattern filtered = doubling.applyFilter(original);
        assertEquals(List.of(2.0, 4.0, 6.0),
                filtered.getOriginalPointList().stream().map(DataPoint::getYValue).toList());
        assertEquals(1, y(original, false)[0]);
        assertEquals(2, y(original, true)[0]);

        doubling.setReplaceOriginalValues(true);
        doubling.applyFilter(original, true);
        assertEquals(1, y(original, false)[0]);
        doubling.applyFilter(original);
        assertEquals(2, y(original, false)[0]);
        assertEquals(2, y(original, true)[0]);
    }

    @Test
    @SuppressWarnings("deprecation")
    void filterHelperWritesAsItsFlagsSayAndSkipsDisabledPoints() {
        Pattern original = pattern();
        original.getOriginalPointList().get(2).setEnabled(false);
        PatternFilterHelper helper = new PatternFilterHelper(new ScaleOffsetOperation(2, 0), original);

        helper.applyFilter();
        assertEquals(1, y(original, true)[0]);

        helper.setReplaceModifiedValues(true);
        helper.applyFilter();
        assertEquals(2, y(original, true)[0]);
        assertEquals(1, y(original, false)[0]);

        helper.setReplaceOriginalValues(true);
        helper.applyFilter();
        assertEquals(2, y(original, false)[0]);
        assertEquals(3, y(original, false)[2]);
        assertEquals(3, y(original, true)[2]);
    }

    @Test
    void dataProcessingStepListsItsOperationsInOrder() {
        DataProcessingStep step = new DataProcessingStep();
        BaseList<?> list = (BaseList<?>) step.getNodes().get(0);
        List<? extends IBase> operations = list.getNodes();
        assertEquals(3, operations.size());
        assertInstanceOf(BackgroundRemover.class, operations.get(0));
        assertInstanceOf(RadiationComponentStripper.class, operations.get(1));
        assertInstanceOf(OutlierRemover.class, operations.get(2));
        assertEquals(step, list.getParentNode());
    }
}
