/*
 * Decodes little-endian integers: the byte at offset is least significant and each later byte is
 * shifted eight bits higher. A shared INSTANCE is offered because the class holds no state.
 */
package app.io;

public class LittleEndianReader implements EndianReader {
    public final static LittleEndianReader INSTANCE = new LittleEndianReader();

    @Override
    public short readShort(byte[] buffer, int offset) {
        // Masking with 0xff stops sign extension, so bytes 0x34, 0x12 give 0x1234 rather than a
        // negative value.
        return (short) (
            buffer[offset] & 0xff |
            (buffer[offset + 1] & 0xff) << 8
        );
    }

    @Override
    public long readLong(byte[] buffer, int offset) {
        // The 0xffL mask widens each byte to long before shifting, so shifts of 32 and above keep
        // their bits instead of wrapping as int shifts would.
        return (
            buffer[offset++] & 0xffL |
            (buffer[offset++] & 0xffL) << 8 |
            (buffer[offset++] & 0xffL) << 16 |
            (buffer[offset++] & 0xffL) << 24 |
            (buffer[offset++] & 0xffL) << 32 |
            (buffer[offset++] & 0xffL) << 40 |
            (buffer[offset++] & 0xffL) << 48 |
            (buffer[offset] & 0xffL) << 56
        );
    }

    @Override
    public int readInt(byte[] buffer, int offset) {
        return (
                buffer[offset++] & 0xff |
                        (buffer[offset++] & 0xff) << 8 |
                        (buffer[offset++] & 0xff) << 16 |
                        (buffer[offset] & 0xff) << 24
        );
    }
}
