/*
 * Writes small zip archives holding a DataContainer manifest and RawData XML members into a
 * temporary directory, then reads them with DataSetReaderBRML. archive() lays out the members as
 * name/text pairs. raw() renders one measured route whose Datum rows hold four comma-separated
 * columns. The tests check one pattern per referenced member, with its label and metadata, and the
 * rejection of a member the manifest does not list.
 */
package org.solnolix.powder.data.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.DataSet;

class DataSetReaderBRMLTest {

    /**
     * JUnit creates a fresh directory per test, so one test's scan.brml never meets another's.
     */
    @TempDir
    Path dir;

    /**
     * The second reference has no folder, yet the archive stores it under Experiment0/ and reading
     * still yields two patterns. References therefore resolve against the manifest's own folder.
     */
    private static final String CONTAINER = """
            <?xml version="1.0" encoding="utf-8"?>
            <DataContainer xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" RawDataLength="2">
              <CreatingVersion>5.0</CreatingVersion>
              <RawDataReferenceList>
                <string>Experiment0/RawData0.xml</string>
                <string>RawData1.xml</string>
              </RawDataReferenceList>
            </DataContainer>
            """;

    /** A coupled step scan: a fixed view, a 2θ view and a count view across four Datum columns. */
    private static String raw(double start, double stop, String... datums) {
        StringBuilder rows = new StringBuilder();
        for (String datum : datums) {
            // Each Datum carries four columns, and the data views split them into a fixed part
            // (columns 0 and 1), 2θ (column 2) and counts (column 3). So "1,0.5,10.02,120" becomes
            // x 10.02, y 120.
            rows.append("      <Datum>").append(datum).append("</Datum>\n");
        }
        // MeasurementPoints follows the number of rows. Start and stop are written with %s, so
        // 10.0 appears as "10.0".
        return """
                <?xml version="1.0" encoding="utf-8"?>
                <RawData xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
                  <MeasurementStatus>Measured</MeasurementStatus>
                  <DataRoutes>
                    <DataRoute RouteFlag="Measured">
                      <ScanInformation ScanName="Coupled TwoTheta/Theta">
                        <ScanMode>StepScan</ScanMode>
                        <TimePerStep>0.5</TimePerStep>
                        <MeasurementPoints>%d</MeasurementPoints>
                        <ScanAxes>
                          <ScanAxisInfo AxisId="TwoTheta" AxisName="2Theta">
                            <Unit Base="Degree" Prefix="None" />
                            <Start>%s</Start><Stop>%s</Stop><Increment>0.02</Increment>
                          </ScanAxisInfo>
                          <ScanAxisInfo AxisId="Theta" Unit="°"><Increment>0.01</Increment></ScanAxisInfo>
                        </ScanAxes>
                      </ScanInformation>
                      <DataViews>
                        <RawDataView Start="0" Length="2" />
                        <RawDataView Start="2" Length="1">
                          <Varying><FieldDefinitions AxisId="TwoTheta"><Restriction Unit="°" /></FieldDefinitions></Varying>
                        </RawDataView>
                        <RawDataView Start="3" Length="1">
                          <Recording Category="Count">
                            <Unit Base="Counts" Prefix="None" />
                            <Size><X>1</X><Y>1</Y></Size><LogicSize><X>1</X><Y>1</Y></LogicSize>
                          </Recording>
                        </RawDataView>
                      </DataViews>
                %s    </DataRoute>
                  </DataRoutes>
                </RawData>
                """.formatted(datums.length, start, stop, rows);
    }

    /** The archive of one manifest and its two raw data members, then the extra name/text pairs. */
    private Path archive(String... extra) throws IOException {
        // Even indices hold member names and odd ones their text. The three data rows step 0.02
        // from 10.00 to 10.04, and the two rows from 20.00 to 20.02.
        List<String> members = new ArrayList<>(List.of("Experiment0/DataContainer.xml", CONTAINER,
                "Experiment0/RawData0.xml", raw(10.0, 10.04, "1,0.5,10.00,100", "1,0.5,10.02,120", "1,0.5,10.04,140"),
                "Experiment0/RawData1.xml", raw(20.0, 20.02, "1,0.5,20.00,7", "1,0.5,20.02,8")));
        members.addAll(List.of(extra));
        Path file = dir.resolve("scan.brml");
        // Resources close in reverse order, so the zip stream writes its central directory before
        // the file stream closes.
        try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
            // The list must hold an even number of entries; an odd extra would make get(i + 1)
            // fail.
            for (int i = 0; i < members.size(); i += 2) {
                zip.putNextEntry(new ZipEntry(members.get(i)));
                // UTF-8 bytes agree with the encoding the XML declarations name.
                zip.write(members.get(i + 1).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }

    @Test
    void readsTwoRawDataMembers() throws IOException {
        DataSet data = new DataSetReaderBRML(archive()).read();
        assertEquals(2, data.getPatternNumber());
        List<DataPoint> first = data.getPattern(0).getOriginalPointList();
        assertEquals(3, first.size());
        assertEquals(10.02, first.get(1).getXValue());
        assertEquals(120.0, first.get(1).getYValue());
        List<DataPoint> second = data.getPattern(1).getOriginalPointList();
        assertEquals(20.02, second.get(1).getXValue());
        assertEquals(8.0, second.get(1).getYValue());
        // The label joins the file name, the member path and a route number counted from 1.
        assertEquals("scan.brml / Experiment0/RawData1.xml / route 1", data.getPattern(1).getLabel());
        // The scan name comes from the ScanName attribute of ScanInformation.
        assertEquals("Coupled TwoTheta/Theta", data.getPattern(1).getMetadata().get("bruker.brml.scan_name"));
    }

    @Test
    void rejectsUnreferencedRawData() throws IOException {
        // The extra member is well formed but absent from RawDataReferenceList, and that alone
        // makes read fail.
        Path file = archive("Experiment0/RawData2.xml", raw(30.0, 30.0, "1,0.5,30.00,9"));
        IOException e = assertThrows(IOException.class, () -> new DataSetReaderBRML(file).read());
        assertTrue(e.getMessage().contains("Unreferenced raw data member: Experiment0/RawData2.xml"), e.getMessage());
    }
}
