/*
 * Splits CIF text, read line by line, into tokens: bare words, quoted values and semicolon text
 * fields, skipping whitespace and # comments. Callers look one token ahead with peek and consume
 * it with next; both share one pending slot, and the current line and offset persist between calls
 * so scanning resumes where it stopped. Malformed or unsupported input throws DataFormatException
 * with a line number, and end of input yields null.
 */
package org.solnolix.powder.data.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Locale;

final class CifTokenReader {
    record Token(String text, int line, boolean quoted) {
        String lower() {
            return text.toLowerCase(Locale.ROOT);
        }

        /**
         * A quoted value starting with an underscore stays a value, never a tag.
         */
        boolean tag() {
            return !quoted && text.startsWith("_");
        }

        /**
         * Reserved words match case-insensitively; data_ and save_ match by prefix since a name
         * follows, e.g. DATA_quartz.
         */
        boolean control() {
            String lower = lower();
            return !quoted && (tag() || lower.equals("loop_") || lower.equals("stop_")
                    || lower.equals("global_") || lower.startsWith("data_") || lower.startsWith("save_"));
        }
    }

    private final BufferedReader reader;
    /**
     * Null before the first read and after input ends, which makes scan fetch another line.
     */
    private String line;
    private int offset;
    private int lineNumber;
    /**
     * Token already scanned by peek but not yet taken by next; null means the next peek must scan.
     */
    private Token pending;

    CifTokenReader(BufferedReader reader) {
        this.reader = reader;
    }

    int lineNumber() {
        return lineNumber;
    }

    Token peek() throws IOException {
        if (pending == null) {
            pending = scan();
        }
        return pending;
    }

    Token next() throws IOException {
        Token token = peek();
        pending = null;
        return token;
    }

    /**
     * Resets offset so scanning starts at column 0 of the new line; returns false at end of input.
     */
    private boolean nextLine() throws IOException {
        line = reader.readLine();
        offset = 0;
        if (line == null) {
            return false;
        }
        lineNumber++;
        // The byte order mark is stripped only on the first line so it cannot become part of a
        // token.
        if (lineNumber == 1 && line.startsWith("\uFEFF")) {
            line = line.substring(1);
        }
        if (lineNumber == 1 && line.startsWith("#\\#CIF_2.0")) {
            throw new DataFormatException(lineNumber, "CIF 2.0 is not supported by this reader");
        }
        return true;
    }

    private Token scan() throws IOException {
        while (true) {
            while (line == null || offset >= line.length()) {
                if (!nextLine()) {
                    return null;
                }
            }
            while (offset < line.length() && Character.isWhitespace(line.charAt(offset))) {
                offset++;
            }
            // Blank remainder or comment: skip the rest of the line
            if (offset >= line.length() || line.charAt(offset) == '#') {
                offset = line.length();
                continue;
            }
            int startLine = lineNumber;
            char first = line.charAt(offset);
            // A text field opens only with a semicolon in column 0; the rest of that line becomes
            // its first line.
            if (offset == 0 && first == ';') {
                StringBuilder text = new StringBuilder(line.substring(1));
                while (nextLine()) {
                    // Lines are joined with newlines, so ";a", "b", ";" gives "a\nb"; offset 1
                    // resumes scanning after the closing semicolon.
                    if (line.startsWith(";")) {
                        offset = 1;
                        if (offset < line.length() && !Character.isWhitespace(line.charAt(offset))) {
                            throw new DataFormatException(lineNumber, "Text-field closing semicolon must be followed by whitespace");
                        }
                        return new Token(text.toString(), startLine, true);
                    }
                    text.append('\n').append(line);
                }
                throw new DataFormatException(startLine, "Unterminated CIF text field");
            }
            if (first == '\'' || first == '"') {
                int start = ++offset;
                // A quote closes the value only when followed by whitespace or end of line
                while (offset < line.length()) {
                    if (line.charAt(offset) == first && (offset + 1 == line.length() || Character.isWhitespace(line.charAt(offset + 1)))) {
                        // An inner quote followed by a non-space is kept, so 'it's ok' yields it's
                        // ok; offset moves past the closing quote.
                        String value = line.substring(start, offset++);
                        return new Token(value, startLine, true);
                    }
                    offset++;
                }
                // Quoted values cannot span lines, so reaching the end of the line without a
                // closing quote fails.
                throw new DataFormatException(startLine, "Unterminated CIF quoted value");
            }
            // A bare value runs to the next whitespace, so a # inside it, as in a#b, stays part of
            // the value.
            int start = offset;
            while (offset < line.length() && !Character.isWhitespace(line.charAt(offset))) {
                offset++;
            }
            String value = line.substring(start, offset);
            // The whole word is read first so the error message shows the full rejected value.
            if (first == '[' || first == ']' || first == '$') {
                throw new DataFormatException(startLine, "Unsupported CIF value: " + value);
            }
            return new Token(value, startLine, false);
        }
    }
}
