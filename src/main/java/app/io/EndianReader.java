/*
 * Contract for decoding shorts, ints and longs from a byte array at an offset.
 */
package app.io;

public interface EndianReader {
    short readShort(byte[] buffer, int offset);
    int readInt(byte[] buffer, int offset);
    long readLong(byte[] buffer, int offset);
}
