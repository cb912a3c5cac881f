/*
 * Writes patterns as comma-separated text, either every pattern in the data set or only the active
 * one. Each pattern gets a header row of quoted column names, followed by one row per original
 * data point. The export set inherited from DataSetWriter picks which series columns appear.
 * Header and rows test the same conditions in the same order, so their columns line up. Peak
 * columns put each phase's n-th reflection, sorted by descending d-spacing, on row n. Several
 * patterns follow one another, each with its own header.
 */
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
 * Export data as *.csv format
 *  
 */
public class DataSetWriterCSV extends DataSetWriter {

	/** Format for X and Y values */
	private static final String CSV_FORMAT = "%5.6f";

	/**
	 * @param dataset
	 */
	public DataSetWriterCSV(DataSet dataset) {
		super(dataset);

	}

	/**
	 * writeAll starts true in the base constructor; an empty pattern list writes nothing.
	 */
	@Override
	public void write(Writer writer) throws IOException {
		if (this.writeAll()) {
			for (Pattern pattern : this.getDataSet().patternList()) {
				this.writePattern(pattern, writer);
			}
		} else {
			Pattern pattern = this.getDataSet().getActivePattern();
			// make sure that we have a valid pattern
			if (pattern == null) {
				// Thrown before any output, so the writer receives nothing.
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

		// A fixed US locale keeps a period as the decimal mark, so numbers never contain the comma
		// separator.
		Locale locale = Locale.US;
		String sep = ",";

		// Get the original data points
		List<DataPoint> points = pattern.getOriginalPointList();

		// Get structure factor list
		List<StructureFactorList> sfactors_list = pattern.getStructureFactorsList();

		// Get an instrument
		Instrument instrument = pattern.getInstrument();

		// Sorts the lists the pattern returns, largest d-spacing first; this runs even when the
		// instrument is null and the peak columns are left out.
		if (this.getExportDataType().contains(ExportDataType.PEAKS_DATA)) {
			// Sort the reflections of each phase by descending d-spacing
			for (StructureFactorList sfl : sfactors_list) {
				sfl.getStructureFactors()
						.sort(Comparator.comparing((StructureFactor sf) -> sf.getReflection().getDSpacing()).reversed());
			}
		}

		/* A header line */
		writer.write("\"" + pattern.getMeasurement().toString() + "\"");
		// Any new column must be added both here and in the row loop, in the same position, or the
		// columns shift.
		if (this.getExportDataType().contains(ExportDataType.EXP_DATA)) {
			writer.write(sep + "\"Exp\"");
		}
		if (this.getExportDataType().contains(ExportDataType.CALC_DATA)) {
			writer.write(sep + "\"Calc\"");
		}
		if (this.getExportDataType().contains(ExportDataType.DIFF_DATA)) {
			writer.write(sep + "\"Diff\"");
		}
		if (this.getExportDataType().contains(ExportDataType.BKG_DATA)) {
			writer.write(sep + "\"Bck\"");
		}
		if (this.getExportDataType().contains(ExportDataType.PHASES_DATA)) {
			for (StructureFactorList sfl : sfactors_list) {
				writer.write(sep + "\"PHASE: " + sfl.getLabel() + "\"");
			}
		}
		// Peak columns need the instrument to turn d-spacings into x positions, so without one
		// they are omitted from both header and rows.
		if (this.getExportDataType().contains(ExportDataType.PEAKS_DATA) && instrument != null) {
			for (StructureFactorList sfl : sfactors_list) {
				writer.write(sep + "\"PEAKS: " + sfl.getLabel() + "\"");
			}
		}
		writer.write("\n");

		Set<Integer> phases_idx = pattern.getOptValueIndices();

		for (int np = 0; np < points.size(); np++) {

			DataPoint point = points.get(np);

			// "%5.6f" gives six decimals, so 12.5 becomes "12.500000".
			writer.write(String.format(locale, CSV_FORMAT, point.getXValue()));

			// This block is only for measured data
			if (this.getExportDataType().contains(ExportDataType.EXP_DATA)) {
				writer.write(sep + String.format(locale, CSV_FORMAT, point.getYValue()));
			}
			if (this.getExportDataType().contains(ExportDataType.CALC_DATA)) {
				writer.write(sep + String.format(locale, CSV_FORMAT, point.getYCalc()));
			}
			if (this.getExportDataType().contains(ExportDataType.DIFF_DATA)) {
				// Difference is experimental minus calculated; 100 and 98.5 give "1.500000".
				writer.write(sep + String.format(locale, CSV_FORMAT, point.getYValue() - point.getYCalc()));
			}
			if (this.getExportDataType().contains(ExportDataType.BKG_DATA)) {
				writer.write(sep + String.format(locale, CSV_FORMAT, point.getBackground()));
			}
			if (this.getExportDataType().contains(ExportDataType.PHASES_DATA)) {
				for (Integer nphase : phases_idx) {
					writer.write(sep + String.format(locale, CSV_FORMAT, point.getOptValue(nphase)));
				}
			}

			// Write peaks of each phase
			if (this.getExportDataType().contains(ExportDataType.PEAKS_DATA) && instrument != null) {

				// Phase peak positions
				for (int nphase = 0; nphase < sfactors_list.size(); nphase++) {
					// phase
					StructureFactorList sfactorList = sfactors_list.get(nphase);
					// reflections
					List<StructureFactor> sfactors = sfactorList.getStructureFactors();

					// When a phase has fewer reflections than there are points, the cell is left
					// empty but the separator keeps the columns aligned. Reflections beyond the
					// last point are not written, because rows follow the point count.
					if (sfactors.size() > np) {
						Reflection refl = sfactors.get(np).getReflection();
						double x_peak = instrument.getX(refl.getDSpacing());
						writer.write(sep + String.format(locale, CSV_FORMAT, x_peak));
					} else
						writer.write(sep);
				}
			}

			// Rows always end with "\n", whatever the platform.
			writer.write("\n");
		}
	}

}
