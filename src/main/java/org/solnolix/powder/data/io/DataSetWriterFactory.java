package org.solnolix.powder.data.io;

import java.io.IOException;

import org.solnolix.powder.data.DataSet;

/**
 * Factoring class to produce {@link DataSetWriter}s.
 * 
 */
public abstract class DataSetWriterFactory {

	/**
	 * Creates a {@link DataSetWriter} for the supplied file and data sets based on
	 * the file extension. (Note that this method does not actually write anything
	 * to the file.)
	 * 
	 * @param dataset  contains the data sets to be written out
	 * @param fileName file name with appropriate format
	 * @return a properly configured pattern writer
	 * @throws IOException
	 * @throws UnsupportedFormatException if the file name has an unsupported file
	 *                                    extension
	 */
	public static DataSetWriter createWriter(DataSet dataset, String fileName)
			throws IOException, UnsupportedFormatException {

		// The extension is the text after the last dot, so "a.b.csv" gives "csv"; a name with no
		// dot fails here.
		int dotpos = fileName.lastIndexOf('.');

		if (dotpos == -1) {
			throw new IOException("Unable to recognize file extension!");
		}

		String extension = fileName.substring(dotpos + 1);

		for (String ext : DataSetWriter.OutputFormats.XY.extensions) {
			// Matching is case-insensitive, so "DATA.XY" selects the XY writer.
			if (extension.toLowerCase().equals(ext))
				return new DataSetWriterXY(dataset);
		}
		for (String ext : DataSetWriter.OutputFormats.CSV.extensions) {
			if (extension.toLowerCase().equals(ext))
				return new DataSetWriterCSV(dataset);
		}

		// A trailing dot gives an empty extension and ends here.
		throw new UnsupportedFormatException(extension);
	}

}
