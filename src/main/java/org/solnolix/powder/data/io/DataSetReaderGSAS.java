/*
 * Parses a title line followed by one or more BANK blocks, turning each bank into its own pattern
 * inside a single data set. read() drives the parse and pulls every non-blank, non-comment line
 * through nextContent(), which counts physical lines into the shared lineNumber field used by
 * every error. readIntensities() decodes STD and ESD records on a constant angular grid, after
 * isFixedRecord() has decided whether the record is fixed-column or whitespace-separated. Angles
 * in BANK headers and FXY rows are divided by 100 before they are stored.
 */
package org.solnolix.powder.data.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.solnolix.powder.data.AbstractPattern;
import org.solnolix.powder.data.DataSet;
import org.solnolix.powder.data.Pattern;

public class DataSetReaderGSAS extends DataSetReader {
    /**
     * Count of physical lines consumed by the current read(); it is reset at the start of each
     * call, so error positions are relative to that call.
     */
    private int lineNumber;

    /**
     * ctor using default read options
     */
    public DataSetReaderGSAS(BufferedReader r) {
        this(r, ReadOptions.DEFAULT);
    }

    /**
     * ctor using custom read options
     */
    public DataSetReaderGSAS(BufferedReader r, final ReadOptions options) {
        super(r, options);
    }

