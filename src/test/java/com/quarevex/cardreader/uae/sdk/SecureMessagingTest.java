package com.quarevex.cardreader.uae.sdk;

import static com.obviza.sim.SimulatedCard.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.security.Security;

import javax.crypto.SecretKey;

import org.junit.BeforeClass;
import org.junit.Test;
import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * BAC keys and secure messaging against the worked example of ICAO Doc 9303 part 11, appendix D
 * (document L898902C, born 690806, expiring 940623).
 */
public class SecureMessagingTest {

    @BeforeClass
    public static void provider() {
        if (Security.getProvider("SC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /** 16-byte DES keys are used as K1 K2 K1 */
    static void assertKey(String k1k2, SecretKey key) {
        assertArrayEquals(hex(k1k2 + k1k2.substring(0, 16)), key.getEncoded());
    }

    @Test
    public void keysComeFromTheMrzWithCheckDigitsAndFillers() throws Exception {
        // the 8-character number is filled with '<' to 9, then check digits 3, 1, 6
        byte[] seed = KeyDerivation.computeKeySeed("L898902C", "690806", "940623");
        assertArrayEquals(hex("239AB9CB282DAF66231DC5A4DF6BFBAE"), seed);
        // parity-adjusted
        assertKey("AB94FDECF2674FDFB9B391F85D7F76F2", KeyDerivation.deriveKey(seed, 1));
        assertKey("7962D9ECE03D1ACD4C76089DCE131543", KeyDerivation.deriveKey(seed, 2));
        // session keys from K.IFD xor K.ICC, counter from the last halves of both challenges
        byte[] sessionSeed = hex("0036D272F5C350ACAC50C3F572D23600");
        assertKey("979EC13B1CBFE9DCD01AB0FED307EAE5", KeyDerivation.deriveKey(sessionSeed, 1));
        assertEquals(0x887022120C06C226L,
                KeyDerivation.computeSendSequenceCounter(hex("4608F91988702212"), hex("781723860C06C226")));
    }

    static SecureChannel channel() throws Exception {
        byte[] sessionSeed = hex("0036D272F5C350ACAC50C3F572D23600");
        return new SecureChannel(KeyDerivation.deriveKey(sessionSeed, 1), KeyDerivation.deriveKey(sessionSeed, 2),
                0x887022120C06C226L);
    }

    @Test
    public void commandsAndResponsesFollowTheStandard() throws Exception {
        SecureChannel channel = channel();
        // data goes encrypted in DO'87', the counter steps for each command and response
        assertArrayEquals(hex("0CA4020C158709016375432908C044F68E08BF8B92D635FF24F800"),
                channel.transformUnit(new CommandApdu(hex("00A4020C02011E"))).toBytes());
        byte[] selectAnswer = hex("990290008E08FA855A5D4C50A8ED9000");
        assertArrayEquals(hex("9000"), channel.transformSlice(new DataSlice(selectAnswer), selectAnswer.length).getBytes());
        // Le goes in DO'97'; the answer's DO'87' is decrypted and unpadded
        assertArrayEquals(hex("0CB000000D9701048E08ED6705417E96BA5500"),
                channel.transformUnit(new CommandApdu(hex("00B0000004"))).toBytes());
        byte[] readAnswer = hex("8709019FF0EC34F9922651990290008E08AD55CC17140B2DED9000");
        assertArrayEquals(hex("60145F019000"), channel.transformSlice(new DataSlice(readAnswer), readAnswer.length).getBytes());
    }

    @Test
    public void aResponseWithAWrongMacIsRefused() throws Exception {
        SecureChannel channel = channel();
        channel.transformUnit(new CommandApdu(hex("00A4020C02011E")));
        byte[] answer = hex("990290008E08FA855A5D4C50A8ED9000");
        answer[2] = 0x6A; // status word changed on the way
        assertThrows(IllegalStateException.class, () -> channel.transformSlice(new DataSlice(answer), answer.length));
        // a response without DO'8E' is refused as well
        byte[] bare = hex("990290009000");
        assertThrows(IllegalStateException.class, () -> channel.transformSlice(new DataSlice(bare), bare.length));
    }
}
