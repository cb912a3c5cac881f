/*
 * Assembles little-endian Bruker RAW images in a ByteBuffer, writes them to a temporary scan.raw
 * and reads them with DataSetReaderBrukerRAW. v3() lays out version 3 files with one header per
 * range, each followed by its float counts. The version 4 test builds its segments by hand. The
 * last test cuts a valid file short and checks the offset the reader reports.
 */
package org.solnolix.powder.data.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.DataSet;

class DataSetReaderBrukerRAWTest {

    @TempDir
    Path dir;

    private static void text(ByteBuffer b, int offset, String value) {
        // An absolute put does not move the buffer position, and the bytes after the text stay
        // zero from allocate.
        b.put(offset, value.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Version 3: a 712-byte file header, then per range a 304-byte header and 4-byte floats. */
    private static byte[] v3(float[]... ranges) {
        // For ranges of 3 and 2 points this is 712 + 2·304 + 4·5 = 1340 bytes.
        ByteBuffer b = ByteBuffer.allocate(712 + ranges.length * 304 + 4 * Arrays.stream(ranges).mapToInt(r -> r.length).sum())
                .order(ByteOrder.LITTLE_ENDIAN);
        text(b, 0, "RAW1.01");
        b.putInt(8, 1).putInt(12, ranges.length);
        text(b, 326, "quartz");
        b.putDouble(624, 1.5406);
        int at = 712;
        for (int r = 0; r < ranges.length; r++) {
            // Range r starts at 10 + 10r with step 0.02, so the second range's second point is at
            // 20.02.
            b.putInt(at, 304).putInt(at + 4, ranges[r].length).putDouble(at + 16, 10.0 + 10 * r)
                    .putDouble(at + 176, 0.02).putInt(at + 252, 4);
            // Counts start right after the 304-byte range header, and the next range starts right
            // after those counts.
            at += 304;
            for (float y : ranges[r]) {
                b.putFloat(at, y);
                at += 4;
            }
        }
        return b.array();
    }

    private DataSet read(byte[] bytes) throws IOException {
        Path file = dir.resolve("scan.raw");
        Files.write(file, bytes);
        return new DataSetReaderBrukerRAW(file).read();
    }

    @Test
    void readsVersion3Ranges() throws IOException {
        DataSet data = read(v3(new float[] { 100, 120, 140 }, new float[] { 7, 8 }));
        assertEquals(2, data.getPatternNumber());
        List<DataPoint> first = data.getPattern(0).getOriginalPointList();
        assertEquals(3, first.size());
        assertEquals(10.04, first.get(2).getXValue(), 1e-9);
        assertEquals(140.0, first.get(2).getYValue());
        List<DataPoint> second = data.getPattern(1).getOriginalPointList();
        assertEquals(20.02, second.get(1).getXValue(), 1e-9);
        assertEquals(8.0, second.get(1).getYValue());
        // Ranges are numbered from 1 in the label, and the sample name from the file header is
        // copied to each pattern.
        assertEquals("scan.raw / range 2", data.getPattern(1).getLabel());
        assertEquals("quartz", data.getPattern(1).getMetadata().get("bruker.raw.sample"));
    }

    /**
     * Version 4: a 61-byte file header, a type-30 (anode) segment, then a 160-byte range header,
     * a drive record in the supplementary block and 8-byte intensity records.
     */
    @Test
    void readsVersion4Range() throws IOException {
        // The 421 bytes are the file header, a 120-byte anode segment, the range header, a 64-byte
        // supplementary block and two 8-byte records.
        ByteBuffer b = ByteBuffer.allocate(61 + 120 + 160 + 64 + 2 * 8).order(ByteOrder.LITTLE_ENDIAN);
        text(b, 0, "RAW4.00");
        b.putInt(61, 30).putInt(65, 120);
        text(b, 61 + 116, "Cu");
        int range = 61 + 120;
        // Start 15.0, step 0.05 and count 2; the 8 and 64 equal the record size and the
        // supplementary block size laid out in this buffer.
        b.putInt(range, 160).putDouble(range + 72, 15.0).putDouble(range + 80, 0.05).putInt(range + 88, 2)
                .putInt(range + 136, 8).putInt(range + 140, 64);
        text(b, range + 32, "Locked Coupled");
        b.putInt(range + 160, 50).putInt(range + 164, 64).putDouble(range + 160 + 56, 7.5);
        text(b, range + 160 + 12, "Theta");
        // Records begin at range + 160 + 64, 8 bytes apart, and only the first four bytes of each
        // are set. The second point is therefore at 15.05 with 66 counts.
        b.putFloat(range + 224, 55).putFloat(range + 232, 66);
        DataSet data = read(b.array());
        assertEquals(1, data.getPatternNumber());
        List<DataPoint> points = data.getPattern(0).getOriginalPointList();
        assertEquals(15.05, points.get(1).getXValue(), 1e-9);
        assertEquals(66.0, points.get(1).getYValue());
        assertEquals("Cu", data.getPattern(0).getMetadata().get("bruker.raw.anode"));
        assertEquals("7.5", data.getPattern(0).getMetadata().get("bruker.raw.drive_1_position"));
    }

    @Test
    void rejectsTruncatedFile() {
        byte[] whole = v3(new float[] { 100, 120, 140 });
        IOException e = assertThrows(IOException.class, () -> read(Arrays.copyOf(whole, whole.length - 2)));
        // The cut file is 1026 bytes, but the message names 1016 = 712 + 304, where the float
        // block begins. The reader thus reports the start of the block that runs short.
        assertTrue(e.getMessage().startsWith("Bruker RAW: Truncated file at byte 1016"), e.getMessage());
    }
}
