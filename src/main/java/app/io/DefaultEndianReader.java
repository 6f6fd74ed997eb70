package app.io;

/**
 * Highest byte first, the order of DataInput: bytes 01 02 read as a short give 0x0102, which is
 * 258. RandomAccessInputStream reads with it unless told otherwise.
 */
public class DefaultEndianReader implements EndianReader {
    public final static DefaultEndianReader INSTANCE = new DefaultEndianReader();

    @Override
    public short readShort(byte[] buffer, int offset) {
        return (short) ((buffer[offset] & 0xff) << 8 | buffer[offset + 1] & 0xff);
    }

    @Override
    public long readLong(byte[] buffer, int offset) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = value << 8 | buffer[offset + i] & 0xffL;
        }
        return value;
    }

    @Override
    public int readInt(byte[] buffer, int offset) {
        return (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16
                | (buffer[offset + 2] & 0xff) << 8 | buffer[offset + 3] & 0xff;
    }
}
