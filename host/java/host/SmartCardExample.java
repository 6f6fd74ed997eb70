/*
 * Reads simulated smart cards through the card library's readers and card classes, inside
 * Robolectric with the SimulatedIsoDep shadow installed, and prints what each call returns.
 * Run.run reads a new-layout UAE card through readUaeCard, then an old-layout card with the
 * library's own UAECard class, then the old card again with a wrong card number. Last, it reads a
 * health card through a simulated CCID reader. uaeFiles builds the file contents both UAE cards
 * share. CARD_NUMBER, BIRTH and EXPIRY go into both the card and the read call, because
 * readPublicDataByMRZ is given them as the MRZ values.
 */
package host;

import static com.obviza.sim.SimulatedCard.container;

import android.nfc.tech.IsoDep;

import com.obviza.ccid.NFCReader;
import com.obviza.sim.SimulatedCard;
import com.obviza.sim.SimulatedCcidReader;
import com.obviza.sim.SimulatedIsoDep;
import com.obviza.smartcard.HealthCard;
import com.quarevex.cardreader.uae.sdk.PublicData;
import com.quarevex.cardreader.uae.sdk.UAECard;
import com.quarevex.cardreader.uae.sdk.UAECard.DataGroups;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Job 9 as a caller of the smart-card library does it, under Robolectric: cards simulated from
 * data set here (SimulatedCard behind the SimulatedIsoDep shadow, SimulatedCcidReader for a CCID
 * device) are read through the library's readers and card classes, and what each call returns is
 * printed. Run with {@code mvn -q test-compile exec:exec@smartcard}.
 */
public final class SmartCardExample {

    /**
     * The simulated cards are built from these same values; step 3 changes the last digit of the
     * card number, from 9 to 0, to show a read with values the card does not match.
     */
    static final String CARD_NUMBER = "123456789";
    static final String BIRTH = "800115";
    static final String EXPIRY = "300101";

