package org.solnolix.powder.data.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;

import org.solnolix.powder.data.Data;
import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.DataSet;
import org.solnolix.powder.data.Pattern;

/**
 * Two columns of data (x-values and response). The first two columns of data
 * are ingested. An optional line with header information may be included; its
 * format is:
 * <p/>
 * <tt>"&lt;two-theta&gt;&lt;whitespace&gt;&lt;intensity-type&gt;"</tt>
 * <p/>
 * where <tt>&lt;whitespace&gt;</tt> is defined by
 * <tt>"[\t\n\r\f |]"</tt>,
 * <tt>&lt;two-theta&gt;</tt> is "2-theta", "2theta", "two-theta", "tof", "energy"
 * or "channel" (case-insensitive), and <tt>&lt;intensity-type&gt;</tt> is
 * "calculated" or "experimental". For example, <tt>"Two-Theta	Calculated"</tt>
 * will create a simulated data set. A line starting with "#@pattern" starts a
 * new pattern.
 */
public class DataSetReaderXY extends DataSetReader {

	public DataSetReaderXY(BufferedReader r) {
		super(r);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.solnolix.powder.data.io.DataSetReader#read()
	 */
	@Override
	public DataSet read() throws IOException {
		// The pattern marker is tested before comment skipping, because "#@pattern" also starts
		// with '#'.
		int ln = 0;
		DataSet data = new DataSet();
		Pattern pattern = new Pattern();
		boolean headerParsed = false;
		String line;
		while ((line = getReader().readLine()) != null) {
			ln++;
			String trimmed = line.trim();
			// If a new pattern marker is encountered
			if (trimmed.startsWith(DataSetWriterXY.PATTERN_HEADER)) {
				// A marker seen before any point is ignored, so leading or repeated markers never
				// create empty patterns.
				if (pattern.getOriginalPointList().size() > 0) {
					data.addPattern(pattern);
					pattern = new Pattern();
					headerParsed = false;
				}
				continue;
			}
			// skip blank lines and comments
			if (trimmed.length() == 0 || trimmed.startsWith("#"))
				continue;
			// Tokens are split on the original line; lines with fewer than two tokens are skipped,
			// and columns after the second are ignored.
			StringTokenizer tokenizer = new StringTokenizer(line, "\t\n\r\f |");
			if (tokenizer.countTokens() < 2)
				continue;
			String first = tokenizer.nextToken();
			String second = tokenizer.nextToken();
			boolean measurementHeader = switch (first.toLowerCase(Locale.ROOT)) {
			case "2-theta", "2theta", "two-theta", "tof", "energy", "channel" -> true;
			default -> false;
			};
			// Only one header is recognised per pattern; a later header-like line is parsed as
			// numbers and fails.
			if (!headerParsed && measurementHeader) {
				pattern.setMeasurement(Data.Measurement.fromString(first));
				switch (second.toLowerCase(Locale.ROOT)) {
				case "calculated" -> pattern.setDataMode(Data.DataMode.SIMULATED);
				case "experimental" -> pattern.setDataMode(Data.DataMode.EXPERIMENTAL);
				default -> throw error(ln, "Unsupported intensity column: " + second);
				}
				headerParsed = true;
				continue;
			}
			double two_theta = number(first, ln);
			double intensity = number(second, ln);
			pattern.addPoint(new DataPoint(two_theta, intensity));
		}
		// The last pattern is kept only if it has points, so empty input yields an empty data set.
		if (pattern.getOriginalPointList().size() > 0) {
			data.addPattern(pattern);
		}
		return data;
	}
}
