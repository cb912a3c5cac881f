/*
 * Reads whitespace-separated channel, two-theta and count columns into a DataSet of one pattern.
 * Both a channel pattern and a two-theta pattern are filled from the same counts, and the mode set
 * by setMode picks which is returned, with two-theta as the default.
 */
package org.solnolix.powder.data.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;

import org.solnolix.powder.data.Data;
import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.DataSet;
import org.solnolix.powder.data.Pattern;

public class DataSetReaderCPS extends DataSetReader {
    public enum ReadMode {
        CHANNELS { public String toString() { return "channels"; } },
        TWO_THETA { public String toString() { return "2-theta"; } };
    };

    /**
     * setMode must be called before read for the choice to take effect.
     */
    private ReadMode readMode = ReadMode.TWO_THETA;

    public DataSetReaderCPS(BufferedReader r)
    {
        super(r);
    }

    public DataSet read() throws IOException
    {
        var patCh = new Pattern();
        patCh.setMeasurement(Data.Measurement.CHANNEL);
        var pat2T = new Pattern();

        String line;
        while ((line = getReader().readLine()) != null) {
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            // Lines starting with a letter are treated as headers and skipped; other non-numeric
            // lines still reach parsing.
            if (Character.isLetter(line.charAt(0))) {
                continue;
            }

            var st = new StringTokenizer(line);
            if (st.countTokens() < 3) { // Need to have this many columns
                continue;
            }

            // Columns beyond the third are ignored. A non-numeric token throws
            // NumberFormatException and ends the read.
            Integer ch = Integer.valueOf(st.nextToken());
            Double twoTheta = Double.valueOf(st.nextToken());
            Double cts = Double.valueOf(st.nextToken());

            patCh.addPoint(new DataPoint(ch, cts));
            pat2T.addPoint(new DataPoint(twoTheta, cts));
        }

        // The reader is closed here, so read can run only once per instance.
        getReader().close();

        DataSet data = new DataSet();
        if(readMode == ReadMode.TWO_THETA) data.addPattern(pat2T);
        else data.addPattern(patCh);
        return data;
    }

    // Set mode of reading
    public void setMode(ReadMode mode)
    {
        readMode = mode;
    }
}