    public static void main(String[] argv) {
        org.junit.runner.Result result = new JUnitCore().run(Request.aClass(Run.class));
        for (Failure f : result.getFailures()) f.getException().printStackTrace();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric's sandbox for the example (Robolectric starts through JUnit). */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = SimulatedIsoDep.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            System.out.println("1. new-layout UAE card, read as NFCEmiratesIDReader does:");
            // readUaeCard is passed CARD_NUMBER, the same value the card was built with, so the
            // MRZ values on both sides agree.
            PublicData data = readUaeCard(SimulatedCard.uaeCard(true, CARD_NUMBER, BIRTH, EXPIRY, uaeFiles()), CARD_NUMBER);
            System.out.println("  ID number " + data.getIDNumber() + ", card number " + data.getCardNumber());
            System.out.println("  name " + data.getFullName() + ", nationality " + data.getNationality()
                    + ", sex " + data.getSex());
            System.out.println("  born " + data.getDateOfBirth() + ", issued " + data.getIssueDate()
                    + ", expires " + data.getExpiryDate());
            System.out.println("  photo " + data.getPhotograph().length + " bytes");
            System.out.println("  home " + data.getHomeAdress().getStreetEnglish() + ", "
                    + data.getHomeAdress().getEmirateDescriptionEnglish());
            System.out.println("  work " + data.getWorkAdress().getCompanyNameEnglish() + ", "
                    + data.getWorkAdress().getEmirateDescriptionEnglish());

            System.out.println("2. old-layout card, BAC and secure messaging, the library's own UAECard:");
            SimulatedCard oldCard = SimulatedCard.uaeCard(false, CARD_NUMBER, BIRTH, EXPIRY, uaeFiles());
            // IsoDep.get works on the tag from tagFor because Run's Config installs the
            // SimulatedIsoDep shadow.
            NFCReader reader = new NFCReader(IsoDep.get(SimulatedIsoDep.tagFor(oldCard)));
            reader.Open();
            com.obviza.smartcard.uae.UAECard own =
                    (com.obviza.smartcard.uae.UAECard) reader.ConnectCard(com.obviza.smartcard.uae.UAECard.class.getName(), (byte) 3);
            // This class's readPublicDataByMRZ takes only the three MRZ values, with no list of
            // data groups.
            com.obviza.smartcard.uae.PublicData old = own.readPublicDataByMRZ(CARD_NUMBER, BIRTH, EXPIRY);
            reader.Close();
            System.out.println("  card number " + old.getCardNumber() + ", name " + new String(old.getFullName())
                    + ", nationality " + new String(old.getNationality()));

            System.out.println("3. the old card with a wrong MRZ key:");
            try {
                // The same old card with the mismatched number; the exception is printed, and
                // readUaeCard's finally still disconnects and closes the reader.
                readUaeCard(oldCard, "123456780");
            } catch (Exception e) {
                System.out.println("  " + e);
            }

            System.out.println("4. health card through the CCID reader (T=1):");
            // The record is fixed fields in order: a 12-character number, a Big5-encoded name that
            // copyOf pads with zero bytes or cuts to exactly 20 bytes, then 25 characters holding
            // the remaining fields.
            ByteArrayOutputStream record = new ByteArrayOutputStream();
            record.write("000087654321".getBytes());
            record.write(Arrays.copyOf("\u9673\u5927\u83EF".getBytes(Charset.forName("Big5")), 20));
            record.write("B2345678900751224F1120315".getBytes());
            SimulatedCard card = new SimulatedCard();
            // The record becomes data object 0x1100 under the health card's application id, so the
            // card answers for it under that application.
            card.application(HealthCard.HC_CARD_AID).data(0x1100, record.toByteArray());
            SimulatedCcidReader ccid = new SimulatedCcidReader(card);
            // The CCID reader is simulated as a whole, so no IsoDep tag or shadow is involved in
            // this step.
            HealthCard health = (HealthCard) ccid.ConnectCard(HealthCard.class.getName(), (byte) 3);
            health.ReadCard();
            ccid.DisConnectCard();
            System.out.println("  card " + health.CardNumber + ", name " + health.Name + ", ID " + health.ID
                    + ", born " + health.BirthDay + ", gender " + health.Gender + ", issued " + health.IssuedDate);
        }
    }

    /** The UAE card's files: SF1 (numbers, name, sex, dates), SF2 (photo), SF3, SF5, SF7, addresses */
    static Map<Integer, byte[]> uaeFiles() {
        byte[] photo = new byte[1200];
        // 1200 bytes counting up and wrapping, so byte i holds i mod 256 (byte 256 is 0), and the
        // printed photo length can be checked against 1200.
        for (int i = 0; i < photo.length; i++) photo[i] = (byte) i;
        Map<Integer, byte[]> files = new HashMap<>();
        // Each entry maps a file id to a container built from an outer tag and then alternating
        // tag and value pairs; CARD_NUMBER goes in here, so the card number read back equals the
        // constant.
        files.put(0x0201, container(0x7001, 0xE101, "784198012345678", 0xE102, CARD_NUMBER,
                0xE30B, "DOE,,JOHN", 0xE30C, "M", 0xE30E, "IND", 0x430F, new byte[] {0x19, (byte) 0x80, 0x01, 0x15},
                0x4306, new byte[] {0x20, 0x25, 0x01, 0x01}, 0x4307, new byte[] {0x20, 0x30, 0x01, 0x01}));
        files.put(0x0202, container(0x7002, 0x6203, photo));
        files.put(0x0203, container(0x7003, 0x6312, new byte[] {1, 2, 3}));
        files.put(0x0205, container(0x7005, 0xE336, "IND"));
        files.put(0x0207, container(0x7007, 0x6732, new byte[] {9, 9}));
        files.put(0x0A02, container(0x7A02, 0xE20A, "AL WASL ROAD", 0xE205, "DUBAI"));
        files.put(0x0A03, container(0x7A03, 0xE319, "ACME TRADING", 0xE31C, "ABU DHABI"));
        return files;
    }

    /** As NFCEmiratesIDReader does: NFCReader over IsoDep, ConnectCard, readPublicDataByMRZ, close. */
    static PublicData readUaeCard(SimulatedCard card, String cardNumber) throws Exception {
        NFCReader reader = new NFCReader(IsoDep.get(SimulatedIsoDep.tagFor(card)));
        reader.Open();
        try {
            UAECard uae = (UAECard) reader.ConnectCard(UAECard.class.getName(), (byte) 3);
            uae.setLicenseKey("");
            // Seven data groups are requested, covering the files that uaeFiles fills, so step 1
            // can print fields from each of them.
            return uae.readPublicDataByMRZ(cardNumber, BIRTH, EXPIRY, new DataGroups[] {DataGroups.SF1,
                    DataGroups.SF2, DataGroups.SF3, DataGroups.SF5, DataGroups.SF7, DataGroups.HomeAddress,
                    DataGroups.WorkAddress});
        } finally {
            // The finally block disconnects and closes the reader even when the read throws, as it
            // does in step 3.
            reader.DisConnectCard();
            reader.Close();
        }
    }
}
