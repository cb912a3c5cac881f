/*
 * Reads MDI text with DataSetReaderMDI: a title line, then for each range a header line followed
 * by its counts. The tests check the grid, the anode metadata and the labels. They also check the
 * failures when a header's endpoint or a count is wrong.
 */
package org.solnolix.powder.data.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.DataSet;

class DataSetReaderMDITest {

    private static DataSet read(String text) throws IOException {
        return new DataSetReaderMDI(new BufferedReader(new StringReader(text))).read();
    }

    @Test
    void readsTwoRanges() throws IOException {
        // Counts may span lines. Each header gives start, step, anode, end and count, and the end
        // 10 + 0.02·(3 − 1) = 10.04 agrees with the count.
        DataSet data = read("""
                Corundum 2T(10-10.04)
                10.00 .02 2.0 Cu 1.540562 10.04 3
                 100 120
                 140
                30.0 0.05 1.0 Co 1.78897 30.05 2
                 7 8
                """);
        assertEquals(2, data.getPatternNumber());
        List<DataPoint> first = data.getPattern(0).getOriginalPointList();
        assertEquals(3, first.size());
        assertEquals(10.04, first.get(2).getXValue(), 1e-9);
        assertEquals(140.0, first.get(2).getYValue());
        List<DataPoint> second = data.getPattern(1).getOriginalPointList();
        assertEquals(30.05, second.get(1).getXValue(), 1e-9);
        assertEquals(8.0, second.get(1).getYValue());
        assertEquals("Co", data.getPattern(1).getMetadata().get("mdi.anode"));
        // The title gets a one-based range suffix.
        assertEquals("Corundum 2T(10-10.04) [range 2]", data.getPattern(1).getLabel());
    }

    @Test
    void rejectsBadRanges() {
        IOException end = assertThrows(DataFormatException.class,
                () -> read("title\n10.0 0.02 1.0 Cu 1.54 10.1 3\n1 2 3\n"));
        assertTrue(end.getMessage().startsWith("Line 2: MDI endpoint disagrees"), end.getMessage());
        IOException value = assertThrows(DataFormatException.class,
                () -> read("title\n10.0 0.02 1.0 Cu 1.54 10.04 3\n1 2\nx3\n"));
        assertTrue(value.getMessage().startsWith("Line 4:"), value.getMessage());
    }
}