    @Override
    public DataSet read() throws IOException {
        lineNumber = 0;
        if (getOptions().skipColumns() != 0)
            throw error(1, "GSAS does not support skipColumns");
        // Skipped lines go through readLine() so they still advance lineNumber; they are taken
        // raw, so blank and comment lines count toward skipLines.
        for (int i = 0; i < getOptions().skipLines(); i++) readLine();
        // The title is the first line after skipping, read raw rather than through nextContent(),
        // so even a blank or comment-like line becomes the title.
        String title = readLine();
        if (title == null)
            throw error(lineNumber + 1, "Missing GSAS title");
        title = clean(title, lineNumber);
        var data = new DataSet();
        data.setLabel(title);
        // Records every bank number seen, so that a repeated number anywhere in the file is
        // rejected.
        var banks = new HashSet<Integer>();
        // Running point total across banks, checked against maxPoints before each bank is read.
        int total = 0;
        String line;
        while ((line = nextContent()) != null) {
            String[] fields = line.trim().split("\\s+");
            // Instrument and Monitor lines are skipped case-insensitively, before or between
            // banks; BANK itself must be upper case.
            if (fields[0].equalsIgnoreCase("Instrument") || fields[0].equalsIgnoreCase("Monitor"))
                continue;
            if (!fields[0].equals("BANK"))
                throw error(lineNumber, "Expected BANK record; unsupported GSAS record: " + fields[0]);
            // Nine fields means the type is omitted and defaults to STD; ten means it is given
            // explicitly.
            if (fields.length != 9 && fields.length != 10)
                throw error(lineNumber, "Expected BANK bank points records binning c1 c2 c3 c4 [type]");
            int bank = integer(fields[1], "bank number"), count = integer(fields[2], "point count"),
                    records = integer(fields[3], "record count");
            // Set.add returns false for a repeat, so this one call both records the bank and
            // detects duplicates.
            if (bank < 0 || !banks.add(bank))
                throw error(lineNumber, "Negative or duplicate GSAS bank number");
            // Comparing count against maxPoints - total avoids int overflow from adding them; e.g.
            // maxPoints 1000, total 900, count 150 fails because 150 > 100. Each record holds at
            // least one point, so records may not exceed count.
            if (count < 1 || count > getOptions().maxPoints() - total || records < 1 || records > count)
                throw error(lineNumber, "Invalid GSAS count or dataset point limit exceeded");
            if (!fields[4].equals("CONST") && !fields[4].equals("CONS"))
                throw error(lineNumber, "Unsupported GSAS binning: " + fields[4] + "; only angular CONST/CONS supported");
            // Header angles are scaled by 100, so a start of 1000 and a step of 2 become 10.0 and
            // 0.02.
            double start = number(fields[5], lineNumber) / 100.0, step = number(fields[6], lineNumber) / 100.0;
            double c3 = number(fields[7], lineNumber), c4 = number(fields[8], lineNumber);
            if (c3 != 0 || c4 != 0)
                throw error(lineNumber, "Nonzero unused CONST coefficients");
            String type = fields.length == 9 ? "STD" : fields[9].toUpperCase(Locale.ROOT);
            if (!Set.of("STD", "ESD", "FXY", "FXYE").contains(type))
                throw error(lineNumber, "Unsupported GSAS bank type: " + type);
            // FXY and FXYE rows carry their own X, so the header grid is neither validated nor
            // used for them.
            boolean explicitX = type.startsWith("FXY");
            // The last grid point start + (count-1)*step must be finite; with start 10.0, step
            // 0.02 and count 501 it is 20.0.
            if (!explicitX && (step <= 0 || !Double.isFinite(start + (count - 1.0) * step)))
                throw error(lineNumber, "Invalid GSAS angular grid");
            if (explicitX && records != count)
                throw error(lineNumber, "FXY/FXYE requires one record per point");
            var rows = new Rows(count);
            // Starting at negative infinity lets any first X pass, while later X values must
            // strictly increase.
            double previous = Double.NEGATIVE_INFINITY;
            for (int r = 0; r < records; r++) {
                // A grid record can hold several points, so the count may be reached before all
                // declared records have been read.
                if (rows.size() == count) {
                    throw error(lineNumber, "GSAS record count exceeds the records needed for declared points");
                }
                line = nextContent();
                if (line == null)
                    throw error(lineNumber + 1, "Truncated GSAS bank " + bank);
                // A new BANK or TIME_MAP line inside the declared records means the bank is
                // shorter than its header says.
                if (line.trim().startsWith("BANK") || line.trim().startsWith("TIME_MAP"))
                    throw error(lineNumber, "Premature bank boundary or unsupported TIME_MAP in bank " + bank);

                if (explicitX) {
                    String[] values = line.trim().split("\\s+");
                    // FXYE rows are x y sigma; FXY rows are x y.
                    if (values.length != (type.equals("FXYE") ? 3 : 2))
                        throw error(lineNumber, "Invalid " + type + " row");
                    double x = number(values[0], lineNumber) / 100.0;
                    if (x <= previous)
                        throw error(lineNumber, "GSAS X coordinates must increase");
                    double y = number(values[1], lineNumber);
                    Double sigma = type.equals("FXYE") ? number(values[2], lineNumber) : null;
                    rows.add(x, y, sigma, lineNumber);
                    previous = x;
                } else
                    readIntensities(line, type, rows, start, step, count);
            }
            // Grid records may fall short of count, so the total is checked exactly once all
            // records have been read.
            if (rows.size() != count)
                throw error(lineNumber, "GSAS bank " + bank + ": expected " + count + " points, found " + rows.size());
            Pattern p = rows.finish(AbstractPattern.IntensityUnit.UNKNOWN, Map.of("source.format", "GSAS", "gsas.bank", Integer.toString(bank), "gsas.type", type), lineNumber);
            p.setLabel(title + " BANK " + bank);
            data.addPattern(p);
            total += count;
        }
        // Every accepted bank adds at least one point, so a zero total means no BANK header was
        // found.
        if (total == 0)
            throw error(lineNumber + 1, "No GSAS banks");
        return data;
    }

