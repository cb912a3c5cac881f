/*
 * Reads Bruker binary RAW files in either of two layouts, chosen by the leading signature, into a
 * DataSet with one Pattern per measured range. read opens the file once and wraps it in Binary,
 * whose bytes method checks every read against the file length and returns little-endian buffers.
 * readV3 and readV4 walk the headers with a running offset and collect metadata into string maps.
 * Each range then goes to addRange, which builds an evenly spaced two-theta grid and decodes float
 * intensities. Metadata shared by all ranges is copied into each range's own map before range keys
 * are added, and a running point total is checked against maxPoints.
 */
package org.solnolix.powder.data.io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.solnolix.powder.data.AbstractPattern;
import org.solnolix.powder.data.DataSet;
import org.solnolix.powder.data.Pattern;

public final class DataSetReaderBrukerRAW extends DataSetReader {
    private final Path path;

    public DataSetReaderBrukerRAW(Path path) {
        this(path, ReadOptions.DEFAULT);
    }

    public DataSetReaderBrukerRAW(Path path, ReadOptions options) {
        // No text reader is passed because read opens the binary file itself from path.
        super(null, Objects.requireNonNull(options));
        this.path = Objects.requireNonNull(path);
        // The skip options count text lines and columns, which have no meaning in this layout, so
        // nonzero values are refused at construction rather than silently ignored.
        if (options.skipLines() != 0 || options.skipColumns() != 0) {
            throw new IllegalArgumentException("Text skip options do not apply to binary RAW");
        }
    }

    /**
     * The prefix must hold at least four bytes to match anything, and seven to match the versioned
     * forms. A match only means the bytes look like RAW, because read accepts just the RAW1.01 and
     * RAW4.00 layouts.
     */
    public static boolean hasSignature(byte[] prefix) {
        String signature = new String(prefix, StandardCharsets.US_ASCII);
        return signature.startsWith("RAW ") || signature.startsWith("RAW2") ||
            signature.startsWith("RAW1.01") || signature.startsWith("RAW4.00");
    }

