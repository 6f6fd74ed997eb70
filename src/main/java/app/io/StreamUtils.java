/*
 * Static helpers for big-endian integers on plain streams, where the first byte is most
 * significant. Reads fill a temporary array through readFully, which loops over partial reads and
 * throws EOFException when the stream ends early.
 */
package app.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    public static int readInt(InputStream stream) throws IOException {
        byte[] buffer = new byte[4];
        readFully(stream, buffer, 0, 4);

        // Bytes 0x00 0x00 0x01 0x02 give 258.
        return
                (buffer[0] & 0xff) << 24 |
                        (buffer[1] & 0xff) << 16 |
                        (buffer[2] & 0xff) << 8 |
                        (buffer[3] & 0xff);
    }

    public static short readShort(InputStream stream) throws IOException {
        byte[] buffer = new byte[2];
        readFully(stream, buffer, 0, 2);

        return (short) (
                (buffer[0] & 0xff) << 8 |
                        (buffer[1] & 0xff));
    }

    /**
     * Unlike readShort, the value is not cast to short, so 0xFF 0xFF gives 65535 instead of -1.
     */
    public static int readUnsignedShort(InputStream stream) throws IOException {
        byte[] buffer = new byte[2];
        readFully(stream, buffer, 0, 2);

        return (
                (buffer[0] & 0xff) << 8 |
                        (buffer[1] & 0xff));
    }

    public static void readFully(InputStream in, byte[] b) throws IOException {
        readFully(in, b, 0, b.length);
    }

    public static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {

        int n = 0;
        // A zero len returns without touching the stream.
        if (len < 0) {
            throw new IndexOutOfBoundsException();
        }
        while (n < len) {
            int count = in.read(b, off + n, len - n);
            if (count < 0) {
                throw new EOFException();
            }
            n += count;
        }

    }

    public static void writeInt(OutputStream out, int value) throws IOException {
        out.write(new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value
        });
    }

    /**
     * Only the low 16 bits of value are written, so 0x12345 writes 0x23 0x45.
     */
    public static void writeShort(OutputStream out, int value) throws IOException {
        out.write(new byte[]{
                (byte) (value >>> 8),
                (byte) value
        });
    }

    public static long readUnsignedInt(InputStream inputStream) throws IOException {
        // Masking the sign-extended int gives a range of 0 to 4294967295, so 0xFFFFFFFF becomes
        // 4294967295 rather than -1.
        return readInt(inputStream) & 0xffffffffL;
    }
}
