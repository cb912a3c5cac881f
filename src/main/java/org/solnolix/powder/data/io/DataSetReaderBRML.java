/*
 * Turns a Bruker BRML ZIP archive into a DataSet with one counts-versus-2θ Pattern per measured
 * data route, and rejects anything outside a narrow supported layout. read opens the archive
 * through the nested Archive view, which checks member names and caps decompressed XML size. It
 * then finds each DataContainer.xml manifest, follows its raw-data references, and passes each
 * DataRoute to route together with the point budget still left. route cross-checks the scan axes,
 * subscans and column layout, then parses the comma-separated Datum rows into angle and intensity
 * arrays. Every rejection is an IOException raised by invalid, and read adds the file name to its
 * message.
 */
package org.solnolix.powder.data.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

import org.solnolix.core.base.XmlIO;
import org.solnolix.powder.data.AbstractPattern;
import org.solnolix.powder.data.DataSet;
import org.solnolix.powder.data.Pattern;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads the supported Bruker "measured without area detector" subset of BRML.
 * The reader is deliberately fail-closed and never applies normalization.
 */
public final class DataSetReaderBRML extends DataSetReader {
    /** Maximum decompressed bytes accepted for all XML members. */
    private static final long MAX_TOTAL_XML_BYTES = 256L * 1024L * 1024L;
    /** Maximum decompressed bytes accepted for one XML member. */
    private static final int MAX_XML_BYTES = 64 * 1024 * 1024;
    /** Maximum number of ZIP entries parsed before rejecting the archive. */
    private static final int MAX_ENTRIES = 20_000;
    /**
     * Archive file opened afresh on each read call; it is never held open between calls.
     */
    private final Path path;

    /** Creates a reader for a BRML ZIP archive using default options. */
    public DataSetReaderBRML(Path path) {
        this(path, DataSetReader.ReadOptions.DEFAULT);
    }

    /**
     * Creates a reader for a BRML archive; options must not ask for skipped lines or columns,
     * since those only make sense for text input.
     */
    public DataSetReaderBRML(Path path, DataSetReader.ReadOptions options) {
        super(null, Objects.requireNonNull(options));
        this.path = Objects.requireNonNull(path);
        if (options.skipLines() != 0 || options.skipColumns() != 0)
            throw new IllegalArgumentException("Text skip options do not apply to BRML containers");
    }

