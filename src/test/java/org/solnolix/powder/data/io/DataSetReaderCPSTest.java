/*
 * Reads one fixed CPS text with DataSetReaderCPS, once on the default axis and once in CHANNELS
 * mode. Both readings must produce one pattern with the same three counts.
 */
package org.solnolix.powder.data.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.solnolix.powder.data.AbstractPattern;
import org.solnolix.powder.data.Data;
import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.DataSet;

class DataSetReaderCPSTest {

    /**
     * The text has a header line, a blank line between rows and an extra trailing token, and all
     * three rows are expected to be read.
     */
    private static final String FILE = """
            Channel 2Theta Counts
            0 10.00 100
            1 10.02 120

            2 10.04 140 extra
            """;

    /**
     * Each call builds a fresh reader on the same text; null leaves the reader in its default
     * mode.
     */
    private static AbstractPattern read(DataSetReaderCPS.ReadMode mode) throws IOException {
        DataSetReaderCPS reader = new DataSetReaderCPS(new BufferedReader(new StringReader(FILE)));
        if (mode != null) {
            reader.setMode(mode);
        }
        DataSet data = reader.read();
        assertEquals(1, data.getPatternNumber());
        return data.getPattern(0);
    }

    /** The default axis is 2θ; CHANNELS gives the channel numbers, channel 0 kept, with the same counts. */
    @Test
    void readsBothAxes() throws IOException {
        List<DataPoint> twoTheta = read(null).getOriginalPointList();
        assertEquals(3, twoTheta.size());
        assertEquals(10.02, twoTheta.get(1).getXValue());
        assertEquals(120.0, twoTheta.get(1).getYValue());
        AbstractPattern channelPattern = read(DataSetReaderCPS.ReadMode.CHANNELS);
        assertEquals(Data.Measurement.CHANNEL, channelPattern.getMeasurement());
        // The enabled list still has three points, so channel 0 is not disabled.
        List<DataPoint> channels = channelPattern.getEnabledPointList();
        assertEquals(3, channels.size());
        assertEquals(2.0, channels.get(2).getXValue());
        assertEquals(140.0, channels.get(2).getYValue());
    }
}
