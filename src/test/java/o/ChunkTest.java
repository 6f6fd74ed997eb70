/*
 * Checks Chunk's checksum and UnknownChunk's output against byte values built by hand in each
 * test.
 */
package o;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;

import org.junit.Test;

public class ChunkTest {

    @Test
    public void crcCoversTheHeaderCodeThenTheData() {
        byte[] data = "IHDR-data".getBytes();
        CRC32 expected = new CRC32();
        // These four bytes are 0x49484452 split big-endian, so the test passes only if crc32 feeds
        // the type code high byte first, before the data.
        expected.update(new byte[] {0x49, 0x48, 0x44, 0x52});
        expected.update(data);
        assertEquals(expected.getValue(), Chunk.crc32(0x49484452, data));
    }

    @Test
    public void unknownChunkWritesItsOwnTypeValue() throws Exception {
        // Sequence 0x100000001 keeps only its low 32 bits, giving 1. Size 9 is written as given,
        // not taken from the two data bytes.
        UnknownChunk chunk = new UnknownChunk(0x100000001L, 0x7a7a7a7a, new byte[] {1, 2}, 9);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        chunk.writeTo(out);
        // sequence cut to 32 bits, the raw type, the data, the size: ints big-endian
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x7a, 0x7a, 0x7a, 0x7a, 1, 2, 0, 0, 0, 9}, out.toByteArray());
    }
}
