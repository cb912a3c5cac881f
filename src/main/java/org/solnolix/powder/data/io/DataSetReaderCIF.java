/*
 * Reads powder diffraction profiles from CIF text into a DataSet, with one Pattern per qualifying
 * loop. read pulls tokens from CifTokenReader and groups them into Block objects, one per data_
 * block. Each block records every tag name to catch duplicates, keeps the few scalar tags that
 * shape the x axis, and keeps only loops that carry a recognised intensity column. When a new
 * data_ token appears or the input ends, finish turns the block's loops into patterns, and numeric
 * parses each number together with its bracketed uncertainty.
 */
package org.solnolix.powder.data.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.DataSet;

public class DataSetReaderCIF extends DataSetReader {
    /**
     * standardUncertainty is null when the number carried no bracketed digits.
     */
    private record Numeric(double value, Double standardUncertainty) {}

    /**
     * Order sets priority, since choose returns the first listed tag present, so the corrected
     * column wins when both appear.
     */
    private static final List<String> X_TAGS = List.of("_pd_proc_2theta_corrected",
                                                       "_pd_meas_2theta_scan");

    /**
     * The first tag in this list found in a loop becomes its intensity column.
     */
    private static final List<String> Y_TAGS = List.of("_pd_meas_counts_total",
                                                       "_pd_meas_intensity_total",
                                                       "_pd_proc_intensity_net",
                                                       "_pd_proc_intensity_total",
                                                       "_pd_calc_intensity_net",
                                                       "_pd_calc_intensity_total");

    /**
     * With no explicit two-theta column, row n sits at MIN + n * INC.
     */
    private static final String MIN = "_pd_meas_2theta_range_min";
    private static final String INC = "_pd_meas_2theta_range_inc";

    /**
     * The offset is applied only when the x values come from an uncorrected source.
     */
    private static final String OFFSET = "_pd_calib_2theta_offset";

    /**
     * If present, this tag forbids an implicit axis and clears the calibrated flag on uncorrected
     * patterns.
     */
    private static final String CONVERSION = "_pd_calibration_conversion_eqn";

    // Number with optional standard uncertainty in parentheses and optional E/D exponent.
    private static final Pattern NUMERIC = Pattern.compile("([+-]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+))" +
                                                           "(?:\\(([0-9]+)\\))?([eEdD][+-]?[0-9]+)?");

    public DataSetReaderCIF(BufferedReader reader) { super(reader); }

    public DataSetReaderCIF(BufferedReader reader, ReadOptions options) { super(reader, options); }

    @Override public DataSet read() throws IOException {
        if (getOptions().skipLines() != 0 || getOptions().skipColumns() != 0) {
            throw new IllegalArgumentException("CIF does not support line/column skipping");
        }
        var tokens = new CifTokenReader(getReader());
        var result = new DataSet();
        var block = new Block();
        int totalPoints = 0;
        // Every token falls into one of four cases: a block start, a tag with its value, a loop,
        // or an error.
        for (CifTokenReader.Token token; (token = tokens.next()) != null;) {
            // Tags seen before the first data_ form their own block. finish on a block with no
            // loops adds nothing.
            if (!token.quoted() && token.lower().startsWith("data_")) {
                finish(block, result);
                block = new Block();
            } else if (token.tag()) {
                // The tag is registered before its value is read, so a repeated tag fails even
                // when its value is not kept.
                register(block, token);
                var value = tokens.next();
                if (value == null || value.control()) {
                    throw error(token.line(), "Missing value for " + token.text());
                }
                // Only these four scalars are stored; other tag values are checked and then
                // dropped.
                if (Set.of(MIN, INC, OFFSET, CONVERSION).contains(token.lower())) {
                    block.scalars.put(token.lower(), value);
                }
            } else if (!token.quoted() && token.lower().equals("loop_")) {
                var tags = new ArrayList<String>();
                while (tokens.peek() != null && tokens.peek().tag()) {
                    var tag = tokens.next();
                    register(block, tag);
                    tags.add(tag.lower());
                }
                if (tags.isEmpty()) throw error(token.line(), "CIF loop has no column tags");
                // Loops without a known intensity column still have their rows read, to keep the
                // token position correct, but they are discarded.
                String y = choose(tags, Y_TAGS);
                var loop = y == null ? null : new Loop(tags, y);
                int rows = 0;
                // Rows run until a control token or the end of input, and each row must supply
                // exactly one value per tag.
                while (tokens.peek() != null && !tokens.peek().control()) {
                    var row = loop == null ? null : new CifTokenReader.Token[tags.size()];
                    for (int i = 0; i < tags.size(); i++) {
                        var value = tokens.next();
                        if (value == null || value.control()) {
                            throw error(value == null ? tokens.lineNumber() : value.line(),
                                        "Incomplete CIF loop row; expected " + tags.size() + " values");
                        }
                        if (row != null) row[i] = value;
                    }
                    rows++;
                    // Only kept rows count, and the count runs across all blocks.
                    if (loop != null && ++totalPoints > getOptions().maxPoints()) {
                        throw error(token.line(), "CIF point limit exceeded");
                    }
                    if (loop != null) loop.rows.add(row);
                }
                // An empty loop is an error even when the loop would have been discarded.
                if (rows == 0) throw error(token.line(), "CIF loop has no data rows");
                if (loop != null) block.loops.add(loop);
            } else {
                throw error(token.line(), "Unexpected or unsupported CIF token: " + token.text());
            }
        }
        finish(block, result);
        if (result.getPatternNumber() == 0) {
            throw error(tokens.lineNumber(), "No supported powder intensity loops found");
        }
        return result;
    }

