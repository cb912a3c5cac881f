/*
 * Feeds CIF text through a BufferedReader to DataSetReaderCIF. Each data_ block must become one
 * pattern, with intensities, standard uncertainties and 2θ taken from explicit columns or from a
 * range grid. Malformed loop rows must fail with the offending line.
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

class DataSetReaderCIFTest {

    private static DataSet read(String text) throws IOException {
        return new DataSetReaderCIF(new BufferedReader(new StringReader(text))).read();
    }

    /**
     * One block with an explicit 2θ column and uncertainties in parentheses, one on a
     * range_min/range_inc grid with an _su column.
     */
    @Test
    void readsTwoBlocks() throws IOException {
        // In 1.5(3)e2 the uncertainty applies to the last digit before the exponent, so the value
        // is 150 and σ is 30. The range items come after the loop yet still set its x grid, 20 +
        // 0.05·n.
        DataSet data = read("""
                data_scan1
                _pd_block_id 'scan 1 | lab'
                _pd_calib_2theta_offset -0.012
                loop_
                _pd_meas_2theta_scan
                _pd_meas_intensity_total
                 10.00  123(4)
                 10.02  1.5(3)e2
                data_scan2
                loop_
                _pd_proc_intensity_net
                _pd_proc_intensity_net_su
                 50 7
                 60 8
                _pd_meas_2theta_range_min 20.0
                _pd_meas_2theta_range_inc 0.05
                """);
        assertEquals(2, data.getPatternNumber());
        List<DataPoint> first = data.getPattern(0).getOriginalPointList();
        assertEquals(10.02, first.get(1).getXValue());
        assertEquals(150.0, first.get(1).getYValue());
        assertEquals(4.0, first.get(0).getSigma());
        assertEquals(30.0, first.get(1).getSigma(), 1e-9);
        // The calibration offset ends up as the pattern's getTwoTheta value.
        assertEquals(-0.012, data.getPattern(0).getTwoTheta());
        List<DataPoint> second = data.getPattern(1).getOriginalPointList();
        assertEquals(20.05, second.get(1).getXValue(), 1e-9);
        assertEquals(60.0, second.get(1).getYValue());
        assertEquals(8.0, second.get(1).getSigma());
    }

    @Test
    void rejectsBadLoops() {
        IOException row = assertThrows(DataFormatException.class, () -> read("""
                data_x
                loop_
                _pd_meas_2theta_scan
                _pd_meas_counts_total
                10.0 100
                10.02
                """));
        assertTrue(row.getMessage().startsWith("Line 6: Incomplete CIF loop row"), row.getMessage());
        // A quoted value is text, not a number, even when its content is numeric.
        IOException quoted = assertThrows(DataFormatException.class, () -> read("""
                data_x
                loop_
                _pd_meas_2theta_scan
                _pd_meas_counts_total
                10.0 100
                10.02 '120'
                """));
        assertTrue(quoted.getMessage().startsWith("Line 6: Expected finite CIF number"), quoted.getMessage());
    }
}
