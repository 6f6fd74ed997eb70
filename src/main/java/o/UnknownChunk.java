/*
 * Represents a chunk of unrecognised type, keeping the raw type number so writeTo can reproduce it
 * and toString can show it in hex.
 */
package o;

import app.io.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;

public class UnknownChunk extends Chunk
{
    public UnknownChunk(long sequenceNumber, int type, byte[] data, long crc)
    {
        super(ChunkType.UNKNOWN, sequenceNumber, data, crc);

        typeValue = type;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException
    {
        // The long sequence and size values are cast to int, which keeps only their low 32 bits.
        StreamUtils.writeInt(outputStream, (int) sequence);
        StreamUtils.writeInt(outputStream, typeValue);

        outputStream.write(getData());

        StreamUtils.writeInt(outputStream, (int) size);
    }

    @Override
    public String toString()
    {
        return ChunkLabels.label + "[Chunk type value: 0x" + Integer.toHexString(typeValue) + "]";
    }

    public final int typeValue;
}
