/*
 * Reads simulated UAE cards through NFCReader over the shadowed IsoDep, the way an app would.
 * readByMrz opens the reader, connects UAECard, reads by MRZ, then disconnects and closes. One
 * card built with true is read in plain. Cards built with false are read through BAC and secure
 * messaging. Further cases cover a card with no historical bytes read twice and a wrong document
 * number.
 */
package com.quarevex.cardreader.uae.sdk;

import static com.obviza.sim.SimulatedCard.container;
import static com.obviza.sim.SimulatedCard.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.nfc.tech.IsoDep;

import com.obviza.ccid.NFCReader;
import com.obviza.sim.SimulatedCard;
import com.obviza.sim.SimulatedIsoDep;
import com.quarevex.cardreader.uae.sdk.UAECard.DataGroups;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 3's card part: NFCReader over IsoDep, the UAE card read by MRZ, on a simulated card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimulatedIsoDep.class)
public class UAECardTest {

    static final String NUMBER = "123456789";
    static final String BIRTH = "800115";
    static final String EXPIRY = "300101";
    /**
     * Filled with i*7 so that dropped or reordered bytes in the 600-byte photograph fail the
     * byte-for-byte comparison.
     */
    static final byte[] PHOTO = new byte[600];

    static {
        for (int i = 0; i < PHOTO.length; i++) {
            PHOTO[i] = (byte) (i * 7);
        }
    }

    /**
     * Files keyed by id, each wrapping its tag and value items in a container; addresses sit in
     * files 0x0A02 and 0x0A03.
     */
    static Map<Integer, byte[]> files() {
        Map<Integer, byte[]> files = new HashMap<>();
        files.put(0x0201, container(0x7001, 0xE101, "784198012345678", 0xE102, NUMBER,
                0xE30B, "DOE,,JOHN", 0x430F, new byte[] {0x19, (byte) 0x80, 0x01, 0x15}));
        files.put(0x0202, container(0x7002, 0x6203, PHOTO));
        files.put(0x0203, container(0x7003, 0x6312, new byte[] {1, 2, 3}));
        files.put(0x0205, container(0x7005, 0xE336, "IND"));
        files.put(0x0206, container(0x7006, 0x661F, new byte[] {0x30, (byte) 0x82, 0x01, 0x00}));
        files.put(0x0207, container(0x7007, 0x6732, new byte[] {9, 9}));
        files.put(0x0A02, container(0x7A02, 0xE20A, "AL WASL ROAD"));
        files.put(0x0A03, container(0x7A03, 0xE319, "ACME TRADING", 0xE31C, "DUBAI"));
        return files;
    }

    /** as NFCEmiratesIDReader does: open, connect the UAE card, read by MRZ, disconnect, close */
    static PublicData readByMrz(SimulatedCard card, String number, DataGroups[] groups) throws Exception {
        NFCReader reader = new NFCReader(IsoDep.get(SimulatedIsoDep.tagFor(card)));
        reader.Open();
        // The finally block disconnects and closes even when the read throws, as in the wrong-key
        // test.
        try {
            UAECard uae = (UAECard) reader.ConnectCard(UAECard.class.getName(), (byte) 3);
            // ATR built from the historical bytes 80 31 B0 52: 3B 84 80 01, the bytes, TCK
            assertArrayEquals(hex("3B848001" + "8031B052" + "56"), uae.myATR);
            uae.setLicenseKey("");
            return uae.readPublicDataByMRZ(number, BIRTH, EXPIRY, groups);
        } finally {
            reader.DisConnectCard();
            reader.Close();
        }
    }

    @Test
    public void newLayoutCardIsReadInPlain() throws Exception {
        // An empty group list still yields the photograph and both addresses on this card, as the
        // assertions show.
        PublicData data = readByMrz(SimulatedCard.uaeCard(true, NUMBER, BIRTH, EXPIRY, files()),
                NUMBER, new DataGroups[0]);

        assertEquals("784198012345678", data.getIDNumber());
        assertEquals("DOE JOHN", data.getFullName());
        assertArrayEquals(PHOTO, data.getPhotograph());
        assertEquals("AL WASL ROAD", data.getHomeAdress().getStreetEnglish());
        assertEquals("DUBAI", data.getWorkAdress().getEmirateDescriptionEnglish());
    }

    @Test
    public void oldCardIsReadThroughBacAndSecureMessaging() throws Exception {
        // the old card gives its files only through secure messaging
        PublicData data = readByMrz(SimulatedCard.uaeCard(false, NUMBER, BIRTH, EXPIRY, files()),
                NUMBER, new DataGroups[] {DataGroups.SF1, DataGroups.SF2, DataGroups.SF6, DataGroups.WorkAddress});

        assertEquals("123456789", data.getCardNumber());
        assertArrayEquals(PHOTO, data.getPhotograph());
        assertArrayEquals(new byte[] {0x30, (byte) 0x82, 0x01, 0x00}, data.getMOIRootCertificate());
        assertEquals("ACME TRADING", data.getWorkAdress().getCompanyNameEnglish());
    }

    @Test
    public void aTypeBCardConnectsAndASecondReadStartsItsOwnBacSession() throws Exception {
        // a type B tag has no historical bytes
        SimulatedCard card = SimulatedCard.uaeCard(false, NUMBER, BIRTH, EXPIRY, files());
        // With null, getHistoricalBytes of the shadow returns null for this tag.
        card.historicalBytes = null;
        NFCReader reader = new NFCReader(IsoDep.get(SimulatedIsoDep.tagFor(card)));
        reader.Open();
        UAECard uae = (UAECard) reader.ConnectCard(UAECard.class.getName(), (byte) 3);
        uae.setLicenseKey("");
        // Two reads on one connection; each must succeed on its own with the same MRZ data.
        for (int read = 0; read < 2; read++) {
            assertEquals(NUMBER, uae.readPublicDataByMRZ(NUMBER, BIRTH, EXPIRY, new DataGroups[] {DataGroups.SF1}).getCardNumber());
        }
        reader.DisConnectCard();
        reader.Close();
    }

    @Test
    public void wrongMrzKeyEndsInInvalidMrzKeyException() throws Exception {
        SimulatedCard card = SimulatedCard.uaeCard(false, NUMBER, BIRTH, EXPIRY, files());
        // The last digit differs from the card's number, so the derived keys differ and the read
        // ends in InvalidMRZKeyException.
        assertThrows(InvalidMRZKeyException.class, () -> readByMrz(card, "123456780", new DataGroups[0]));
    }
}
