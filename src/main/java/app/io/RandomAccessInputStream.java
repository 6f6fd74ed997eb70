/*
 * Makes a forward-only stream seekable by copying its bytes into a temporary file as they are
 * needed. readPosition is the logical position. Every read first calls copyUpTo to extend the file
 * over the requested range and then reads from the file, so seeking back replays cached bytes and
 * seeking ahead copies the gap. For multi-byte DataInput values, readFully fills a small array
 * that the endian reader then decodes.
 */
package app.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class RandomAccessInputStream extends InputStream implements DataInput {
    /**
     * Sets the byte order for readShort, readInt and readLong, and through them for readChar,
     * readFloat, readDouble and readUnsignedShort. Being public, it can be replaced after
     * construction.
     */
    public EndianReader endian = DefaultEndianReader.INSTANCE;
    public InputStream source;
    public boolean eof;
    public long readPosition;
    /**
     * Counts the source bytes already held in the temp file; it only grows.
     */
    public long copiedLength;
    public int bufferSize;
    public byte[] buffer;
    public File tempFile;
    public RandomAccessFile tempAccess;
    public boolean closed;

    public RandomAccessInputStream(InputStream source, int bufferSize) throws IOException {
        this.source = source;
        this.copiedLength = 0;
        this.readPosition = 0;
        this.eof = false;

        this.bufferSize = bufferSize;
        this.buffer = new byte[bufferSize];

        // deleteOnExit covers the case where close is never called; close also deletes the file
        // directly.
        this.tempFile = File.createTempFile("cafe-FCRAIS-", ".tmp");
        this.tempFile.deleteOnExit();
        this.tempAccess = new RandomAccessFile(
                this.tempFile, "rw");
    }

    public void ensureOpen() throws IOException{
        if (this.closed) {
            throw new IOException("Stream closed");
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        this.close();
    }

    @Override
    public final boolean readBoolean() throws IOException {
        int ch = read();
        if (ch < 0) {
            throw new EOFException();
        }
        return (ch != 0);
    }

    @Override
    public final byte readByte() throws IOException {
        int ch = read();
        if (ch < 0) {
            throw new EOFException();
        }
        return (byte) ch;
    }

    @Override
    public final char readChar() throws IOException {
        return (char) readShort();
    }

    @Override
    public final double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    @Override
    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public final void readFully(byte[] b) throws IOException {
        readFully(b, 0, b.length);
    }

    @Override
    public final int readInt() throws IOException {
        byte[] b = new byte[4];
        readFully(b);

        return this.endian.readInt(b, 0);
    }

    @Override
    public final String readLine() {
        throw new UnsupportedOperationException(
                "readLine is not supported by RandomAccessInputStream.");
    }

    @Override
    public final long readLong() throws IOException {
        byte[] b = new byte[8];
        readFully(b);

        return this.endian.readLong(b, 0);
    }

    @Override
    public final short readShort() throws IOException {
        byte[] b = new byte[2];
        readFully(b);

        return this.endian.readShort(b, 0);
    }

    @Override
    public final String readUTF() throws IOException {
        // DataInputStream reads the length prefix and characters with its own fixed byte order,
        // not through endian.
        return new DataInputStream(this).readUTF();
    }

    @Override
    public final int readUnsignedByte() throws IOException {
        int ch = read();
        if (ch < 0) {
            throw new EOFException();
        }
        return ch;
    }

    @Override
    public final int readUnsignedShort() throws IOException {
        return ((int) readShort()) & 0xFFFF;
    }

    @Override
    public int skipBytes(int n) throws IOException {
        // Zero or negative counts skip nothing. Otherwise the inherited skip advances by reading
        // through read, which moves readPosition.
        return n <= 0 ? 0 : (int) skip(n);
    }

    @Override
    public final void readFully(byte[] b, int off, int len) throws IOException {
        int n = 0;
        // With the do-while, a zero len still calls read once; that call returns 0 and the loop
        // ends.
        do {
            int count = read(b, off + n, len - n);
            if (count < 0) {
                throw new EOFException();
            }
            n += count;
        } while (n < len);
    }

    // Copies bytes from the source into the temporary file until it holds pos bytes;
    // returns pos, or the copied length if the source ended first.
    public final long copyUpTo(long pos) throws IOException {
        // A position already inside the file needs no copying. A pos equal to copiedLength falls
        // through with nothing left to copy and returns pos.
        if (pos < copiedLength) {
            return pos;
        }
        if (eof) {
            return copiedLength;
        } else {
            long remains = pos - copiedLength;
            tempAccess.seek(copiedLength);

            // With copiedLength 100, pos 150 and bufferSize 32, chunks of 32 and then 18 bytes are
            // appended. A short read just loops again for the rest.
            while (remains > 0) {
                int count = (int) Math.min(remains, bufferSize);
                count = source.read(buffer, 0, count);
                // Once the source ends, eof makes every later call return copiedLength without
                // reading the source.
                if (count == -1) {
                    eof = true;
                    return copiedLength;
                } else {
                    tempAccess.setLength(tempAccess.length() + count);
                    tempAccess.write(buffer, 0, count);
                    remains -= count;
                    copiedLength += count;
                }
            }
        }

        return pos;
    }

    /**
     * No bytes are copied here. A position past the end of the source just makes the next read
     * return -1.
     */
    public void seek(long pos) throws IOException {
        ensureOpen();
        if (pos < 0) {
            throw new IOException("Negtive seek position.");
        }
        this.readPosition = pos;
    }

    @Override
    public void close() throws IOException {
        if (this.closed) {
            return;
        }
        tempAccess.close();
        tempFile.delete();

        source.close();
        source = null;

        this.closed = true;
    }

    @Override
    public int read() throws IOException {
        ensureOpen();

        // Copying up to readPosition+1 ensures the byte at readPosition exists. The seek is needed
        // because copyUpTo and the array read also move the file pointer.
        if (copyUpTo(readPosition + 1) >= (readPosition + 1)) {
            tempAccess.seek(readPosition++);
            return tempAccess.read();
        } else {
            return -1;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        ensureOpen();
        if (off < 0 || len < 0 || off + len > b.length) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        // The length is cut to what the file holds past readPosition. With 120 bytes cached,
        // readPosition 110 and len 20, and the source ended, only 10 are read. If readPosition is
        // at or past the cached end, the difference is zero or negative and -1 is returned.
        len = (int) Math.min(len, copyUpTo(readPosition + len) - readPosition);

        if (len > 0) {
            tempAccess.seek(readPosition);
            tempAccess.readFully(b, off, len);
            readPosition += len;
            return len;
        }

        return -1;
    }
}
