package com.obviza.ccid;

import static com.obviza.sim.SimulatedCard.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviza.sim.SimulatedCard;
import com.obviza.sim.SimulatedCcidReader;
import com.obviza.smartcard.HealthCard;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.junit.Test;

/** Job 9: the CCID engine with a T=1 card at TPDU level, and a card class through it. */
public class CcidReaderTest {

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

    @Test
    public void aPowerOnLeftUnansweredIsTriedAgain() throws Exception {
        SimulatedCard card = new SimulatedCard();
        card.application(HealthCard.HC_CARD_AID);
        SimulatedCcidReader reader = new SimulatedCcidReader(card) {
            boolean dropped;

            @Override
            public void Write(byte[] message) {
                if (message[0] == 0x62 && !dropped) {
                    dropped = true;
                    return;
                }
                super.Write(message);
            }
        };
        assertTrue(reader.ConnectCard(HealthCard.class.getName(), (byte) 3) instanceof HealthCard);
        reader.DisConnectCard();
    }
}
