/*
 * Reads one XY scan named on the command line, prints the peaks of each pattern with their
 * d-spacings, and writes the background-removed patterns to a CSV file beside the input. A wrong
 * argument count exits with status 2, and any read problem goes through fail, which exits with
 * status 1. One instrument object is attached to the read data set, used for the d column and
 * shared by the output data set. Errors while writing the CSV are not caught and leave main as
 * IOException.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.CharacterCodingException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.solnolix.powder.data.DataSet;
import org.solnolix.powder.data.Pattern;
import org.solnolix.powder.data.PatternPeak;
import org.solnolix.powder.data.algorithms.BackgroundRemover;
import org.solnolix.powder.data.algorithms.PeakFinder2ndDerivative;
import org.solnolix.powder.data.io.DataSetReaderXY;
import org.solnolix.powder.data.io.DataSetWriterFactory;
import org.solnolix.powder.instrument.XRayDiffractometer;

/** Finds the peaks of an XY scan (2-theta, counts; Cu K-alpha) and writes it without background. */
public class FindPeaks {
    public static void main(String[] args) throws IOException {
        System.setProperty("tinylog.level", "warn"); // the library logs every step at info/debug
        if (args.length != 1) {
            System.err.println("Usage: java -cp CLASSPATH examples/FindPeaks.java SCAN.xy");
            System.exit(2);
        }
        Path in = Path.of(args[0]);
        DataSet dataSet = null;
        try (BufferedReader reader = Files.newBufferedReader(in)) {
            dataSet = new DataSetReaderXY(reader).read();
        } catch (IOException e) {
            // Files.newBufferedReader decodes as UTF-8, so a binary file usually fails with
            // MalformedInputException, a CharacterCodingException reported as not a text file.
            // Because fail exits, the code below runs only after read() returned.
            fail(in, e instanceof NoSuchFileException ? "no such file"
                    : e instanceof AccessDeniedException ? "permission denied"
                    : e instanceof CharacterCodingException ? "not a text file" : e.getMessage());
        }
        if (dataSet.getPatternNumber() == 0) {
            fail(in, "no data points");
        }
        XRayDiffractometer instrument = new XRayDiffractometer(); // Cu K-alpha1/K-alpha2 by default
        dataSet.setInstrument(instrument);

        DataSet out = new DataSet(instrument);
        for (Pattern pattern : dataSet.patternList()) {
            List<PatternPeak> peaks = new PeakFinder2ndDerivative().findPeakPositions(pattern);
            System.out.println("2-theta    d (A)   counts");
            for (PatternPeak peak : peaks) {
                // Locale.ROOT keeps a point as the decimal separator whatever the default locale.
                System.out.printf(Locale.ROOT, "%7.2f  %7.4f  %7.0f%n",
                        peak.getXValue(), instrument.getD(peak.getXValue()), peak.getYValue());
            }
            out.addPattern(new BackgroundRemover().apply(pattern));
        }
        // Replaces a trailing extension, or appends when there is none: scan.xy and scan both
        // become scan-nobg.csv, and a.b.xy becomes a.b-nobg.csv.
        String csv = in.toString().replaceFirst("(\\.[^./]*)?$", "-nobg.csv");
        try (Writer writer = Files.newBufferedWriter(Path.of(csv))) {
            DataSetWriterFactory.createWriter(out, csv).write(writer);
        }
        System.out.println("Background-removed pattern written to " + csv);
    }

    private static void fail(Path file, String why) {
        System.err.println("Cannot read " + file + ": " + why);
        System.exit(1);
    }
}
