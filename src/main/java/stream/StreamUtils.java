package stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import xmp.FaceCaptureCallback;

/**
 * Copies a JPEG image and embeds an XMP packet: after the start-of-image marker and a leading
 * JFIF (APP0) segment, if there is one, the packet's APP1 segment is written; the rest of the
 * image follows unchanged. Input that is not a JPEG is copied unchanged.
 */
public final class StreamUtils {
    private StreamUtils() {
    }

    public static void copy(InputStream in, OutputStream out, FaceCaptureCallback xmp) throws IOException {
        int first = in.read();
        int second = in.read();
        if (first == 0xFF && second == 0xD8) {
            out.write(first);
            out.write(second);
            int marker1 = in.read();
            int marker2 = in.read();
            if (marker1 == 0xFF && marker2 == 0xE0) {
                // copy the APP0 segment: its length counts the two length bytes
                int high = in.read();
                int low = in.read();
                if (low < 0) {
                    throw new IOException("JPEG ends inside its APP0 segment");
                }
                out.write(marker1);
                out.write(marker2);
                out.write(high);
                out.write(low);
                copyBytes(in, out, ((high << 8) | low) - 2);
                xmp.writeSegment(out);
            } else {
                xmp.writeSegment(out);
                if (marker1 >= 0) out.write(marker1);
                if (marker2 >= 0) out.write(marker2);
            }
        } else {
            if (first >= 0) out.write(first);
            if (second >= 0) out.write(second);
        }
        copyBytes(in, out, Long.MAX_VALUE);
    }

    private static void copyBytes(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buffer = new byte[8192];
        long left = count;
        while (left > 0) {
            int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (read < 0) {
                if (count == Long.MAX_VALUE) return;
                throw new IOException("JPEG ends inside a segment");
            }
            out.write(buffer, 0, read);
            left -= read;
        }
    }
}
