/*
 * Reads a simulated card built with uaeCard(false, …) through NFCReader over the shadowed IsoDep,
 * using UAECard from the com.obviza package. The test checks that reading by MRZ returns the card
 * number and the raw name bytes.
 */
package com.obviza.smartcard.uae;

import static com.obviza.sim.SimulatedCard.container;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.nfc.tech.IsoDep;

import com.obviza.ccid.NFCReader;
import com.obviza.sim.SimulatedCard;
import com.obviza.sim.SimulatedIsoDep;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 9: the library's own (older) UAE card class, BAC and secure messaging under its names. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimulatedIsoDep.class)
public class UAECardTest {

    @Test
    public void oldCardIsReadByMrz() throws Exception {
        Map<Integer, byte[]> files = new HashMap<>();
        files.put(0x0201, container(0x7001, 0xE102, "123456789", 0xE30B, "DOE,,JOHN"));
        files.put(0x0203, container(0x7003, 0x6312, new byte[300]));
        files.put(0x0205, container(0x7005, 0xE336, "IND"));
        // The same number, birth and expiry dates go to readPublicDataByMRZ, so the keys the
        // reader derives match the card's.
        SimulatedCard card = SimulatedCard.uaeCard(false, "123456789", "800115", "300101", files);

        NFCReader reader = new NFCReader(IsoDep.get(SimulatedIsoDep.tagFor(card)));
        reader.Open();
        // The card class is chosen by its name; the result is cast back to UAECard.
        UAECard uae = (UAECard) reader.ConnectCard(UAECard.class.getName(), (byte) 3);
        PublicData data = uae.readPublicDataByMRZ("123456789", "800115", "300101");
        reader.Close();

        assertEquals("123456789", data.getCardNumber());
        // This class returns the name as bytes, commas kept, unlike the sdk class, which turns
        // them into spaces.
        assertArrayEquals("DOE,,JOHN".getBytes(), data.getFullName());
    }
}
