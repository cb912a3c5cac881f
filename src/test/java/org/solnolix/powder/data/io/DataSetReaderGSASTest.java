/*
 * Parses GSAS text through DataSetReaderGSAS. Each BANK must become one pattern on its CONST grid,
 * with σ taken from the STD or ESD layout. A short bank or a non-numeric value must fail with its
 * line number.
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

class DataSetReaderGSASTest {

    private static DataSet read(String text) throws IOException {
        return new DataSetReaderGSAS(new BufferedReader(new StringReader(text))).read();
    }

    /** A fixed-width STD bank and a whitespace ESD bank on CONST grids in hundredths of a degree. */
    @Test
    void readsTwoBanks() throws IOException {
        // BANK 1 starts at 1000 and steps by 2 hundredths, giving 10.00, 10.02 and 10.04. Its row
        // holds three 8-character fields, and the second, " 4   400", is expected to read as y 400
        // with σ 10. BANK 2 starts at 20.00 in steps of 0.05 and lists value/σ pairs.
        DataSet data = read("""
                Quartz scan
                Instrument parameter file: inst.prm
                BANK 1 3 1 CONST 1000 2 0 0 STD
                 1   100 4   400 1    90
                BANK 2 2 1 CONST 2000 5 0 0 ESD
                   50.0   7.0   60.0   8.0
                """);
        assertEquals(2, data.getPatternNumber());
        List<DataPoint> first = data.getPattern(0).getOriginalPointList();
        assertEquals(3, first.size());
        assertEquals(10.02, first.get(1).getXValue(), 1e-9);
        assertEquals(400.0, first.get(1).getYValue());
        assertEquals(10.0, first.get(1).getSigma(), 1e-9);
        // The label joins the title line and the bank's name.
        assertEquals("Quartz scan BANK 1", data.getPattern(0).getLabel());
        List<DataPoint> second = data.getPattern(1).getOriginalPointList();
        assertEquals(20.05, second.get(1).getXValue(), 1e-9);
        assertEquals(60.0, second.get(1).getYValue());
        assertEquals(8.0, second.get(1).getSigma());
        assertEquals("ESD", data.getPattern(1).getMetadata().get("gsas.type"));
    }

    @Test
    void rejectsBadBanks() {
        IOException shortBank = assertThrows(DataFormatException.class, () -> read("""
                title
                BANK 1 4 1 CONST 1000 2 0 0 STD
                100 120
                """));
        assertTrue(shortBank.getMessage().startsWith("Line 3: GSAS bank 1: expected 4 points, found 2"),
                shortBank.getMessage());
        IOException value = assertThrows(DataFormatException.class, () -> read("""
                title
                BANK 1 2 1 CONST 1000 2 0 0 STD
                100 abc
                """));
        assertTrue(value.getMessage().startsWith("Line 3:"), value.getMessage());
    }
}