    @Override
    public DataSet read() throws IOException {
        // The ZipFile is closed by try-with-resources whether read succeeds or fails, and the
        // Archive only borrows it.
        try (ZipFile zip = new ZipFile(path.toFile())) {
            Archive archive = new Archive(zip);
            // Matches a manifest at the root or in any folder; the natural sort keeps pattern
            // order stable whatever order the ZIP lists its entries in.
            List<String> manifests = archive.entries.keySet().stream()
                    .filter(n -> n.equals("DataContainer.xml") || n.endsWith("/DataContainer.xml")).sorted(Comparator.naturalOrder()).toList();
            if (manifests.isEmpty())
                throw invalid("No DataContainer.xml manifest");
            DataSet set = new DataSet();
            set.setLabel(path.getFileName().toString());
            // Resolved raw-data member names across all manifests, used both to reject a member
            // referenced twice and for the unreferenced-member check after the loop.
            Set<String> raw = new HashSet<>();
            // Running total of Datum rows accepted so far across all manifests and routes, so
            // maxPoints limits the whole file rather than one route.
            long points = 0;
            for (String manifestName : manifests) {
                Element manifest = archive.xml(manifestName, "DataContainer");
                List<Element> refs = children(required(manifest, "RawDataReferenceList"), "string");
                // The declared count must equal the number of reference strings and be at least 1,
                // so an empty or truncated reference list is rejected.
                int declaredRaw = integer(manifest.getAttribute("RawDataLength"), "RawDataLength");
                if (declaredRaw != refs.size() || declaredRaw < 1)
                    throw invalid("RawDataLength does not match manifest references: " + manifestName);
                // Shared metadata copied into each raw member's map; put drops blank values and
                // prefixes keys, while source.format is stored as is.
                Map<String, String> common = new LinkedHashMap<>();
                common.put("source.format", "Bruker BRML");
                put(common, "container", manifestName);
                put(common, "software_version", value(manifest, "CreatingVersion"));

                Element experiment = child(manifest, "ExperimentInfo");
                if (experiment != null) {
                    put(common, "application_type", value(experiment, "ApplicationType"));
                    Element instrument = child(experiment, "InstrumentDescription");
                    if (instrument != null) {
                        put(common, "instrument_name", value(instrument, "InstrumentName"));
                        put(common, "instrument_serial", value(instrument, "SerialNo"));
                        put(common, "instrument_type", value(instrument, "BootDevType"));
                    }
                }

                for (Element reference : refs) {
                    String rawName = archive.resolve(manifestName, reference.getTextContent().trim());
                    if (!raw.add(rawName))
                        throw invalid("Duplicate RawData reference: " + rawName);
                    Element data = archive.xml(rawName, "RawData");
                    // Any status other than exactly "Measured", including a missing element (which
                    // value turns into ""), rejects the whole file.
                    if (!value(data, "MeasurementStatus").equals("Measured"))
                        throw invalid("Incomplete or unsupported measurement status in " + rawName);
                    Map<String, String> rawMeta = new LinkedHashMap<>(common);
                    put(rawMeta, "raw_data", rawName);
                    put(rawMeta, "measurement_started", value(data, "TimeStampStarted"));
                    put(rawMeta, "measurement_finished", value(data, "TimeStampFinished"));
                    List<Element> routes = children(required(data, "DataRoutes"), "DataRoute");
                    if (routes.isEmpty())
                        throw invalid("No data routes in " + rawName);
                    for (int r = 0; r < routes.size(); r++) {
                        // route is given only the remaining budget; with maxPoints 1000 and 600
                        // points already read, a route with 401 points fails.
                        Pattern pattern = route(routes.get(r), rawMeta, getOptions().maxPoints() - points);
                        // Counted after route succeeds, and route has already checked that this
                        // count matches MeasurementPoints.
                        points += children(routes.get(r), "Datum").size();
                        pattern.setLabel(path.getFileName() + " / " + rawName + " / route " + (r + 1));
                        set.addPattern(pattern);
                    }
                }
            }
            // Any RawData<digits>.xml member, at any depth, that no manifest referenced rejects
            // the file, so no measurement is silently ignored.
            for (String entry : archive.entries.keySet())
                if (entry.matches("(?:.*/)?RawData[0-9]+\\.xml") && !raw.contains(entry))
                    throw invalid("Unreferenced raw data member: " + entry);
            if (set.getPatternNumber() == 0)
                throw invalid("No supported patterns");
            return set;
        } catch (IOException e) {
            // Wraps every IOException, including the ones from invalid, so the message names the
            // archive while the cause keeps the original.
            throw new IOException("Cannot read BRML " + path.getFileName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Turns one DataRoute into a Pattern after checking that axes, subscans, views and Datum rows
     * all agree; maxPoints is the remaining budget from read.
     */
    private static Pattern route(Element route, Map<String, String> common, long maxPoints) throws IOException {
        if (!route.getAttribute("RouteFlag").equals("Measured"))
            throw invalid("Unsupported data route: " + route.getAttribute("RouteFlag"));
        Element scan = required(route, "ScanInformation");
        int reportedPoints = integer(value(scan, "MeasurementPoints"), "MeasurementPoints");
        List<Element> datums = children(route, "Datum");
        int points = datums.size();
        if (points < 1 || points != reportedPoints)
            throw invalid("Datum count differs from MeasurementPoints");
        if (points > maxPoints)
            throw invalid("Cumulative point limit exceeded");

        Element twoTheta = null;
        double omegaIncrement = 0;
        // Collects AxisId values to reject repeats; only TwoTheta and Theta are allowed, and each
        // must be in degrees.
        Set<String> axes = new HashSet<>();
        for (Element axis : children(required(scan, "ScanAxes"), "ScanAxisInfo")) {
            String axisId = axis.getAttribute("AxisId");
            if (!axes.add(axisId))
                throw invalid("Duplicate scan axis: " + axisId);
            if (axisId.equals("TwoTheta")) {
                if (twoTheta != null)
                    throw invalid("Duplicate TwoTheta scan axis");
                twoTheta = axis;
            } else if (axisId.equals("Theta")) {
                // Theta is kept only to check later that it moves in a coupled way with TwoTheta.
                omegaIncrement = decimal(value(axis, "Increment"));
            } else {
                throw invalid("Unsupported scan axis: " + axisId);
            }
            if (!degrees(axis))
                throw invalid("Angular scan axis must use degrees");
        }
        if (twoTheta == null)
            throw invalid("A TwoTheta scan axis is required; rocking curves/maps are unsupported");

        double start = decimal(value(twoTheta, "Start"));
        double increment = decimal(value(twoTheta, "Increment"));
        double stop = decimal(value(twoTheta, "Stop"));
        Element subScans = child(route, "SubScans");
        // Subscans must be fully measured and contiguous from step 0; for 100 points, steps 40
        // starting at 0 and then 60 starting at 40 cover all 100.
        if (subScans != null) {
            int covered = 0;
            for (Element sub : children(subScans, "SubScanInfo")) {
                int steps = integer(sub.getAttribute("Steps"), "SubScan Steps");
                if (integer(sub.getAttribute("MeasuredSteps"), "MeasuredSteps") != steps || integer(sub.getAttribute("StartStepNo"), "StartStepNo") != covered || steps > points - covered)
                    throw invalid("Partial or inconsistent subscan");
                covered += steps;
            }
            // An empty SubScans element leaves covered at 0 and is accepted.
            if (covered != 0 && covered != points)
                throw invalid("Subscans do not cover all points");
        }

        int twoThetaField = -1;
        int intensityField = -1;
        int width = 0;
        // Column intervals [begin, begin+len) already claimed by earlier views, used to detect
        // overlap.
        List<int[]> occupied = new ArrayList<>();
        List<Element> views = children(required(route, "DataViews"), "RawDataView");
        // Reject multi-point recordings before inspecting any view layout.
        for (Element view : views)
            if (child(view, "Recording") != null && integer(view.getAttribute("Length"), "DataView Length") != 1)
                throw invalid("Only scalar count recordings are supported (no detector frames)");
        // width ends up as the largest view end, which is the exact number of comma-separated
        // fields each Datum must have.
        for (Element view : views) {
            int begin = integer(view.getAttribute("Start"), "DataView Start");
            int len = integer(view.getAttribute("Length"), "DataView Length");
            // Written as begin > 4096 - len so begin+len is capped at 4096 without risking int
            // overflow.
            if (len < 1 || begin > 4096 - len)
                throw invalid("Unsupported DataView width");
            for (int[] old : occupied)
                if (begin < old[1] && begin + len > old[0])
                    throw invalid("Overlapping DataViews");
            occupied.add(new int[] {begin, begin + len});
            width = Math.max(width, begin + len);

            Element varying = child(view, "Varying");
            if (varying != null) {
                List<Element> fields = children(varying, "FieldDefinitions");
                if (fields.size() != len)
                    throw invalid("DataView length differs from field definitions");
                for (int j = 0; j < fields.size(); j++) {
                    Element field = fields.get(j);
                    if (field.getAttribute("AxisId").equals("TwoTheta")) {
                        if (twoThetaField >= 0)
                            throw invalid("Ambiguous TwoTheta columns");
                        Element restriction = required(field, "Restriction");
                        if (!restriction.getAttribute("Unit").equals("°"))
                            throw invalid("TwoTheta column must use degrees");
                        // Field definitions map in order onto the view's columns, so the j-th
                        // definition is absolute column begin + j.
                        twoThetaField = begin + j;
                    }
                }
            }
            Element recording = child(view, "Recording");
            if (recording != null) {
                if (!recording.getAttribute("Category").equals("Count") || len != 1)
                    throw invalid("Only scalar count recordings are supported (no detector frames)");
                // A second count channel is rejected instead of picking one, so the intensity
                // column is never ambiguous.
                if (intensityField >= 0)
                    throw invalid("Multiple detector channels require explicit selection");
                Element unit = required(recording, "Unit");
                if (!unit.getAttribute("Base").equals("Counts") || !unit.getAttribute("Prefix").equals("None"))
                    throw invalid("Unsupported intensity unit");
                for (String dimension : List.of("Size", "LogicSize")) {
                    Element size = required(recording, dimension);
                    if (!value(size, "X").equals("1") || !value(size, "Y").equals("1"))
                        throw invalid("Detector frames are not supported");
                }
                // Recordings are forced to length 1, so the count sits in the view's single
                // column.
                intensityField = begin;
            }
        }
        if (twoThetaField < 0 || intensityField < 0)
            throw invalid("Missing declared TwoTheta/count channels");
        if (points > 1 && increment == 0)
            throw invalid("TwoTheta increment is zero");
        // The declared stop must follow from start and increment; start 10, increment 0.02 and 501
        // points give 10 + 500 × 0.02 = 20, which must be close to stop.
        if (!close(start + (points - 1) * increment, stop))
            throw invalid("Inconsistent TwoTheta start/stop/increment");
        // Coupled motion means the Theta step is half the 2θ step, for example 0.01 × 2 = 0.02;
        // any other Theta step is rejected.
        if (omegaIncrement != 0 && !close(omegaIncrement * 2.0, increment))
            throw invalid("Unsupported independent Theta motion");

        double[] angle = new double[points];
        double[] signal = new double[points];
        for (int i = 0; i < points; i++) {
            // A limit of -1 keeps trailing empty fields, so "5,12," yields three fields and cannot
            // pass the width check by accident.
            String[] fields = datums.get(i).getTextContent().trim().split(",", -1);
            if (fields.length != width)
                throw invalid("Datum " + (i + 1) + " has an unexpected field count");
            for (int j = 0; j < fields.length; j++) {
                // Every field is parsed, including columns that are not used, so a bad value in
                // any column rejects the file.
                double value = decimal(fields[j].trim());
                if (j == twoThetaField)
                    angle[i] = value;
                if (j == intensityField)
                    signal[i] = value;
            }
            // The product is positive only when angles move strictly in the direction of the
            // declared increment, so repeats and reversals both fail, for example 10.00 then
            // 10.00.
            if (i > 0 && (angle[i] - angle[i-1]) * increment <= 0)
                throw invalid("Nonmonotonic TwoTheta values at Datum " + (i + 1));
        }
        Map<String, String> meta = new LinkedHashMap<>(common);
        put(meta, "scan_name", scan.getAttribute("ScanName"));
        put(meta, "scan_mode", value(scan, "ScanMode"));
        put(meta, "time_per_step_seconds", value(scan, "TimePerStep"));
        put(meta, "time_per_step_effective_seconds", value(scan, "TimePerStepEffective"));
        // Written without put, so this key and text are always present and record that the counts
        // are stored unscaled.
        meta.put("bruker.brml.intensity_processing", "Stored counts; no time or absorption normalization applied");
        return new Pattern(angle, signal, null, AbstractPattern.IntensityUnit.COUNTS, meta);
    }

    /**
     * Accepts either a "°" Unit attribute on the axis or a Unit child with Base Degree and no
     * prefix.
     */
    private static boolean degrees(Element axis) throws IOException {
        Element unit = child(axis, "Unit");
        return axis.getAttribute("Unit").equals("°") || unit != null && unit.getAttribute("Base").equals("Degree") && unit.getAttribute("Prefix").equals("None");
    }

    /**
     * Relative tolerance of 1e-6, with magnitudes below 1 treated as 1; 20 and 20.00001 differ by
     * 1e-5, within 2e-5, so they count as equal. NaN or infinite values never count as close.
     */
    private static boolean close(double a, double b) {
        return Double.isFinite(a) && Double.isFinite(b) && Math.abs(a - b) <= 1e-6 * Math.max(1, Math.max(Math.abs(a), Math.abs(b)));
    }
    private static double decimal(String value) throws IOException {
        return number(value, 0);
    }
    /**
     * The pattern allows only 1 to 10 ASCII digits, so signs, blanks and empty strings fail; a
     * ten-digit value above Integer.MAX_VALUE matches but then fails in parseInt.
     */
    private static int integer(String value, String field) throws IOException {
        if (!value.matches("[0-9]{1,10}"))
            throw invalid("Invalid " + field + ": " + value);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw invalid("Out-of-range " + field);
        }
    }
    /**
     * Replaces runs of control characters with a space and trims; values that end up blank are
     * dropped, and stored keys get the bruker.brml. prefix.
     */
    private static void put(Map<String,String> map, String key, String value) {
        String clean = value.replaceAll("[\\p{Cntrl}]+", " ").trim();
        if (!clean.isEmpty())
            map.put("bruker.brml." + key, clean);
    }

    /**
     * Looks only at direct children whose local name matches and whose namespace equals the
     * parent's, so elements from another namespace are ignored.
     */
    private static List<Element> children(Element parent, String local) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element e && local.equals(e.getLocalName()) && Objects.equals(e.getNamespaceURI(), parent.getNamespaceURI()))
                out.add(e);
        return out;
    }
    /**
     * Returns null when the element is absent but rejects duplicates, so a single-valued lookup is
     * never ambiguous.
     */
    private static Element child(Element parent, String local) throws IOException {
        List<Element> children = children(parent, local);
        if (children.size() > 1)
            throw invalid("Duplicate " + local);
        return children.isEmpty() ? null : children.get(0);
    }
    private static Element required(Element parent, String local) throws IOException {
        Element child = child(parent, local);
        if (child == null)
            throw invalid("Missing " + local);
        return child;
    }
    /**
     * A missing element reads as "", which later equality checks reject and put skips.
     */
    private static String value(Element parent, String local) throws IOException {
        Element child = child(parent, local);
        return child == null ? "" : child.getTextContent().trim();
    }
    private static IOException invalid(String message) {
        return new IOException("Bruker BRML: " + message);
    }

