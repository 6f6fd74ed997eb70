/*
 * Plays a CCID reader with one card behind it: each message the CcidReader base class writes gets
 * a reply, which is queued and handed back by Read in order. The reply to a 0x62 message is the
 * ATR. A 0x61 message's payload is stored and echoed. A 0x6F message's payload goes through t1,
 * which checks the block, gathers chained command data and passes the full APDU to the
 * SimulatedCard. It returns the card's answer in chunks of up to 32 bytes. Sequence state persists
 * in fields between calls, so blocks must arrive in T=1 order. failNextWith makes the next
 * exchange fail with a chosen error byte.
 */
package com.obviza.sim;

import static com.obviza.sim.SimulatedCard.hex;
import static org.junit.Assert.assertEquals;

import com.obviza.ccid.CcidReader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * Test helper standing in for a CCID device: a CCID reader with one card at TPDU level. It answers
 * the CCID messages and plays the card's side of T=1 (IFSD 32), checking the reader's sequence
 * numbers and LRCs.
 */
public class SimulatedCcidReader extends CcidReader {

    /** T=1 card, IFSC 16 (TA3), BWI 4 / CWI 5 (TB3), TC1 FF */
    static final byte[] ATR = hex("3BF81800FF813110454845414C5448433194");

    final SimulatedCard card;
    /**
     * Replies waiting for Read, oldest first; Read gets null once this is empty.
     */
    final Deque<byte[]> replies = new ArrayDeque<>();
    /**
     * Collects the INF fields of chained reader I-blocks until the last part arrives, then is
     * reset.
     */
    final ByteArrayOutputStream command = new ByteArrayOutputStream();
    public byte[] parameters;
    /**
     * Error byte for the next 0x6F exchange; -1 means none, and it is cleared after one use.
     */
    public int failNextWith = -1;
    /**
     * The card's answer being sent back in chunks, with the offset and length of the chunk sent
     * last.
     */
    byte[] answer;
    int answerOffset;
    int answerLength;
    /**
     * N(S) expected in the reader's next I-block.
     */
    int readerSequence;
    /**
     * N(S) of the card's next I-block.
     */
    int cardSequence;

    public SimulatedCcidReader(SimulatedCard card) {
        this.card = card;
        features = 0x00010000;
        maxMessageLength = 271;
    }

    @Override public void Open() { }
    @Override public void Close() { }
    @Override public void logData(String data) { }

    @Override
    public byte[] Read() {
        return replies.poll();
    }

    @Override
    public void Write(byte[] message) {
        // Data after the 10-byte message header.
        byte[] payload = Arrays.copyOfRange(message, 10, message.length);
        switch (message[0]) {
            case 0x65: reply(0x81, message, 0, new byte[0]); break;   // slot status: card active
            case 0x62: reply(0x80, message, 0, ATR); break;
            case 0x61: parameters = payload; reply(0x82, message, 0, payload); break;
            case 0x63: reply(0x81, message, 1, new byte[0]); break;
            case 0x6F:
                // Byte 7 of the request carries the BWI the reader uses, and it must match the 4
                // that TB3 of the ATR gives.
                assertEquals("BWI of the ATR", 4, message[7]);
                if (failNextWith >= 0) {
                    // Status 0x40 fails the command; the reply just queued then gets failNextWith
                    // in its error byte 8.
                    reply(0x80, message, 0x40, new byte[0]);
                    replies.peekLast()[8] = (byte) failNextWith;
                    failNextWith = -1;
                } else {
                    reply(0x80, message, 0, t1(payload));
                }
                break;
            default: reply(0x81, message, 0x40, new byte[0]);
        }
    }

    /**
     * Header: type, the low length byte only, slot and sequence copied from the request so the
     * reply matches it, status in byte 7.
     */
    void reply(int type, byte[] message, int status, byte[] data) {
        byte[] r = new byte[10 + data.length];
        r[0] = (byte) type;
        r[1] = (byte) data.length;
        r[5] = message[5];
        r[6] = message[6];
        r[7] = (byte) status;
        System.arraycopy(data, 0, r, 10, data.length);
        replies.add(r);
    }

    /** the card's side of T=1 */
    byte[] t1(byte[] block) {
        // The last byte of a T=1 block is the XOR of all earlier bytes, so the XOR over the whole
        // block must be zero.
        byte lrc = 0;
        for (byte b : block) {
            lrc ^= b;
        }
        assertEquals("LRC", 0, lrc);
        int pcb = block[1] & 0xFF;
        // Bit 0x80 clear marks an I-block; any other block is taken as the reader asking for the
        // next chunk.
        if ((pcb & 0x80) == 0) {
            assertEquals("N(S) of the reader's I-block", readerSequence, (pcb >> 6) & 1);
            readerSequence ^= 1;
            // Appends the INF field, whose length is byte 2.
            command.write(block, 3, block[2]);
            // With the more bit set, the card acknowledges with an R-block carrying the N(R) it
            // now expects, then waits for the rest.
            if ((pcb & 0x20) != 0) {
                return block(0x80 | readerSequence << 4, new byte[0], 0, 0);
            }
            answer = card.transceive(command.toByteArray());
            command.reset();
            answerOffset = 0;
        } else {
            assertEquals("N(R) asks for the next block", cardSequence, (pcb >> 4) & 1);
            // Moves past the chunk already sent.
            answerOffset += answerLength;
        }
        // Chunks are at most 32 bytes: a 70-byte answer goes as 32, 32 and 6, with the more bit
        // 0x20 set on the first two.
        answerLength = Math.min(32, answer.length - answerOffset);
        boolean more = answerOffset + answerLength < answer.length;
        byte[] reply = block(cardSequence << 6 | (more ? 0x20 : 0), answer, answerOffset, answerLength);
        cardSequence ^= 1;
        return reply;
    }

    /**
     * NAD stays 0; the last byte starts at zero and becomes the XOR of every byte before it.
     */
    static byte[] block(int pcb, byte[] data, int offset, int length) {
        byte[] b = new byte[length + 4];
        b[1] = (byte) pcb;
        b[2] = (byte) length;
        System.arraycopy(data, offset, b, 3, length);
        for (int i = 0; i < b.length - 1; i++) {
            b[b.length - 1] ^= b[i];
        }
        return b;
    }
}
