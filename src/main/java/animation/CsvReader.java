package animation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads records from character input, one record per call. A quoted field may span several
 * physical lines.
 */
public class CsvReader {
    private BufferedReader reader;

    private char separator;

    private char quoteChar;

    private int skipLines;

    private boolean hasMoreLines = true;

    private boolean headerSkipped;

    /**
     * Uses comma separators and double quotes, and skips no lines.
     */
    public CsvReader(final Reader reader) {
        this(reader, ',', '"', 0);
    }

    public CsvReader(final Reader reader, final char separator, final char quoteChar, final int skipLines) {
        this.reader = new BufferedReader(reader);
        this.separator = separator;
        this.quoteChar = quoteChar;
        this.skipLines = skipLines;
    }

    /**
     * Skips the first skipLines lines once, on the first call only. Returns null at end of input,
     * and keeps returning null afterwards because hasMoreLines never turns back on.
     */
    private String readLine() {
        try {
            if (!this.headerSkipped) {
                for (int i = 0; i < this.skipLines; i++) {
                    this.reader.readLine();
                }
                this.headerSkipped = true;
            }
            final String line = this.reader.readLine();
            if (line == null) {
                this.hasMoreLines = false;
            }
            if (this.hasMoreLines) {
                return line;
            } else {
                return null;
            }
        } catch (final IOException ex) {
            // rethrow the checked exception unchanged without declaring it
            throw CsvReader.<RuntimeException>sneakyThrow(ex);
        }
    }

    /**
     * Splits one line into fields. While a quote is still open at the end of a line, the next line
     * is read and joined with "\n". If input ends inside a quote, the partial field is kept as the
     * last field.
     */
    private String[] parseLine(final String data) {
        if (data == null) {
            return null;
        }
        String inputLine = data;

        boolean inQuote = false;
        final List<String> tokens = new ArrayList<String>();
        StringBuffer token = new StringBuffer();

        do {
            if (inQuote) {
                token.append("\n");
                inputLine = this.readLine();
                if (inputLine == null) {
                    break;
                }
            }
            for (int i = 0; i < inputLine.length(); i++) {
                final char c = inputLine.charAt(i);
                if (c == this.quoteChar) {
                    // this gets complex... the quote may end a quoted block, or escape another quote.
                    // do a 1-char lookahead:
                    if (inQuote // we are in a quote block...
                            && inputLine.length() > i + 1 // there is indeed another character to check.
                            && inputLine.charAt(i + 1) == this.quoteChar) { // ..and that char. is a quote also...
                        // we have two quote chars in a row == one quote char, so consume them both and
                        // put one on the token. we do *not* exit the quoted text.
                        token.append(inputLine.charAt(i + 1));
                        i++;
                    } else {
                        // ...the quote starts or ends the quote block...
                        inQuote = !inQuote;

                        // the presence of a quote character in the middle of an unquoted token is an error
                        // but we're lenient: just add the problem character.
                        if (i > 2 /* not on the begining of the line */
                                && inputLine.charAt(i - 1) != this.separator // not at the beginning of an escape sequence
                                && inputLine.length() > i + 1 && inputLine.charAt(i + 1) != this.separator // not at the end of an escape sequence
                        ) {

                            token.append(c);
                        }
                    }
                } else if (c == this.separator && !inQuote) {
                    tokens.add(token.toString());
                    token = new StringBuffer();
                } else {
                    token.append(c);
                }
            }
        } while (inQuote);

        // The last field is always added, so an empty line gives one empty field and "a," gives
        // "a" and "".
        tokens.add(token.toString());

        return tokens.toArray(new String[0]);
    }

    public void close() throws IOException {
        this.reader.close();
    }

    /**
     * Returns null once input is exhausted. Parsing may consume further lines for a quoted field.
     */
    public String[] readRecord() {
        final String line = this.readLine();
        if (this.hasMoreLines) {
            return this.parseLine(line);
        } else {
            return null;
        }
    }

    /**
     * The unchecked cast is erased, so a checked exception leaves as if unchecked. The return type
     * lets callers write "throw" at the call site.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