    /**
     * Bounded archive view with safe member names and per-entry and
     * per-archive decompression budgets.
     */
    private static final class Archive {
        final ZipFile zip;
        /**
         * Keyed by raw entry name in ZIP order; directory entries keep their trailing slash here.
         */
        final Map<String, ZipEntry> entries = new LinkedHashMap<>();
        /**
         * Decompressed bytes read so far across every XML member, which enforces the total budget
         * over all xml calls.
         */
        long inflated;

        Archive(ZipFile zip) throws IOException {
            this.zip = zip;
            int count = 0;
            for (Enumeration<? extends ZipEntry> it = zip.entries(); it.hasMoreElements(); ) {
                ZipEntry entry = it.nextElement();
                if (++count > MAX_ENTRIES)
                    throw invalid("ZIP entry limit exceeded");
                String name = entry.getName();
                // The trailing slash of a directory entry is cut off before the check so it is not
                // taken for an empty path segment.
                safeName(entry.isDirectory() ? name.substring(0, name.length()-1) : name);
                if (entries.putIfAbsent(name, entry) != null)
                    throw invalid("Duplicate ZIP member: " + name);
            }
        }

        /**
         * Tries the reference as a path from the archive root, then relative to the manifest's
         * folder; for manifest "Exp/DataContainer.xml" and ref "RawData0.xml" the second try is
         * "Exp/RawData0.xml". A root manifest gives an empty base.
         */
        String resolve(String manifest, String ref) throws IOException {
            safeName(ref);
            if (entries.containsKey(ref))
                return ref;
            String base = manifest.substring(0, manifest.lastIndexOf('/')+1);
            String sibling = base + ref;
            if (entries.containsKey(sibling))
                return sibling;
            throw invalid("Missing referenced member: " + ref);
        }

