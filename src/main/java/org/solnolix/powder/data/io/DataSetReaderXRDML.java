/*
 * Reads an XRDML XML document into a DataSet, adding one Pattern per scan element found anywhere
 * under the root in the root's namespace. read() parses with XmlIO, checks the root name, and
 * then, for each scan, finds its single dataPoints and intensities elements. It then picks the one
 * 2Theta positions axis and rebuilds evenly spaced x values from its start and end (or common)
 * position. The private helpers look only at direct children that match both local name and
 * namespace, and report duplicates or gaps as IOExceptions. Any bad scan stops the whole read, and
 * no partial DataSet is returned.
 */
package org.solnolix.powder.data.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.solnolix.core.base.XmlIO;
import org.solnolix.powder.data.AbstractPattern;
import org.solnolix.powder.data.DataSet;
import org.solnolix.powder.data.Pattern;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DataSetReaderXRDML extends DataSetReader {

	public DataSetReaderXRDML(BufferedReader r) {
		super(r);
	}

	public DataSetReaderXRDML(BufferedReader r, ReadOptions o) {
		super(r, o);
	}

	@Override
	public DataSet read() throws IOException {
		// Skip options are rejected before parsing, because they have no meaning for XML.
		if (getOptions().skipLines() != 0 || getOptions().skipColumns() != 0)
			throw new IllegalArgumentException("XRDML does not support line/column skipping");
		XmlIO xml = new XmlIO();
		try {
			xml.parseDocument(getReader(), true);
		} catch (SAXParseException e) {
			// SAX parse errors carry an XML line number, which goes into the reader's error so the
			// message points at the bad spot; initCause keeps the parser exception.
			DataFormatException failure = error(e.getLineNumber(), "Invalid XRDML XML: " + e.getMessage());
			failure.initCause(e);
			throw failure;
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("Unable to parse XRDML with the secure XML parser", e);
		}
		Element root = xml.getDocument().getDocumentElement();
		// Both calls compare the root's namespace with itself, so only the local name decides
		// here; that namespace then becomes the one every lookup below must match.
		if (!named(root, "xrdMeasurements", root.getNamespaceURI())
				&& !named(root, "xrdMeasurement", root.getNamespaceURI()))
			throw new IOException("XRDML: expected xrdMeasurements or xrdMeasurement root");
		String namespace = root.getNamespaceURI();
		// Unlike children(), this finds scan elements at any depth, in document order.
		NodeList scans = root.getElementsByTagNameNS(namespace, "scan");
		DataSet result = new DataSet();
		int totalPoints = 0;
		for (int n = 0; n < scans.getLength(); n++) {
			Element scan = (Element) scans.item(n);
			String context = "XRDML scan " + (n + 1) + ": ";
			Element data = required(scan, "dataPoints", namespace, context);
			Element intensities = required(data, "intensities", namespace, context);
			// Default StringTokenizer delimiters are whitespace, so intensities may be split
			// across lines.
			StringTokenizer values = new StringTokenizer(intensities.getTextContent());
			int count = values.countTokens();
			if (count == 0)
				throw new IOException(context + "empty intensities");
			// Written as a subtraction so the running total cannot overflow int. With maxPoints
			// 1000, totalPoints 900 and count 150, 150 > 100 fails.
			if (count > getOptions().maxPoints() - totalPoints)
				throw new IOException(context + "point limit exceeded");
			totalPoints += count;
			Element axis = null;
			for (Element position : children(data, "positions", namespace))
				if (position.getAttribute("axis").equals("2Theta")) {
					if (axis != null)
						throw new IOException(context + "multiple 2Theta axes");
					axis = position;
				}
			if (axis == null)
				throw new IOException(context + "missing 2Theta positions");
			String axisUnit = axis.getAttribute("unit");
			// A missing unit is taken as degrees.
			if (!axisUnit.isEmpty() && !axisUnit.equals("deg"))
				throw new IOException(context + "unsupported axis unit " + axisUnit);
			if (!children(axis, "listPositions", namespace).isEmpty())
				throw new IOException(
						context + "explicit position lists are unsupported; expected a uniform start/end axis");
			Element common = optional(axis, "commonPosition", namespace, context);
			Element start = optional(axis, "startPosition", namespace, context);
			Element end = optional(axis, "endPosition", namespace, context);
			double first, last;
			if (common != null) {
				if (count != 1 || start != null || end != null)
					throw new IOException(
							context + "commonPosition requires exactly one intensity and no start/end");
				first = last = finite(common.getTextContent(), context + "commonPosition");
			} else {
				if (start == null || end == null)
					throw new IOException(context + "missing startPosition/endPosition");
				first = finite(start.getTextContent(), context + "startPosition");
				last = finite(end.getTextContent(), context + "endPosition");
				// One point with equal start and end is allowed.
				if (count == 1 && first != last)
					throw new IOException(context + "one intensity cannot span unequal endpoints");
				// Descending ranges (start > end) pass; only a flat range with several points is
				// refused.
				if (count > 1 && first == last)
					throw new IOException(context + "repeated 2Theta positions are unsupported");
			}
			double[] x = new double[count], y = new double[count];
			for (int i = 0; i < count; i++) {
				double fraction = count == 1 ? 0 : (double) i / (count - 1);
				// The end indices take first and last exactly, so rounding in the blend cannot
				// move them. With count 3, first 10 and last 20, i = 1 gives fraction 0.5 and x =
				// 15.
				x[i] = i == 0 ? first : (i == count - 1 ? last : (1 - fraction) * first + fraction * last);
				// count came from this tokenizer, so nextToken cannot run out.
				y[i] = finite(values.nextToken(), context + "intensity " + (i + 1));
				if (!Double.isFinite(x[i]))
					throw new IOException(context + "nonfinite generated coordinate");
			}
			// A missing unit attribute reads as "" and maps to UNKNOWN.
			AbstractPattern.IntensityUnit unit = switch (intensities.getAttribute("unit")) {
				case "" -> AbstractPattern.IntensityUnit.UNKNOWN;
				case "counts" -> AbstractPattern.IntensityUnit.COUNTS;
				case "cps" -> AbstractPattern.IntensityUnit.CPS;
				default -> throw new IOException(
						context + "unsupported intensity unit " + intensities.getAttribute("unit"));
			};
			result.addPattern(
					new Pattern(x, y, null, unit, Map.of("x_unit", "degree_2theta", "source.format", "XRDML")));
		}
		if (result.getPatternNumber() == 0)
			throw new IOException("XRDML: no scans in the document namespace");
		return result;
	}

	private static boolean named(Element e, String localName, String namespace) {
		return localName.equals(e.getLocalName()) && Objects.equals(namespace, e.getNamespaceURI());
	}

	/**
	 * Returns matching element children in document order, skipping text and comment nodes; an
	 * empty list means none.
	 */
	private static List<Element> children(Element parent, String name, String namespace) {
		List<Element> matches = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element e && named(e, name, namespace))
				matches.add(e);
		return matches;
	}

	/**
	 * Zero matches give null, one gives that element, and more than one throws.
	 */
	private static Element optional(Element parent, String name, String namespace, String context)
			throws IOException {
		List<Element> matches = children(parent, name, namespace);
		if (matches.size() > 1)
			throw new IOException(context + "duplicate " + name);
		return matches.isEmpty() ? null : matches.get(0);
	}

	private static Element required(Element parent, String name, String namespace, String context)
			throws IOException {
		Element result = optional(parent, name, namespace, context);
		if (result == null)
			throw new IOException(context + "missing " + name);
		return result;
	}

	private static double finite(String text, String context) throws IOException {
		try {
			return number(text.trim(), 0);
		} catch (DataFormatException e) {
			throw new IOException(context + ": expected a finite number, found " + text.trim(), e);
		}
	}
}
