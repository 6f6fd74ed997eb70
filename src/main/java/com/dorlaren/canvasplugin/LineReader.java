/*
 * Reads one line at a time from a BufferedReader and keeps the terminator in the returned text.
 */
package com.dorlaren.canvasplugin;

import java.io.BufferedReader;
import java.io.IOException;

public class LineReader {

    private BufferedReader br;

    public LineReader(BufferedReader br) {
        this.br = br;
    }

    public String readExactLine() throws IOException {
        StringBuilder line = new StringBuilder();
        int cr = 0;
        // reads up to and including the line terminator (\n, \r or \r\n); null at end of stream
        for (int c; ((c = br.read()) >= 0);) {
            line.append((char) c);
            if (c == '\n') {
                break;
            } else if (cr == 0) {
                if (c == '\r') {
                    // Marking before the next read lets a following character that is not a
                    // newline be pushed back with reset.
                    br.mark(1);
                    cr = 1;
                }
            } else {
                // For "a\rb", this drops the appended b and resets, returning "a\r"; the next call
                // starts at b.
                line.setLength(line.length() - 1);
                br.reset();
                break;
            }
        }
        return ((line.length() == 0) ? null : line.toString());
    }

}
