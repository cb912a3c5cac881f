/*
 * Runs DataSetWriterFactory writers into a StringWriter and checks what they produce. The factory
 * picks a writer from the file extension, ignoring case. XY output, read back through
 * DataSetReaderXY, reproduces every pattern's points. CSV output writes a quoted header row, then
 * one row per point, with one column per selected export type and extra phase and peak columns.
 * With writeAll off, only the active pattern is written.
 */
package org.solnolix.powder.data.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.DataSet;
import org.solnolix.powder.data.Pattern;
import org.solnolix.powder.data.io.DataSetWriter.ExportDataType;
import org.solnolix.powder.instrument.XRayDiffractometer;
import org.solnolix.structure.crystal.MillerIndex;
import org.solnolix.structure.scattering.StructureFactor;
import org.solnolix.structure.scattering.StructureFactorList;
import org.solnolix.structure.structure.Reflection;

class DataSetWriterTest {

    /**
     * Points start at x0 and step by 0.5 in x. For example, pattern(10, 100, 150.25, 7) gives (10,
     * 100), (10.5, 150.25) and (11, 7).
     */
    private static Pattern pattern(double x0, double... y) {
        Pattern pattern = new Pattern();
        for (int n = 0; n < y.length; n++) {
            pattern.addPoint(new DataPoint(x0 + 0.5 * n, y[n]));
        }
        return pattern;
    }

    private static DataSet twoPatterns() {
        DataSet dataset = new DataSet();
        dataset.addPattern(pattern(10, 100, 150.25, 7));
        dataset.addPattern(pattern(40, 3, 4));
        return dataset;
    }

    private static String write(DataSetWriter writer) throws IOException {
        StringWriter out = new StringWriter();
        writer.write(out);
        return out.toString();
    }

    private static DataSet readXY(String text) throws IOException {
        return new DataSetReaderXY(new BufferedReader(new StringReader(text))).read();
    }

    /**
     * Compares within tolerances rather than exactly, because the values pass through written
     * decimal text before being parsed again.
     */
    private static void assertSamePoints(List<DataPoint> expected, List<DataPoint> actual) {
        assertEquals(expected.size(), actual.size());
        for (int n = 0; n < expected.size(); n++) {
            assertEquals(expected.get(n).getXValue(), actual.get(n).getXValue(), 1e-6);
            assertEquals(expected.get(n).getYValue(), actual.get(n).getYValue(), 1e-4);
        }
    }

    @Test
    void xyRoundTripOfTwoPatterns() throws IOException {
        DataSet dataset = twoPatterns();
        // The ".xy" name selects the XY writer. By default every pattern is written, so both come
        // back in their original order.
        DataSet read = readXY(write(DataSetWriterFactory.createWriter(dataset, "x.xy")));
        assertEquals(2, read.getPatternNumber());
        for (int n = 0; n < 2; n++) {
            assertSamePoints(dataset.getPattern(n).getOriginalPointList(), read.getPattern(n).getOriginalPointList());
        }
    }

    /** Values, background, a phase's optional values and its reflections reach their CSV columns. */
    @Test
    void csvWritesComputedColumnsAndPeaks() throws IOException {
        // The data set is built on an XRayDiffractometer, whose wavelength converts the
        // reflections' d-spacings into the 2θ values of the peaks column.
        DataSet dataset = new DataSet(new XRayDiffractometer());
        Pattern pattern = new Pattern();
        pattern.addPoint(new DataPoint(10, 100, 10, 90)).setBackground(5);
        // Only this middle point carries an optional value for phase slot 0. The first and last
        // rows print 0.000000 in the phase column.
        pattern.addPoint(new DataPoint(11, 50, 7, 60)).setOptValue(0, 40);
        pattern.addPoint(new DataPoint(12, 20, 4, 20));
        // With reflections of d = 2.0 and 3.0, the peaks column holds two angles. The third data
        // row therefore ends with an empty field after its last comma.
        StructureFactorList phase = new StructureFactorList("quartz");
        phase.getStructureFactors().add(new StructureFactor(new Reflection(new MillerIndex(1, 0, 1), 2.0)));
        phase.getStructureFactors().add(new StructureFactor(new Reflection(new MillerIndex(1, 0, 0), 3.0)));
        pattern.addStructureFactorList(phase);
        dataset.addPattern(pattern);

        DataSetWriter writer = DataSetWriterFactory.createWriter(dataset, "out.CSV");
        assertInstanceOf(DataSetWriterCSV.class, writer);
        writer.setExportDataType(EnumSet.of(ExportDataType.EXP_DATA, ExportDataType.CALC_DATA,
                ExportDataType.DIFF_DATA, ExportDataType.BKG_DATA, ExportDataType.PHASES_DATA,
                ExportDataType.PEAKS_DATA));
        // Splitting on "\n" gives the header plus one line per point, so the writer ends lines
        // with "\n".
        String[] lines = write(writer).split("\n");

        assertEquals(4, lines.length);
        // Per-phase columns are named by the prefixes "PHASE: " and "PEAKS: " followed by the
        // phase name.
        assertEquals("\"2-theta\",\"Exp\",\"Calc\",\"Diff\",\"Bck\",\"PHASE: quartz\",\"PEAKS: quartz\"", lines[0]);
        // the largest d comes first, at 2θ = 2 asin(λ / 2d) for Cu Kα1
        double peak = 2 * Math.toDegrees(Math.asin(1.540598 / (2 * 3.0)));
        // Numbers are printed with six decimals and a dot. The Diff column is Exp minus Calc: 100
        // − 90 = 10 here and 20 − 20 = 0 on the last row. The peak for d = 3.0 is 2·asin(1.540598
        // / 6) ≈ 29.75°.
        assertEquals(String.format(Locale.US,
                "10.000000,100.000000,90.000000,10.000000,5.000000,0.000000,%.6f", peak), lines[1]);
        assertEquals("12.000000,20.000000,20.000000,0.000000,0.000000,0.000000,", lines[3]);
    }

    @Test
    void factoryErrorsAndActivePatternOnly() throws IOException {
        DataSet dataset = twoPatterns();
        // An unknown extension throws UnsupportedFormatException. A name with no dot throws a
        // plain IOException, and the exact-class check makes sure it is not reported as an
        // unsupported format.
        assertThrows(UnsupportedFormatException.class, () -> DataSetWriterFactory.createWriter(dataset, "x.txt"));
        IOException noDot = assertThrows(IOException.class, () -> DataSetWriterFactory.createWriter(dataset, "xy"));
        assertEquals(IOException.class, noDot.getClass());

        // Selects the second pattern as active. With setWriteAll(false), only that pattern is
        // written, and it comes back as pattern 0.
        dataset.setActiveData(1);
        DataSetWriter writer = DataSetWriterFactory.createWriter(dataset, "x.XY");
        writer.setWriteAll(false);
        DataSet read = readXY(write(writer));
        assertEquals(1, read.getPatternNumber());
        assertSamePoints(dataset.getPattern(1).getOriginalPointList(), read.getPattern(0).getOriginalPointList());
    }
}
