package xmp;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The XMP packet to embed into a JPEG image; StreamUtils.copy calls writeSegment where the
 * image's metadata segments go. It is written as an APP1 segment with the XMP namespace header.
 */
public class FaceCaptureCallback {
    private static final byte[] XMP_HEADER = "http://ns.adobe.com/xap/1.0/\0".getBytes(StandardCharsets.US_ASCII);

    private final String xmp;

    public FaceCaptureCallback(String xmp) {
        this.xmp = xmp;
    }

    public void writeSegment(OutputStream out) throws IOException {
        byte[] packet = xmp.getBytes(StandardCharsets.UTF_8);
        // the segment length counts itself (2 bytes), the header and the packet
        int length = 2 + XMP_HEADER.length + packet.length;
        if (length > 0xFFFF) {
            throw new IOException("XMP packet too large for one segment: " + packet.length + " bytes");
        }
        out.write(0xFF);
        out.write(0xE1);
        out.write(length >> 8);
        out.write(length & 0xFF);
        out.write(XMP_HEADER);
        out.write(packet);
    }
}
