/*
 * Holds one chunk: a type header, a byte payload, a declared size and a sequence number. Chunks
 * sort by the header's order value, while equality and hashing rest on a CRC-32 over the header
 * code followed by the data. writeTo emits the sequence, the header code, the data and the size,
 * in that order.
 */
package o;

import app.io.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;

public class Chunk extends Object implements Comparable {

    public final ChunkType header;

    public final byte[] data;

    public final long size;

    public final long sequence;

    /**
     * Sorts by header.order alone, so two chunks with the same header type compare as 0 whatever
     * their sequence. A non-Chunk argument throws ClassCastException.
     */
    public int compareTo(Object o) {
        final var chunk = (Chunk) o;
        return this.header.order - chunk.header.order;
    }

    /**
     * Equality uses only the checksum of the header code plus the data and ignores sequence and
     * size; hashCode uses the same checksum, so equal chunks hash alike.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Chunk)) {
            return false;
        }
        final var other = (Chunk) obj;
        return
                crc32(header.code, getData()) ==
                        crc32(other.header.code, other.getData());
    }

    @Override
    public int hashCode() {
        final var number = Long.valueOf(crc32(header.code, getData()));
        final var hashCodeUtils = hashing.HashSupport.DEFAULT;
        return number.hashCode();
    }

    @Override
    public String toString() {
        return header.label;
    }

    /**
     * CRC-32 over the four big-endian bytes of the header code followed by the data.
     */
    static public long crc32(int header, byte[] data) {
        final var hv = new byte[]{
                (byte) (0xff & (header >>> 24)),
                (byte) (0xff & (header >>> 16)),
                (byte) (0xff & (header >>> 8)),
                (byte) (0xff & header)
        };

        // The register starts at all ones and is inverted at the end. Masking with 0xffffffffL
        // returns the result as an unsigned value in 0..4294967295 rather than a negative long.
        int crc = 0xffffffff;
        for (int i = 0, length = hv.length; length > 0; i++, length--) {
            crc = (crc >>> 8) ^ checksum.Crc32Table.entries[(crc ^ hv[i]) & 0xff];
        }

        for (int i = 0, length = data.length; length > 0; i++, length--) {
            crc = (crc >>> 8) ^ checksum.Crc32Table.entries[(crc ^ data[i]) & 0xff];
        }

        crc = ~crc;

        return crc & 0xffffffffL;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        // The casts narrow sequence and size to int, which drops any bits above the low 32.
        StreamUtils.writeInt(outputStream, (int) sequence);
        StreamUtils.writeInt(outputStream, header.code);
        outputStream.write(data);
        StreamUtils.writeInt(outputStream, (int) size);
    }

    public Chunk(
            ChunkType header,
            long sequence,
            byte[] data,
            long size
    ) {
        this.sequence = sequence;
        this.header = header;
        this.data = data;
        this.size = size;
    }

    public byte[] getData() {
        return data.clone();
    }
}
