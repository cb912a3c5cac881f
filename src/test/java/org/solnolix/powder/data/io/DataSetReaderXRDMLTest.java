/*
 * Wraps one or more scan elements in an XRDML root and reads them with DataSetReaderXRDML. Each
 * scan yields one pattern whose x values span the 2θ start and end positions over its counts. The
 * failing cases are a scan without 2θ positions and XML that does not parse, which must be
 * reported with its line.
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

class DataSetReaderXRDMLTest {

    private static DataSet read(String text) throws IOException {
        return new DataSetReaderXRDML(new BufferedReader(new StringReader(text))).read();
    }

    /**
     * The second positions element is always Omega, so a scan has 2θ positions only when axis is
     * 2Theta.
     */
    private static String scan(String axis, String start, String end, String counts) {
        return """
                  <scan scanAxis="Gonio" status="Completed">
                   <dataPoints>
                    <positions axis="%s" unit="deg">
                     <startPosition>%s</startPosition><endPosition>%s</endPosition>
                    </positions>
                    <positions axis="Omega" unit="deg"><startPosition>5</startPosition><endPosition>5.02</endPosition></positions>
                    <commonCountingTime unit="seconds">1.0</commonCountingTime>
                    <intensities unit="counts">%s</intensities>
                   </dataPoints>
                  </scan>
                """.formatted(axis, start, end, counts);
    }

    private static String document(String scans) {
        return """
                <?xml version="1.0" encoding="UTF-8"?>
                <xrdMeasurements xmlns="http://www.xrdml.com/XRDMeasurement/1.5"
                    xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" status="Completed">
                 <xrdMeasurement measurementType="Scan" status="Completed">
                %s </xrdMeasurement>
                </xrdMeasurements>
                """.formatted(scans);
    }

    /** The document starts with the byte-order mark a UTF-8 reader leaves in the text. */
    @Test
    void readsTwoScans() throws IOException {
        // The second scan has two counts split by a newline, so its points sit at 20.0 and at the
        // end position 20.5. The first scan spreads three counts over 10.00–10.04, putting 10.02
        // in the middle.
        DataSet data = read("\uFEFF" + document(scan("2Theta", "10.00", "10.04", "100 120 140")
                + scan("2Theta", "20.0", "20.5", "7\n 8")));
        assertEquals(2, data.getPatternNumber());
        List<DataPoint> first = data.getPattern(0).getOriginalPointList();
        assertEquals(3, first.size());
        assertEquals(10.02, first.get(1).getXValue(), 1e-9);
        assertEquals(120.0, first.get(1).getYValue());
        List<DataPoint> second = data.getPattern(1).getOriginalPointList();
        assertEquals(20.5, second.get(1).getXValue());
        assertEquals(8.0, second.get(1).getYValue());
        // The x unit is recorded as metadata on each pattern.
        assertEquals("degree_2theta", data.getPattern(1).getMetadata().get("x_unit"));
    }

    @Test
    void rejectsBadScans() {
        IOException axis = assertThrows(IOException.class,
                () -> read(document(scan("Omega", "10", "11", "1 2"))));
        assertTrue(axis.getMessage().contains("missing 2Theta positions"), axis.getMessage());
        IOException xml = assertThrows(DataFormatException.class,
                () -> read(document(scan("2Theta", "10", "11", "1 2")).replace("</scan>", "</scn>")));
        assertTrue(xml.getMessage().startsWith("Line 14:"), xml.getMessage());
    }
}
