package com.obviza.ccid;

import static com.obviza.sim.SimulatedCard.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.obviza.sim.SimulatedCard;
import com.obviza.smartcard.HealthCard;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.Test;

/** Job 9: the CCID engine with a T=1 card at TPDU level, and a card class through it. */
public class CcidReaderTest {

    /** T=1 card, IFSC 16 (TA3), BWI 4 / CWI 5 (TB3), TC1 FF */
    static final byte[] ATR = hex("3BF81800FF813110454845414C5448433194");

    /**
     * A CCID reader with one card at TPDU level: it answers the CCID messages and plays the
     * card's side of T=1 (IFSD 32), checking the reader's sequence numbers and LRCs.
     */
    static class SimulatedCcidReader extends CcidReader {
        final SimulatedCard card;
        final Deque<byte[]> replies = new ArrayDeque<>();
        final ByteArrayOutputStream command = new ByteArrayOutputStream();
        byte[] parameters;
        int failNextWith = -1;
        byte[] answer;
        int answerOffset;
        int answerLength;
        int readerSequence;
        int cardSequence;

        SimulatedCcidReader(SimulatedCard card) {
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
            byte[] payload = Arrays.copyOfRange(message, 10, message.length);
            switch (message[0]) {
                case 0x65: reply(0x81, message, 0, new byte[0]); break;   // slot status: card active
                case 0x62: reply(0x80, message, 0, ATR); break;
                case 0x61: parameters = payload; reply(0x82, message, 0, payload); break;
                case 0x63: reply(0x81, message, 1, new byte[0]); break;
                case 0x6F:
                    assertEquals("BWI of the ATR", 4, message[7]);
                    if (failNextWith >= 0) {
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
            byte lrc = 0;
            for (byte b : block) {
                lrc ^= b;
            }
            assertEquals("LRC", 0, lrc);
            int pcb = block[1] & 0xFF;
            if ((pcb & 0x80) == 0) {
                assertEquals("N(S) of the reader's I-block", readerSequence, (pcb >> 6) & 1);
                readerSequence ^= 1;
                command.write(block, 3, block[2]);
                if ((pcb & 0x20) != 0) {
                    return block(0x80 | readerSequence << 4, new byte[0], 0, 0);
                }
                answer = card.transceive(command.toByteArray());
                command.reset();
                answerOffset = 0;
            } else {
                assertEquals("N(R) asks for the next block", cardSequence, (pcb >> 4) & 1);
                answerOffset += answerLength;
            }
            answerLength = Math.min(32, answer.length - answerOffset);
            boolean more = answerOffset + answerLength < answer.length;
            byte[] reply = block(cardSequence << 6 | (more ? 0x20 : 0), answer, answerOffset, answerLength);
            cardSequence ^= 1;
            return reply;
        }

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

    @Test
    public void healthCardIsReadThroughTheCcidReaderWithT1() throws Exception {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write("000012345678".getBytes());
        record.write(Arrays.copyOf("\u738B\u5C0F\u660E".getBytes(Charset.forName("Big5")), 20));
        record.write("A1234567890690806M1100101".getBytes());
        SimulatedCard card = new SimulatedCard();
        card.application(HealthCard.HC_CARD_AID).data(0x1100, record.toByteArray());
        SimulatedCcidReader reader = new SimulatedCcidReader(card);

        // the 22-byte SELECT goes in two chained blocks (IFSC 16), the 59-byte answer comes in two
        HealthCard health = (HealthCard) reader.ConnectCard(HealthCard.class.getName(), (byte) 3);
        health.ReadCard();

        // T=1 parameters from the ATR: Fi/Di, checksum, guard time TC1, BWI/CWI, clock stop, IFSC, NAD
        assertArrayEquals(hex("1110FF45001000"), reader.parameters);
        assertEquals("000012345678", health.CardNumber);
        assertEquals("\u738B\u5C0F\u660E", health.Name);
        assertEquals("A123456789", health.ID);
        assertEquals("0690806", health.BirthDay);
        assertEquals("M", health.Gender);
        assertEquals("1100101", health.IssuedDate);

        // at short-APDU level, a PIN timeout reported by the reader (bError F0) comes back as
        // status word 64 00
        reader.features = 0x00020000;
        reader.failNextWith = 0xF0;
        assertArrayEquals(hex("6400"), reader.Transmit(hex("0020000000")));
        reader.DisConnectCard();
    }
}
