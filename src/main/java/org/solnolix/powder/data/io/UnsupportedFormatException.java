package org.solnolix.powder.data.io;

import java.io.IOException;

/**
 * Thrown for a file extension that no writer supports.
 */
public class UnsupportedFormatException extends IOException {

    private static final long serialVersionUID = 1L;

    public UnsupportedFormatException(String extension) {
        super("Unsupported file format: " + extension);
    }
}
