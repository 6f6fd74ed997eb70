/*
 * Wraps a stream so that a fixed number of leading bytes is read eagerly into head. Reads are then
 * served from head by position until it is used up, after which they go straight to the source.
 * close releases both, and later reads fail through ensureOpen.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;

// Reads the first bytes of the source up front and serves them before the rest of the source.
public class PrefetchInputStream extends InputStream {
    public InputStream source;
    public byte[] head;
    public int position;
    public boolean closed;

    public PrefetchInputStream(InputStream source, int length) {
        this.source = source;
        this.head = new byte[length];
        try {
            // If the source holds fewer than length bytes, readFully throws EOFException, which
            // surfaces here as an unchecked RuntimeException.
            StreamUtils.readFully(source, this.head);
        } catch (IOException e) {
            throw new RuntimeException("Error while reading bytes into buffer");
        }
    }

    public final void ensureOpen() throws IOException {
        if (this.closed) {
            throw new IOException("Stream closed");
        }
    }

    public void close() throws IOException {
        if (this.closed) {
            return;
        }
        this.head = null;

        this.source.close();
        this.source = null;

        this.closed = true;
    }

    public int read() throws IOException {
        this.ensureOpen();

        if (this.position >= this.head.length) {
            return this.source.read();
        }

        return this.head[this.position++] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        ensureOpen();

        if (this.position >= this.head.length) {
            return this.source.read(b, off, len);
        }

        // A request crossing the end of head is split. With head length 10, position 8 and len 5,
        // two bytes come from head and up to three come from one source read. A source end counts
        // as zero, so the two head bytes are still returned.
        if (this.position + len > this.head.length) {
            int actualLen = this.head.length - this.position;
            System.arraycopy(this.head, this.position, b, off, actualLen);
            this.position += actualLen;

            int more = this.source.read(b, off + actualLen, len - actualLen);
            return
                    actualLen +
                            Math.max(more, 0);
        }

        System.arraycopy(this.head, this.position, b, off, len);
        this.position += len;

        return len;
    }
}
