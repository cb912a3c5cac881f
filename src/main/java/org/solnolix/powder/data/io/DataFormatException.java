package org.solnolix.powder.data.io;

import java.io.IOException;

/**
 * A mistake in the content of a data file; the message names the line.
 */
public class DataFormatException extends IOException {

    private static final long serialVersionUID = 1L;

    public DataFormatException(int line, String message) {
        super("Line " + line + ": " + message);
    }
}
