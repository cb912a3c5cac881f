/*
 * Parses a title line followed by one or more ranges, each a seven-field header (start, step, scan
 * rate, anode, wavelength, end, point count) followed by exactly that many intensities, spread
 * over any number of lines. Each range becomes a counts pattern on an evenly spaced X grid and is
 * labelled by its position in the data set. nextContent() cleans each line, strips inline
 * comments, skips empty and comment lines, and counts physical lines in lineNumber so that errors
 * point into the input.
 */
package org.solnolix.powder.data.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;

import org.solnolix.powder.data.AbstractPattern;
import org.solnolix.powder.data.DataSet;
import org.solnolix.powder.data.Pattern;

public class DataSetReaderMDI extends DataSetReader {
    /**
     * Physical lines consumed by the current read(); it is reset at the start of each call.
     */
    private int lineNumber;

    public DataSetReaderMDI(BufferedReader r) {
        this(r, ReadOptions.DEFAULT);
    }

    public DataSetReaderMDI(BufferedReader r, final ReadOptions o) {
        super(r, o);
    }

    @Override
    public DataSet read() throws IOException {
        lineNumber = 0;
        if (getOptions().skipColumns() != 0)
            throw error(1, "MDI does not support skipColumns");
        for (int i = 0; i < getOptions().skipLines(); i++)
            readLine();
        // The title is read raw, so a blank or comment-like first line still becomes the title.
        String title = readLine();
        if (title == null)
            throw error(lineNumber + 1, "Missing MDI title");
        title = clean(title, lineNumber);
        var data = new DataSet();
        data.setLabel(title);
        int total = 0;
        // Each header starts a new range; the loop ends only when input runs out at a header
        // position.
        while (true) {
            String line = nextContent();
            if (line == null)
                break;
            String[] f = line.split("\\s+");
            if (f.length != 7)
                throw error(lineNumber, "Expected MDI header: start step rate anode wavelength end points");
            double start = number(f[0], lineNumber), step = number(f[1], lineNumber),
                    rate = number(f[2], lineNumber), wavelength = number(f[4], lineNumber), end = number(f[5], lineNumber);
            int count;
            try {
                count = Integer.parseInt(f[6]);
            } catch (NumberFormatException e) {
                throw error(lineNumber, "Invalid MDI point count");
            }
            // Subtracting from maxPoints, rather than adding to total, keeps the limit check free
            // of int overflow.
            if (count < 1 || count > getOptions().maxPoints() - total)
                throw error(lineNumber, "Invalid MDI point count or dataset point limit exceeded");
            if (step <= 0 || wavelength <= 0)
                throw error(lineNumber, "MDI step and wavelength must be positive");
            // The header's end must match the computed last point to within half a step plus 1e-8;
            // start 10, step 0.02 and 501 points give 20.0.
            double last = start + (count - 1.0) * step;
            if (!Double.isFinite(last) || Math.abs(last - end) > step * .5 + 1e-8)
                throw error(lineNumber, "MDI endpoint disagrees with start, step and point count");
            var rows = new Rows(count);
            // Intensities may wrap across lines, but a line that overshoots the count is an error
            // rather than being carried into the next header.
            while (rows.size() < count) {
                line = nextContent();
                if (line == null)
                    throw error(lineNumber + 1, "Truncated MDI profile: expected " + count + " points, found " + rows.size());
                for (var tok : line.split("\\s+")) {
                    if (rows.size() == count)
                        throw error(lineNumber, "Extra intensity after MDI point count");
                    // X comes from the running index, and sigma is left null.
                    rows.add(start + rows.size() * step, number(tok, lineNumber), null, lineNumber);
                }
            }
            Pattern p = rows.finish(AbstractPattern.IntensityUnit.COUNTS, Map.of("source.format", "MDI", "mdi.anode", f[3], "mdi.wavelength_angstrom", Double.toString(wavelength), "mdi.scan_rate", Double.toString(rate)), lineNumber);
            // Ranges are numbered from one, using the data set's pattern number before this
            // pattern is added.
            p.setLabel(title + " [range " + (data.getPatternNumber() + 1) + "]");
            data.addPattern(p);
            total += count;
        }
        if (total == 0)
            throw error(lineNumber + 1, "No MDI profiles");
        return data;
    }

    // track input line numbers on every consumed physical line
    private String readLine() throws IOException {
        String line = getReader().readLine();
        if (line != null) lineNumber++;
        return line;
    }

    private String nextContent() throws IOException {
        String line;
        while ((line = readLine()) != null) {
            line = inlineComment(clean(line, lineNumber));
            if (!line.isEmpty() && !comment(line))
                return line;
        }
        return null;
    }
}