        Element xml(String name, String root) throws IOException {
            ZipEntry entry = entries.get(name);
            if (entry == null || entry.isDirectory())
                throw invalid("Missing XML member: " + name);
            // An early reject based on the declared size; the loop below still counts the bytes
            // actually read, because this size can be missing or wrong.
            if (entry.getSize() > MAX_XML_BYTES)
                throw invalid("XML member exceeds 64 MiB: " + name);
            try (InputStream in = zip.getInputStream(entry); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    inflated += n;
                    // Comparing n with the remaining room, instead of adding to out.size(), keeps
                    // the per-member check free of overflow.
                    if (n > MAX_XML_BYTES - out.size() || inflated > MAX_TOTAL_XML_BYTES)
                        throw invalid("Decompressed XML size limit exceeded");
                    out.write(buffer, 0, n);
                }
                XmlIO xml = new XmlIO();
                xml.parseDocument(new ByteArrayInputStream(out.toByteArray()), true);
                Element element = xml.getDocument().getDocumentElement();
                // Matches the local name only, so a namespace prefix on the root does not matter.
                if (!root.equals(element.getLocalName()))
                    throw invalid("Unexpected XML root in " + name);
                return element;
            } catch (ParserConfigurationException | SAXException e) {
                throw new IOException("Invalid or unsafe BRML XML member: " + name, e);
            }
        }

        /**
         * Rejects empty names, absolute paths, backslashes, colons, and any empty, "." or ".."
         * segment, so every name is a plain relative path.
         */
        private static void safeName(String name) throws IOException {
            if (name.isEmpty() || name.startsWith("/") || name.contains("\\") || name.contains(":"))
                throw invalid("Unsafe ZIP member/reference: " + name);
            for (String part : name.split("/", -1))
                if (part.isEmpty() || part.equals("..") || part.equals("."))
                    throw invalid("Unsafe ZIP path: " + name);
        }
    }
}
