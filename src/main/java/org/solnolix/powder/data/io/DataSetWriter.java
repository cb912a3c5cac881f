package org.solnolix.powder.data.io;

import java.io.IOException;
import java.io.Writer;
import java.util.EnumSet;

import org.solnolix.powder.data.DataSet;

/**
 * A pattern writer that writes to a {@link Writer} (and thus to a file).
 * 
 */
public abstract class DataSetWriter {

	/**
	 * Filter arrays are indexed by ordinal, so getFilterExtensions and getFilterNames line up
	 * position by position.
	 */
	public enum OutputFormats {
		XY(new String[] { "xy" }, "XY files"), CSV(new String[] { "csv" }, "CSV files");

		public String[] extensions;
		public String description;

		OutputFormats(String[] exts, String desc) {
			extensions = exts;
			description = desc;
		}

		/**
		 * Get a list of filter extensions (e.g., *.xy) that supported by this writer.
		 * 
		 * @return
		 */
		public static String[] getFilterExtensions() {
			// Each entry ends with a semicolon; for example, XY gives "*.xy;".
			String[] filterExt = new String[OutputFormats.values().length];
			for (OutputFormats format : OutputFormats.values()) {
				filterExt[format.ordinal()] = "";
				// More than one file extension
				for (int extIndex = 0; extIndex < format.extensions.length; extIndex++) {
					filterExt[format.ordinal()] += "*." + format.extensions[extIndex] + ";";
				}
			}
			return filterExt;
		}

		/**
		 * Get a list of text descriptions of this writer's export formats.
		 * 
		 * @return
		 */
		public static String[] getFilterNames() {
			String[] filterNames = new String[OutputFormats.values().length];
			for (OutputFormats format : OutputFormats.values()) {
				filterNames[format.ordinal()] = format.description;
			}
			return filterNames;
		}

	}

	/**
	 * Enum of possible data types that can be exported.
	 * 
	 * @see DataSetWriter#getExportDataType()
	 * @see DataSetWriter#setExportDataType(EnumSet)
	 * 
	 */
	public enum ExportDataType {
		EXP_DATA, CALC_DATA, DIFF_DATA, BKG_DATA, PHASES_DATA, PEAKS_DATA
	}

	/** Data series to write **/
	private EnumSet<ExportDataType> dataTypes = EnumSet.of(ExportDataType.EXP_DATA);

	/** A data set to write **/
	private DataSet dataset;

	/**
	 * If true write all the patterns into raw data file, otherwise just write the
	 * active pattern.
	 **/
	private boolean writeAll;

	/**
	 * Writes the data from the underlying data set to the supplied writer.
	 * 
	 * @param writer the writer to write to
	 * @throws IOException
	 */
	public abstract void write(Writer writer) throws IOException;

	/**
	 * writeAll starts true, so every pattern is written unless setWriteAll(false) is called.
	 */
	public DataSetWriter(DataSet dataset) {
		this.dataset = dataset;
		this.writeAll = true;
	}

	/**
	 * Gets the data set associated with the data set writer.
	 * 
	 * @return the associating data set
	 */
	public DataSet getDataSet() {
		return dataset;
	}

	/**
	 * Checks if the writer should write the entire list of patterns in the data
	 * set.
	 * 
	 * @return
	 */
	public boolean writeAll() {
		return writeAll;
	}

	/**
	 * Sets whether the writer should write all patterns in the associated data set.
	 * If false, only the active pattern is written.
	 * 
	 * @param writeAll
	 */
	public void setWriteAll(boolean writeAll) {
		this.writeAll = writeAll;
	}

	/**
	 * Gets a set of pattern data series to be exported (i.e. experimental,
	 * calculated, phases, etc)
	 * 
	 * @see ExportDataType
	 * 
	 * @return
	 */
	public EnumSet<ExportDataType> getExportDataType() {
		// The stored set itself is returned, so changes made by the caller alter what is exported.
		return this.dataTypes;
	}

	/**
	 * Sets a set of pattern data series to be exported (i.e. experimental,
	 * calculated, phases, etc)
	 * 
	 * @param types
	 */
	public void setExportDataType(EnumSet<ExportDataType> types) {
		// The set is kept as given, not copied; later changes by the caller take effect on the
		// next write.
		this.dataTypes = types;
	}

}