    /**
     * Names are compared lowercased, so tags differing only in case are duplicates within a block.
     */
    private static void register(Block block, CifTokenReader.Token tag) throws DataFormatException {
        if (!block.names.add(tag.lower())) {
            throw error(tag.line(), "Duplicate CIF tag: " + tag.text());
        }
    }

    private static String choose(List<String> tags, List<String> candidates) {
        for (var candidate : candidates) if (tags.contains(candidate)) return candidate;
        return null;
    }

    private static void finish(Block block, DataSet result) throws IOException {
        for (var loop : block.loops) {
            String xTag = choose(loop.tags, X_TAGS);
            int xIndex = loop.tags.indexOf(xTag), yIndex = loop.tags.indexOf(loop.yTag),
                sigmaIndex = loop.tags.indexOf(loop.yTag + "_su");
            boolean implicit = xTag == null;
            double min = 0, step = 0;
            if (implicit) {
                if (!block.scalars.containsKey(MIN) || !block.scalars.containsKey(INC)) {
                    // Loops always hold at least one row here, so the first row's first token
                    // gives an error line.
                    throw error(loop.rows.get(0)[0].line(),
                                "CIF requires an explicit 2theta column or both range_min and range_inc");
                }
                if (block.scalars.containsKey(CONVERSION)) {
                    throw error(block.scalars.get(CONVERSION).line(),
                                "Implicit-axis calibration equations are unsupported");
                }
                min = numeric(block.scalars.get(MIN)).value;
                step = numeric(block.scalars.get(INC)).value;
                if (step <= 0) {
                    throw error(block.scalars.get(INC).line(), "CIF range increment must be positive");
                }
            }
            var pattern = new org.solnolix.powder.data.Pattern();
            for (int row = 0; row < loop.rows.size(); row++) {
                var values = loop.rows.get(row);
                // With min 5.0 and step 0.02, row 10 lies at 5.2.
                double x = implicit ? min + row * step : numeric(values[xIndex]).value;
                if (!Double.isFinite(x)) throw error(values[0].line(), "Nonfinite CIF coordinate");
                var intensity = numeric(values[yIndex]);
                // An explicit _su column takes precedence over the bracketed uncertainty, and the
                // result stays null when neither exists.
                Double sigma = sigmaIndex < 0 ? intensity.standardUncertainty
                    : Double.valueOf(numeric(values[sigmaIndex]).value);
                if (sigma != null && sigma < 0) {
                    throw error(values[yIndex].line(), "Negative CIF intensity uncertainty");
                }
                pattern.addPoint(sigma == null ? new DataPoint(x, intensity.value)
                    : new DataPoint(x, intensity.value, sigma, 0));
            }
            // A pattern counts as calibrated if its x column is the corrected one or the block has
            // no conversion equation.
            boolean corrected = "_pd_proc_2theta_corrected".equals(xTag);
            pattern.setCalibrated(corrected || !block.scalars.containsKey(CONVERSION));
            pattern.setTwoTheta(corrected || !block.scalars.containsKey(OFFSET)
                ? 0.0 : numeric(block.scalars.get(OFFSET)).value);
            result.addPattern(pattern);
        }
    }

    /**
     * Quoted tokens are rejected even if they look numeric. "1.234(5)" gives scale 3 and
     * uncertainty 5e-3 = 0.005. "1.2(3)E2" gives 120 with uncertainty 3 × 10^(2-1) = 30.
     */
    private static Numeric numeric(CifTokenReader.Token token) throws DataFormatException {
        var match = NUMERIC.matcher(token.text());
        if (token.quoted() || !match.matches()) {
            throw error(token.line(), "Expected finite CIF number, found " + token.text());
        }
        try {
            String exponent = match.group(3) == null ? "" : match.group(3)
                .replace('D', 'E').replace('d', 'e');
            double value = Double.parseDouble(match.group(1) + exponent);
            Double uncertainty = null;
            if (match.group(2) != null) {
                int decimal = match.group(1).indexOf('.');
                int scale = decimal < 0 ? 0 : match.group(1).length() - decimal - 1;
                int pow = exponent.isEmpty() ? 0 : Integer.parseInt(exponent.substring(1));
                uncertainty = new BigDecimal(match.group(2)).scaleByPowerOfTen(Math.subtractExact(pow, scale))
                    .doubleValue();
            }
            // Values like 1e400 parse to infinity and are rejected here; this exception and any
            // exponent overflow both become one format error.
            if (!Double.isFinite(value) || uncertainty != null && !Double.isFinite(uncertainty)) {
                throw new NumberFormatException("nonfinite");
            }
            return new Numeric(value, uncertainty);
        } catch (NumberFormatException | ArithmeticException e) {
            throw error(token.line(), "Invalid or out-of-range CIF number: " + token.text());
        }
    }

    /**
     * Holds the state of one data block, reset each time a data_ token appears.
     */
    private static final class Block {
        final Set<String> names = new HashSet<>();
        final Map<String, CifTokenReader.Token> scalars = new HashMap<>();
        final List<Loop> loops = new ArrayList<>();
    }

    private static final class Loop {
        final List<String> tags;
        final String yTag;
        /**
         * Rows keep raw tokens until finish parses them, so error messages can still cite source
         * lines.
         */
        final List<CifTokenReader.Token[]> rows = new ArrayList<>();

        Loop(List<String> tags, String yTag) {
            this.tags = tags;
            this.yTag = yTag;
        }
    }
}