    @Override
    public DataSet read() throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path.toFile(), "r")) {
            var binary = new Binary(file);
            // A file shorter than eight bytes fails here with a truncation error. Because text
            // stops at the first NUL and trims, "RAW1.01" followed by a NUL byte compares equal to
            // "RAW1.01".
            String signature = text(binary.bytes(0, 8), 0, 8);
            var data = new DataSet();
            data.setLabel(path.getFileName().toString());
            if (signature.equals("RAW1.01")) {
                readV3(binary, data);
            } else if (signature.equals("RAW4.00")) {
                readV4(binary, data);
            } else {
                throw invalid("Unsupported binary RAW version: " + signature);
            }
            // This check means callers never receive an empty DataSet.
            if (data.getPatternNumber() == 0) throw invalid("No measured ranges");
            return data;
        }
    }

    /**
     * Layout RAW1.01 is a 712-byte file header followed by one block per declared range. Each
     * block is a 304-byte range header, a supplementary area whose size the header gives, and
     * count four-byte intensities. The ranges must tile the file exactly.
     */
    private void readV3(Binary b, DataSet data) throws IOException {
        ByteBuffer h = b.bytes(0, 712);
        long statusFlag = u32(h, 8), rangeCount = u32(h, 12);
        // Only status 1 is accepted, and the error names this as an incomplete measurement.
        if (statusFlag != 1) throw invalid("RAW v3 measurement is not complete (status " + statusFlag + ")");
        // Capping the declared count bounds the loop before any range header is read.
        if (rangeCount < 1 || rangeCount > 10_000) throw invalid("Invalid RAW v3 range count: " + rangeCount);

        var common = metadata("3");
        put(common, "measurement_date", text(h, 16, 10));
        put(common, "measurement_time", text(h, 26, 10));
        put(common, "operator", text(h, 36, 72));
        put(common, "sample", text(h, 326, 60));
        put(common, "comment", text(h, 386, 160));
        put(common, "anode", text(h, 608, 4));
        // positive drops zero, negative and NaN values, so unset wavelengths add no key.
        positive(common, "wavelength_alpha1_angstrom", h.getDouble(624));
        positive(common, "wavelength_alpha2_angstrom", h.getDouble(632));

        long rangeOffset = 712;
        long cumulativePoints = 0;
        for (int r = 1; r <= rangeCount; r++) {
            ByteBuffer rh = b.bytes(rangeOffset, 304);
            // The first word of each range header must equal its own size, 304.
            if (u32(rh, 0) != 304) throw invalid("Unsupported RAW v3 range header size");
            long points = u32(rh, 4), scanType = u32(rh, 196);
            if (scanType > 2) throw invalid("Unsupported RAW v3 scan type: " + scanType + " (two-theta required)");
            // The words at 248 and 252 must be exactly 0 and 4; any other pair is refused as a
            // varying-parameter record.
            if (u32(rh, 248) != 0 || u32(rh, 252) != 4) {
                throw invalid("RAW v3 varying-parameter records are not supported");
            }
            // The check uses the points already read, and the running total is updated only after
            // it passes.
            int count = pointCount(points, cumulativePoints);
            cumulativePoints += count;
            // For example, a range at 712 with 40 supplementary bytes has data at 712 + 304 + 40 =
            // 1056. With 1000 points, the next header is at 1056 + 4000 = 5056.
            long supplementary = u32(rh, 256), data0 = rangeOffset + 304 + supplementary;
            // The supplementary area is skipped unread, so its bounds are checked here; addRange
            // checks the data block separately.
            b.require(rangeOffset + 304, supplementary);
            // Each range works on a copy, so range keys never leak into the shared map or into
            // later ranges.
            var meta = new LinkedHashMap<>(common);
            put(meta, "scan_type", Long.toString(scanType));
            put(meta, "scan_mode", Long.toString(u32(rh, 168)));
            positive(meta, "time_per_step_seconds", rh.getFloat(192));
            positive(meta, "voltage_kv", u32(rh, 224));
            positive(meta, "current_ma", u32(rh, 228));
            positive(meta, "wavelength_angstrom", rh.getDouble(240));
            addRange(b, data, meta, r, data0, count, 4, rh.getDouble(16), rh.getDouble(176));
            // Multiplying by 4L keeps the offset arithmetic in long.
            rangeOffset = data0 + count * 4L;
        }
        // Any trailing bytes after the last declared range make the file invalid.
        if (rangeOffset != b.length) throw invalid("Unexpected bytes after declared RAW v3 ranges");
    }

    /**
     * Layout RAW4.00 is a 61-byte file header, then typed, length-prefixed metadata segments until
     * a word of 0 or 160 marks the first range. Each range is a 160-byte header, a supplementary
     * area of typed sub-records, and count records of 4 or 8 bytes.
     */
    private void readV4(Binary b, DataSet data) throws IOException {
        ByteBuffer file = b.bytes(0, 61);
        var common = metadata("4");
        put(common, "measurement_date", text(file, 12, 12));
        put(common, "measurement_time", text(file, 24, 10));

        // One cursor serves both loops. After the break it still points at the marker word, which
        // is the first word of the range header.
        long cursor = 61;
        int segments = 0;
        for (;;) {
            ByteBuffer rawType = b.bytes(cursor, 8);
            long type = u32(rawType, 0), segLength = u32(rawType, 4);
            // A range marker ends the metadata segments; the range header starts at the marker.
            if (type == 0 || type == 160) break;
            // The counter both numbers the header keys and caps the number of segments.
            if (++segments > 10_000) throw invalid("Too many RAW v4 metadata segments");
            // segment rejects lengths under 8, so the cursor always moves forward and the loop
            // cannot stall.
            ByteBuffer seg = segment(b, cursor, segLength);
            if (type == 10) {
                minimum(segLength, 36);
                put(common, "header_" + segments + "_name", text(seg, 12, 24));
                // The value fills the rest of the segment; a 100-byte segment yields a 64-byte
                // value starting at offset 36.
                put(common, "header_" + segments + "_value", text(seg, 36, (int) segLength - 36));
            } else if (type == 30) {
                minimum(segLength, 120);
                positive(common, "wavelength_alpha1_angstrom", seg.getDouble(80));
                positive(common, "wavelength_alpha2_angstrom", seg.getDouble(88));
                put(common, "anode", text(seg, 116, 4));
            }
            cursor += segLength;
        }

        long cumulativePoints = 0;
        int range = 1;
        // addRange has already checked that each intensity block fits, so the cursor never passes
        // the file length and the loop ends exactly where the last range's data ends.
        while (cursor < b.length) {
            if (range > 10_000) throw invalid("Too many RAW v4 ranges");
            ByteBuffer rh = b.bytes(cursor, 160);
            long headerSize = u32(rh, 0);
            // The accepted values match the two words that ended the metadata loop.
            if (headerSize != 0 && headerSize != 160) throw invalid("Invalid RAW v4 range marker");
            String scanType = text(rh, 32, 24);
            if (!scanType.equals("Locked Coupled") && !scanType.equals("Unlocked Coupled")) {
                throw invalid("Unsupported RAW v4 scan: " + scanType + " (coupled two-theta required)");
            }
            int count = pointCount(u32(rh, 88), cumulativePoints);
            cumulativePoints += count;
            long intensityType = u32(rh, 136), supplementary = u32(rh, 140);
            // For 8-byte records, addRange decodes the float held in the first four bytes of each
            // record.
            if (intensityType != 4 && intensityType != 8) {
                throw invalid("Unsupported RAW v4 record size: " + intensityType);
            }
            // The supplementary area must lie inside the file before its sub-records are walked.
            b.require(cursor + 160, supplementary);
            var meta = new LinkedHashMap<>(common);
            put(meta, "scan_type", scanType);
            put(meta, "record_size_bytes", Long.toString(intensityType));
            positive(meta, "time_per_step_seconds", rh.getFloat(92));
            positive(meta, "voltage_kv", rh.getFloat(100));
            positive(meta, "current_ma", rh.getFloat(104));
            positive(meta, "wavelength_angstrom", rh.getDouble(112));
            long supplementaryEnd = cursor + 160 + supplementary, sp = cursor + 160;
            int index = 0;
            while (sp < supplementaryEnd) {
                // Each sub-record needs at least 8 bytes for its type and length words, and the
                // index caps how many are read.
                if (++index > 10_000 || supplementaryEnd - sp < 8) {
                    throw invalid("Invalid RAW v4 supplementary header");
                }
                ByteBuffer spRaw = b.bytes(sp, 8);
                long spType = u32(spRaw, 0), spLength = u32(spRaw, 4);
                // A sub-record may not run past its area; together with segment's minimum of 8,
                // this keeps sp advancing and stopping exactly at supplementaryEnd.
                if (spLength > supplementaryEnd - sp) {
                    throw invalid("RAW v4 segment exceeds supplementary header");
                }
                ByteBuffer seg = segment(b, sp, spLength);
                if (spType == 300) throw invalid("RAW v4 HRXRD supplementary records are not supported");
                else if (spType == 50) {
                    minimum(spLength, 64);
                    put(meta, "drive_" + index + "_name", text(seg, 12, 24));
                    double target = seg.getDouble(56);
                    if (Double.isFinite(target)) put(meta, "drive_" + index + "_position", Double.toString(target));
                }
                sp += spLength;
            }
            // Intensities begin right after the supplementary area.
            addRange(b, data, meta, range, supplementaryEnd, count, (int) intensityType,
                     rh.getDouble(72), rh.getDouble(80));
            // intensityType is a long, so the product cannot overflow int.
            cursor = supplementaryEnd + count * intensityType;
            range++;
        }
    }

    /**
     * Comparing against maxPoints minus the running total avoids adding first. With a limit of
     * 100000 and 90000 points already read, a range may hold at most 10000.
     */
    private int pointCount(long points, long cumulative) throws IOException {
        if (points < 1 || points > getOptions().maxPoints() - cumulative) {
            throw invalid("Empty range or cumulative point limit exceeded: " + getOptions().maxPoints());
        }
        return (int) points;
    }

    /**
     * The whole intensity block is bounds-checked up front, then the grid is validated and the
     * coordinate and intensity arrays are filled in order. For example, start 10.0 and step 0.02
     * put the third point at 10.04.
     */
    private void addRange(Binary b, DataSet data, Map<String, String> meta, int range, long offset,
                          int count, int bytesPerPoint, double start, double step) throws IOException {
        b.require(offset, (long) count * bytesPerPoint);
        // A zero step is allowed only when the range holds a single point.
        if (!Double.isFinite(start) || !Double.isFinite(step) || (count > 1 && step == 0.0)) {
            throw invalid("Invalid two-theta grid in range " + range);
        }
        double[] coordinates = new double[count], intensities = new double[count];
        // Decode intensities in fixed-size chunks.
        final int chunkPoints = 8192;
        for (int first = 0; first < count; first += chunkPoints) {
            int points = Math.min(chunkPoints, count - first);
            // The offset is computed in long; the chunk size itself stays well within int.
            ByteBuffer values = b.bytes(offset + (long) first * bytesPerPoint, points * bytesPerPoint);
            for (int j = 0; j < points; j++) {
                int i = first + j;
                coordinates[i] = start + i * step;
                intensities[i] = values.getFloat(j * bytesPerPoint);
                // Coordinates are checked as well as intensities, since start + i * step can
                // overflow to infinity.
                if (!Double.isFinite(coordinates[i]) || !Double.isFinite(intensities[i])) {
                    throw invalid("Nonfinite data in range " + range + ", point " + (i + 1));
                }
            }
        }
        // These keys are added last and are the only ones that differ between otherwise identical
        // ranges.
        put(meta, "range", Integer.toString(range));
        put(meta, "start_two_theta_degrees", Double.toString(start));
        put(meta, "step_two_theta_degrees", Double.toString(step));
        var pattern = new Pattern(coordinates, intensities, null, AbstractPattern.IntensityUnit.UNKNOWN, meta);
        pattern.setLabel(path.getFileName() + " / range " + range);
        data.addPattern(pattern);
    }

    /**
     * Reads one length-prefixed record whole. The 8-byte floor covers its type and length words,
     * and the 16,777,216-byte cap bounds the allocation and makes the int cast exact.
     */
    private static ByteBuffer segment(Binary b, long offset, long length) throws IOException {
        if (length < 8 || length > 16_777_216) throw invalid("Invalid RAW v4 segment length: " + length);
        return b.bytes(offset, (int) length);
    }

    private static void minimum(long length, int required) throws IOException {
        if (length < required) throw invalid("Truncated RAW v4 metadata segment");
    }

    /**
     * The buffer's little-endian order applies. The unsigned widening keeps words at or above 2^31
     * positive, so bytes FF FF FF FF give 4294967295.
     */
    private static long u32(ByteBuffer b, int offset) { return Integer.toUnsignedLong(b.getInt(offset)); }
    /**
     * Copies from a duplicate so the caller's buffer position is untouched. Text is cut at the
     * first NUL and decoded one byte per character, so "Cu" followed by two NULs yields "Cu".
     */
    private static String text(ByteBuffer b, int offset, int length) {
        byte[] value = new byte[length];
        b.duplicate().position(offset).get(value);
        int end = 0;
        while (end < value.length && value[end] != 0) end++;
        return new String(value, 0, end, StandardCharsets.ISO_8859_1).trim();
    }

    /**
     * These two keys are written directly, so they bypass put's prefix and cleaning.
     */
    private static Map<String, String> metadata(String version) {
        var metadata = new LinkedHashMap<String, String>();
        metadata.put("source.format", "Bruker RAW");
        metadata.put("bruker.raw.format_version", version);
        return metadata;
    }

    private static void put(Map<String, String> metadata, String name, String value) {
        // Each run of control characters becomes one space, blank results are dropped, and kept
        // names gain the "bruker.raw." prefix, so "anode" becomes "bruker.raw.anode".
        String clean = value.replaceAll("[\\p{Cntrl}]+", " ").trim();
        if (!clean.isEmpty()) metadata.put("bruker.raw." + name, clean);
    }

    private static void positive(Map<String, String> metadata, String name, double value) {
        if (Double.isFinite(value) && value > 0) put(metadata, name, Double.toString(value));
    }

    /**
     * The exception is returned rather than thrown, so callers write throw invalid(...) and the
     * compiler sees that branch end.
     */
    private static IOException invalid(String message) { return new IOException("Bruker RAW: " + message); }

    /**
     * The file length is read once at construction, and every bounds check compares against it.
     */
    private static final class Binary {
        final RandomAccessFile file;
        final long length;
        Binary(RandomAccessFile file) throws IOException {
            this.file = file;
            this.length = file.length();
        }
        void require(long offset, long size) throws IOException {
            // The test is written as size > length - offset so that offset + size is never
            // computed and cannot overflow. Offset equal to length with size 0 passes.
            if (offset < 0 || size < 0 || offset > length || size > length - offset) {
                throw invalid("Truncated file at byte " + offset + " (need " + size + " bytes)");
            }
        }
        /**
         * Each call seeks and reads into a fresh array, so returned buffers share no state.
         */
        ByteBuffer bytes(long offset, int size) throws IOException {
            require(offset, size);
            byte[] value = new byte[size];
            file.seek(offset);
            file.readFully(value);
            return ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        }
    }
}
