/*
 * Turns a list of values into one CSV text line and appends it to a writer, which the caller owns
 * and must flush and close.
 */
package com.jalvezo.invoicemaker;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class CSVUtils {

    /**
     * Writes the values as one line, joined by commas. A value holding a comma, a quote or a line
     * break is quoted, its quotes doubled.
     */
    public static void writeLine(Writer w, List<String> values) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            String value = values.get(i);
            if (i > 0) {
                sb.append(',');
            }
            // For example, Pen, blue becomes "Pen, blue" and a"b becomes "a""b". Values must not
            // be null, since contains is called on each one.
            if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
                value = "\"" + value.replace("\"", "\"\"") + "\"";
            }
            sb.append(value);
        }
        // Every line, including the last, ends with a single \n, not \r\n.
        sb.append('\n');
        w.append(sb.toString());
    }
}
