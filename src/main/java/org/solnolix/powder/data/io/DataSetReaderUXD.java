/*
 * Parses a single pattern in which underscore directives come first, then one data marker, and
 * then either angle/count pairs (_2THETACOUNTS) or bare counts placed on a grid from _START and
 * _STEPSIZE (_COUNTS). Directives are kept as metadata under a "uxd." prefix, and the result is
 * one pattern in a new data set.
 */
package org.solnolix.powder.data.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

import org.solnolix.powder.data.AbstractPattern;
import org.solnolix.powder.data.DataSet;

public class DataSetReaderUXD extends DataSetReader {
    public DataSetReaderUXD(BufferedReader r) {
        super(r);
    }

    @Override
    public DataSet read() throws IOException {
        var rows = new Rows(getOptions().maxPoints());
        var meta = new LinkedHashMap<String, String>();
        String raw, mode = null;
        double start = Double.NaN, step = Double.NaN;
        // Counts every physical line, including blank and comment lines, so error positions match
        // the input.
        int line = 0;

        while ((raw = getReader().readLine()) != null) {
            line++;
            String s = clean(raw, line);
            if (s.isBlank() || comment(s)) continue;
            s = inlineComment(s);
            if (s.startsWith("_")) {
                // Once any data row has been read, a further directive ends the read with an
                // error.
                if (rows.size() > 0) throw error(line, "Additional UXD blocks/trailing directives are unsupported");
                int eq = s.indexOf('=');
                // Keys are upper-cased so matching ignores case; a directive without '=' gets an
                // empty value.
                String key = (eq < 0 ? s : s.substring(0, eq)).trim().toUpperCase(Locale.ROOT),
                        value = eq < 0 ? "" : unquote(s.substring(eq + 1).trim());
                if (Set.of("_2THETACOUNTS", "_COUNTS").contains(key)) {
                    if (mode != null) throw error(line, "Multiple UXD data markers");
                    // The marker may appear bare or as "=1".
                    if (!value.isEmpty() && !value.equals("1")) throw error(line, "Unsupported UXD marker value");
                    // _DRIVE must already have appeared, because directives after the marker are
                    // rejected and the X axis is otherwise unknown.
                    if (key.equals("_COUNTS") && !Set.of("COUPLED", "2THETA").contains(meta.getOrDefault("uxd._DRIVE", "").toUpperCase(Locale.ROOT))) {
                        throw error(line, "_COUNTS requires _DRIVE=COUPLED or 2THETA to identify the X axis");
                    }
                    mode = key;
                    continue;
                }
                if (mode != null) throw error(line, "Metadata after UXD data marker");
                if (eq < 0) throw error(line, "Unsupported UXD directive: " + key);
                meta.put("uxd." + key, value);
                // A repeated _START or _STEPSIZE overwrites the earlier value.
                if (key.equals("_START")) start = number(value, line);
                if (key.equals("_STEPSIZE")) step = number(value, line);
                continue;
            }
            if (mode == null) throw error(line, "Expected UXD _2THETACOUNTS or _COUNTS marker");
            String[] parts = s.trim().split("\\s+");
            if (mode.equals("_2THETACOUNTS")) {
                if (parts.length != 2) throw error(line, "Expected angle and counts");
                rows.add(number(parts[0], line), number(parts[1], line), null, line);
            } else {
                // Checked on every data line, so a missing or invalid grid fails at the first
                // count row.
                if (!Double.isFinite(start) || !Double.isFinite(step) || step <= 0)
                    throw error(line, "_COUNTS requires finite _START and positive _STEPSIZE");
                // Counts may wrap across lines, and each X is start + index*step over all rows so
                // far.
                for (var p : parts)
                    rows.add(start + rows.size() * step, number(p, line), null, line);
            }
        }
        // The key has no "uxd." prefix, so it cannot collide with a directive.
        meta.put("x_unit", "degree_2theta");
        DataSet data = new DataSet();
        data.addPattern(rows.finish(AbstractPattern.IntensityUnit.COUNTS, meta, line));
        return data;
    }
}
