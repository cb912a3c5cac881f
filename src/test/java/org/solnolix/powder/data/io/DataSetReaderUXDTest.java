/*
 * Reads UXD text with DataSetReaderUXD, where key = value lines before a data section set the grid
 * and metadata. The tests check counts placed on that grid and the errors for misplaced or
 * malformed rows.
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

class DataSetReaderUXDTest {

    private static DataSet read(String text) throws IOException {
        return new DataSetReaderUXD(new BufferedReader(new StringReader(text))).read();
    }

    /** Counts on the _START/_STEPSIZE grid, spread over two lines. */
    @Test
    void readsCountsOnGrid() throws IOException {
        // The third count lands at 10.000 + 2·0.020 = 10.04. The quotes around the sample value
        // are dropped, and its key is kept under a uxd. prefix.
        DataSet data = read("""
                ; exported scan
                _FILEVERSION = 1
                _SAMPLE = 'quartz'
                _DRIVE = 'COUPLED'
                _START = 10.000
                _STEPSIZE = 0.020
                _COUNTS
                   100   120
                   140
                """);
        assertEquals(1, data.getPatternNumber());
        List<DataPoint> points = data.getPattern(0).getOriginalPointList();
        assertEquals(3, points.size());
        assertEquals(10.04, points.get(2).getXValue(), 1e-9);
        assertEquals(140.0, points.get(2).getYValue());
        assertEquals("quartz", data.getPattern(0).getMetadata().get("uxd._SAMPLE"));
    }

    @Test
    void rejectsBadData() {
        IOException early = assertThrows(DataFormatException.class,
                () -> read("_START=10\n10.0 100\n_2THETACOUNTS\n"));
        assertTrue(early.getMessage().startsWith("Line 2: Expected UXD _2THETACOUNTS"), early.getMessage());
        IOException value = assertThrows(DataFormatException.class,
                () -> read("_2THETACOUNTS\n10.0 100\n10.02 1O0\n"));
        assertTrue(value.getMessage().startsWith("Line 3:"), value.getMessage());
    }
}