    /**
     * Decodes one STD or ESD record, giving each value X = start + index*step, where index is the
     * number of rows already collected. In fixed form, STD uses 8-column groups (a 2-column
     * counter count, then a 6-column intensity) and ESD uses 16-column groups (8-column intensity,
     * then 8-column sigma); otherwise the record is split on whitespace.
     */
    private void readIntensities(String line, String type, Rows rows, double start, double step, int count) throws DataFormatException {
        boolean esd = type.equals("ESD");
        int width = esd ? 16 : 8;
        boolean fixed = isFixedRecord(line, esd);
        if (fixed) {
            // This is the ceiling of trimmed length over width; a 75-character STD line gives 10
            // groups, the last one partial.
            int groups = (line.stripTrailing().length() + width - 1) / width;
            // Padding by one group width lets the final partial group be sliced without running
            // past the end of the string.
            String padded = line + " ".repeat(width);
            for (int i = 0; i < groups; i++) {
                int offset = i * width;
                String first = padded.substring(offset, offset + (esd ? 8 : 2)).trim();
                String second = padded.substring(offset + (esd ? 8 : 2), offset + width).trim();
                // Groups past the declared count, such as padding on the last record, are
                // tolerated only when blank or zero.
                if (rows.size() >= count) {
                    if (!first.isEmpty() && number(first, lineNumber) != 0 || !second.isEmpty() && number(second, lineNumber) != 0)
                        throw error(lineNumber, "Extra nonzero GSAS values after declared count");
                } else {
                    // STD sigma is sqrt(max(y,0)/n), where n is the counter count (blank means 1,
                    // and n is at least 1); y = 400 with n = 4 gives 10. Negative intensities give
                    // a sigma of 0.
                    double y = number(esd ? first : second, lineNumber),
                            sigma = esd ? number(second, lineNumber) : Math.sqrt(Math.max(y, 0.0) / Math.max(first.isEmpty() ? 1 : integer(first, "counter count"), 1));
                    rows.add(start + rows.size() * step, y, sigma, lineNumber);
                }
            }
            return;
        }
        String[] values = line.trim().split("\\s+");
        int stride = esd ? 2 : 1;
        // A free-format record holds at most 10 STD values or 5 ESD pairs, and an odd token count
        // is rejected for ESD.
        if (values.length % stride != 0 || values.length / stride > (esd ? 5 : 10))
            throw error(lineNumber, "Invalid GSAS " + type + " record");
        for (int i = 0; i < values.length; i += stride) {
            if (rows.size() == count)
                throw error(lineNumber, "Extra GSAS data after declared count");
            double y = number(values[i], lineNumber);
            // Free-format STD has no counter count, so sigma is sqrt(max(y,0)).
            Double sigma = esd ? number(values[i + 1], lineNumber) : Math.sqrt(Math.max(y, 0.0));
            rows.add(start + rows.size() * step, y, sigma, lineNumber);
        }
    }

    /**
     * Reports fixed-column layout only when the trimmed line is at least one group wide, at most
     * 80 characters, free of tabs, and every group parses; any parse failure returns false instead
     * of propagating.
     */
    private boolean isFixedRecord(String line, boolean esd) {
        int width = esd ? 16 : 8, length = line.stripTrailing().length();
        if (length < width || length > 80 || line.indexOf('\t') >= 0)
            return false;
        String padded = line + " ".repeat(width);
        try {
            for (int i = 0; i < length; i += width) {
                String first = padded.substring(i, i + (esd ? 8 : 2)).trim();
                String second = padded.substring(i + (esd ? 8 : 2), i + width).trim();
                if (esd)
                    number(first, lineNumber);
                else if (!first.isEmpty() && integer(first, "counter count") < 0)
                    return false;
                number(second, lineNumber);
            }
            return true;
        } catch (DataFormatException e) {
            return false;
        }
    }

    /**
     * Turns a NumberFormatException into a format error that carries the current line number and
     * the field name.
     */
    private int integer(String value, String field) throws DataFormatException {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw error(lineNumber, "Invalid GSAS " + field + ": " + value);
        }
    }

    // track input line numbers on every consumed physical line
    private String readLine() throws IOException {
        String line = getReader().readLine();
        if (line != null) lineNumber++;
        return line;
    }

    /**
     * Returns the next line that is neither blank nor a comment, untrimmed, so that fixed-column
     * offsets in readIntensities() keep their positions.
     */
    private String nextContent() throws IOException {
        String line;
        while ((line = readLine()) != null) {
            if (lineNumber == 1 && line.startsWith("\uFEFF")) line = line.substring(1);
            if (!line.isBlank() && !comment(line.trim())) return line;
        }
        return null;
    }
}
