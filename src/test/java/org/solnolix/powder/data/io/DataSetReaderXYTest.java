/*
 * Reads XY text from memory and checks how it is split into patterns and classified. Lines
 * starting with "#" are skipped, except "#@pattern", which starts a new pattern. Columns may be
 * separated by spaces, a bar or a tab, and values may use exponent notation. A header row reading
 * "2-theta Calculated" marks its pattern SIMULATED. Rejected header or value lines are reported by
 * their 1-based line number.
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
import org.solnolix.powder.data.Data;
import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.DataSet;
import org.solnolix.powder.data.Pattern;

class DataSetReaderXYTest {

    /**
     * Wraps the text in a BufferedReader over a StringReader, so each case is parsed without
     * touching a file.
     */
    private static DataSet read(String text) throws IOException {
        return new DataSetReaderXY(new BufferedReader(new StringReader(text))).read();
    }

    @Test
    void readsTwoPatternsWithHeader() throws IOException {
        // The second block has no header and mixes separators: "20.0|7" uses a bar and "20.5\t8e1"
        // uses a tab. Both must still parse as two columns.
        DataSet data = read("""
                # scan of a sample
                #@pattern first
                2-theta Calculated
                10.0 100
                10.5 150.5
                #@pattern second
                20.0|7
                20.5\t8e1
                21.0 9
                """);
        assertEquals(2, data.getPatternNumber());
        Pattern first = (Pattern) data.getPattern(0);
        List<DataPoint> points = first.getOriginalPointList();
        assertEquals(2, points.size());
        assertEquals(10.5, points.get(1).getXValue());
        assertEquals(150.5, points.get(1).getYValue());
        assertEquals(Data.DataMode.SIMULATED, first.getDataMode());
        List<DataPoint> second = data.getPattern(1).getOriginalPointList();
        assertEquals(3, second.size());
        // The middle point was written as 8e1 and reads back as 80.0.
        assertEquals(80.0, second.get(1).getYValue());
        // Without a header row, the second pattern stays EXPERIMENTAL.
        assertEquals(Data.DataMode.EXPERIMENTAL, data.getPattern(1).getDataMode());
    }

    @Test
    void rejectsBadColumns() {
        IOException header = assertThrows(DataFormatException.class, () -> read("2theta counts\n10 1\n"));
        assertTrue(header.getMessage().contains("Line 1"), header.getMessage());
        IOException value = assertThrows(DataFormatException.class, () -> read("10 1\n11 NaN\n"));
        assertTrue(value.getMessage().contains("Line 2"), value.getMessage());
    }
}
