package org.solnolix.powder.data.io;

import java.io.IOException;
import java.io.Writer;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.solnolix.powder.data.DataPoint;
import org.solnolix.powder.data.DataSet;
import org.solnolix.powder.data.Instrument;
import org.solnolix.powder.data.Pattern;
import org.solnolix.structure.scattering.StructureFactor;
import org.solnolix.structure.scattering.StructureFactorList;
import org.solnolix.structure.structure.Reflection;

/**
 * Export data as *.xy format
 * 
 */
public class DataSetWriterXY extends DataSetWriter {

	/** Format for X-values */
	private static final String X_FORMAT = "%5.6f\t";

	/** Format for Y-values */
	private static final String Y_FORMAT = "%5.4f\t";

	/** A pattern delimiter */
	public static final String PATTERN_HEADER = "#@pattern";

	/**
	 * @param dataset
	 */
	public DataSetWriterXY(DataSet dataset) {
		super(dataset);
	}

	@Override
	public void write(Writer writer) throws IOException {
		/* Write all patterns */
		if (this.writeAll()) {
			for (Pattern pattern : this.getDataSet().patternList()) {
				this.writePattern(pattern, writer);
			}
		}
		/* Write only current active pattern */
		else {
			Pattern pattern = this.getDataSet().getActivePattern();
			// make sure that we have valid pattern
			if (pattern == null) {
				throw new IOException("No active pattern in dataset!");
			} else
				this.writePattern(pattern, writer);
		}

	}

	/**
	 * Writes pattern data into file.
	 * 
	 * @param pattern
	 * @param writer
	 * @throws IOException
	 */
	private void writePattern(Pattern pattern, Writer writer) throws IOException {

		// Locale.US fixes '.' as the decimal mark regardless of the default locale.
		Locale locale = Locale.US;

		// Get the original pattern data
		List<DataPoint> points = pattern.getOriginalPointList();

		// Get structure factor list relating to phases
		List<StructureFactorList> sfactors_list = pattern.getStructureFactorsList();

		// Get an instrument to estimate peak 2-theta positions
		Instrument instrument = pattern.getInstrument();

		// Sort reflections in descending order of their d-spacing
		if (this.getExportDataType().contains(ExportDataType.PEAKS_DATA)) {
			// This sorts the pattern's own reflection lists in place, before the rows that index
			// them by point number.
			for (StructureFactorList sfl : sfactors_list) {
				sfl.getStructureFactors()
						.sort(Comparator.comparing((StructureFactor sf) -> sf.getReflection().getDSpacing()).reversed());
			}
		}

		// Each pattern starts with the same marker DataSetReaderXY splits on, so a file with all
		// patterns can be read back as separate patterns.
		writer.write(PATTERN_HEADER + "\t" + pattern.getLabel() + "\n");

		/* Print column headers */
		writer.write(pattern.getMeasurement().toString() + "\t");

		if (this.getExportDataType().contains(ExportDataType.EXP_DATA)) {
			// "Experimental" and "Calculated" are the intensity types DataSetReaderXY accepts in
			// the second header column.
			writer.write("Experimental\t");
		}
		if (this.getExportDataType().contains(ExportDataType.CALC_DATA)) {
			writer.write("Calculated\t");
		}
		if (this.getExportDataType().contains(ExportDataType.DIFF_DATA)) {
			writer.write("Difference\t");
		}
		if (this.getExportDataType().contains(ExportDataType.BKG_DATA)) {
			writer.write("Background\t");
		}

		// Get labels of known phases
		if (this.getExportDataType().contains(ExportDataType.PHASES_DATA)) {
			for (StructureFactorList phase : sfactors_list) {
				writer.write(phase.getLabel() + "\t");
			}
		}

		// Position of phase allowed positions
		if (this.getExportDataType().contains(ExportDataType.PEAKS_DATA) && instrument != null) {
			for (StructureFactorList phase : sfactors_list) {
				writer.write("PEAKS (" + phase.getLabel() + ")" + "\t");
			}
		}
		writer.write("\n");

		Set<Integer> phases_idx = pattern.getOptValueIndices();

		for (int np = 0; np < points.size(); np++) {

			DataPoint point = points.get(np);

			// Every field ends with a tab, so lines end with a trailing tab. The width 5 never
			// pads once six decimals are printed; for example, 12.5 gives "12.500000\t".
			writer.write(String.format(locale, X_FORMAT, point.getXValue()));

			// This block is only for measured data
			if (this.getExportDataType().contains(ExportDataType.EXP_DATA)) {
				// Y values use four decimals and X values use six.
				writer.write(String.format(locale, Y_FORMAT, point.getYValue()));

			}
			if (this.getExportDataType().contains(ExportDataType.CALC_DATA)) {
				writer.write(String.format(locale, Y_FORMAT, point.getYCalc()));
			}
			if (this.getExportDataType().contains(ExportDataType.DIFF_DATA)) {
				writer.write(String.format(locale, Y_FORMAT, point.getYValue() - point.getYCalc()));
			}
			if (this.getExportDataType().contains(ExportDataType.BKG_DATA)) {
				writer.write(String.format(locale, Y_FORMAT, point.getBackground()));
			}

			// Write all known phases separately
			if (this.getExportDataType().contains(ExportDataType.PHASES_DATA)) {
				for (Integer nphase : phases_idx) {
					writer.write(String.format(locale, Y_FORMAT, point.getOptValue(nphase)));
				}
			}

			// Write peaks of each phase
			if (this.getExportDataType().contains(ExportDataType.PEAKS_DATA) && instrument != null) {

				// Phase peak positions
				for (int nphase = 0; nphase < sfactors_list.size(); nphase++) {

					// reflections
					List<StructureFactor> sfs = sfactors_list.get(nphase).getStructureFactors();

					// Only rows up to the reflection count carry a peak; extra reflections beyond
					// the point count are not written.
					if (sfs.size() > np) {
						Reflection refl = sfactors_list.get(nphase).getStructureFactors().get(np).getReflection();
						double x_peak = instrument.getX(refl.getDSpacing());
						writer.write(String.format(locale, X_FORMAT, x_peak));
					} else
						writer.write("\t");
				}
			}

			writer.write("\n");
		}
	}

}
