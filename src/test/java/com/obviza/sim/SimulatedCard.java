package com.obviza.sim;

import com.obviza.smartcard.uae.Util;

import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Test helper: a smart card simulated from data the test builds. It answers ISO/IEC 7816-4 APDUs
 * the way a card does: SELECT by AID and by file id (applications, DFs, EFs), READ BINARY, GET
 * DATA, and ICAO 9303 Basic Access Control (GET CHALLENGE, EXTERNAL AUTHENTICATE) followed by 3DES
 * secure messaging. Files of an application marked with {@link Dir#requireBac()} can be read only
 * through secure messaging; SELECT is accepted in plain while a session runs.
 * Reach it through {@link SimulatedIsoDep} (Android IsoDep) or any reader that hands APDUs to
 * {@link #transceive(byte[])}.
 */
public class SimulatedCard {

    /** AID of the UAE ID card's public-data application; with a trailing 09, its address one */
    public static final byte[] UAE_AID = hex("A00000024300130000000101");

    private static final IvParameterSpec ZERO_IV = new IvParameterSpec(new byte[8]);

    static {
        if (Security.getProvider("SC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /** An application or DF: its DFs, EFs and GET DATA objects by id */
    public static class Dir {
        final Dir parent;
        final Map<Integer, Dir> dfs = new HashMap<>();
        final Map<Integer, byte[]> efs = new HashMap<>();
        final Map<Integer, byte[]> dataObjects = new HashMap<>();
        boolean bac;

        Dir(Dir parent) {
            this.parent = parent;
        }

        public Dir df(int fid) {
            return dfs.computeIfAbsent(fid, k -> new Dir(this));
        }

        public Dir ef(int fid, byte[] content) {
            efs.put(fid, content);
            return this;
        }

        public Dir data(int tag, byte[] value) {
            dataObjects.put(tag, value);
            return this;
        }

        /** READ BINARY in this application needs secure messaging after BAC */
        public Dir requireBac() {
            bac = true;
            return this;
        }
    }

    /** historical bytes the card gives at activation */
    public byte[] historicalBytes = hex("8031B052");

    private final Map<String, Dir> applications = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private Dir application;
    private Dir currentDf;
    private byte[] currentEf;

    private SecretKey kEnc;
    private SecretKey kMac;
    private byte[] rndIcc;
    private SecretKey ksEnc;
    private SecretKey ksMac;
    private long ssc;
    private boolean session;

    public Dir application(byte[] aid) {
        return applications.computeIfAbsent(toHex(aid), k -> new Dir(null));
    }

    /** BAC keys from the MRZ data printed on the card (document number, YYMMDD, YYMMDD) */
    public SimulatedCard bac(String documentNumber, String dateOfBirth, String dateOfExpiry) throws GeneralSecurityException {
        byte[] seed = Util.computeKeySeedForBAC(documentNumber, dateOfBirth, dateOfExpiry);
        kEnc = Util.deriveKey(seed, 1);
        kMac = Util.deriveKey(seed, 2);
        return this;
    }

    /**
     * A UAE ID card holding the given EFs. New layout: DF 0200 with EF 02xx and DF 0A00 with EF
     * 0Axx, read in plain. Old layout: EF 02xx in the public-data application, EF 0Axx in the
     * address application, both read through secure messaging after BAC with the MRZ data.
     */
    public static SimulatedCard uaeCard(boolean newLayout, String cardNumber, String dateOfBirth, String dateOfExpiry,
                                        Map<Integer, byte[]> files) throws GeneralSecurityException {
        SimulatedCard card = new SimulatedCard().bac(cardNumber, dateOfBirth, dateOfExpiry);
        Dir app = card.application(UAE_AID);
        Dir publicData = newLayout ? app.df(0x0200) : app.requireBac();
        Dir addresses = newLayout ? app.df(0x0A00) : card.application(concat(UAE_AID, new byte[] {0x09})).requireBac();
        for (Map.Entry<Integer, byte[]> file : files.entrySet()) {
            (file.getKey() >= 0x0A00 ? addresses : publicData).ef(file.getKey(), file.getValue());
        }
        return card;
    }

    /**
     * A UAE card file: 2-byte tag and 2-byte length of the items, then items as 2-byte tag,
     * 2-byte length, value (a String as UTF-8, or byte[]).
     */
    public static byte[] container(int tag, Object... items) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < items.length; i += 2) {
            byte[] value = items[i + 1] instanceof String
                    ? ((String) items[i + 1]).getBytes(StandardCharsets.UTF_8) : (byte[]) items[i + 1];
            writeShort(body, (Integer) items[i]);
            writeShort(body, value.length);
            body.write(value, 0, value.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeShort(out, tag);
        writeShort(out, body.size());
        out.write(body.toByteArray(), 0, body.size());
        return out.toByteArray();
    }

    public synchronized byte[] transceive(byte[] apdu) {
        try {
            return (apdu[0] & 0x0C) == 0x0C ? secured(apdu) : process(apdu, false);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] process(byte[] c, boolean secured) throws GeneralSecurityException {
        byte[] data = new byte[0];
        int le = -1;
        if (c.length == 5) {
            le = c[4] & 0xFF;
        } else if (c.length > 5) {
            data = Arrays.copyOfRange(c, 5, 5 + (c[4] & 0xFF));
            le = c.length > 5 + data.length ? c[5 + data.length] & 0xFF : -1;
        }
        int p1p2 = (c[2] & 0xFF) << 8 | (c[3] & 0xFF);
        switch (c[1] & 0xFF) {
            case 0xA4:
                return select(c[2], data);
            case 0xB0:
                if (currentEf == null) {
                    return sw(0x6986);
                }
                if (application.bac && !secured) {
                    return sw(0x6982);
                }
                if (p1p2 >= currentEf.length) {
                    return sw(0x6B00);
                }
                int length = Math.min(le <= 0 ? 256 : le, currentEf.length - p1p2);
                return concat(Arrays.copyOfRange(currentEf, p1p2, p1p2 + length), sw(0x9000));
            case 0xCA:
                byte[] value = currentDf == null ? null : currentDf.dataObjects.get(p1p2);
                return value == null ? sw(0x6A88) : concat(value, sw(0x9000));
            case 0x84:
                if (kEnc == null) {
                    return sw(0x6D00);
                }
                rndIcc = new byte[8];
                random.nextBytes(rndIcc);
                session = false;
                return concat(rndIcc, sw(0x9000));
            case 0x82:
                return externalAuthenticate(data);
            default:
                return sw(0x6D00);
        }
    }

    private byte[] select(byte p1, byte[] id) {
        if (p1 == 0x04) {
            Dir app = applications.get(toHex(id));
            if (app == null) {
                return sw(0x6A82);
            }
            application = currentDf = app;
            currentEf = null;
            return sw(0x9000);
        }
        int fid = (id[0] & 0xFF) << 8 | (id[1] & 0xFF);
        // a child of the current DF, else a child of its parent
        for (Dir dir : new Dir[] {currentDf, currentDf == null ? null : currentDf.parent}) {
            if (dir == null) {
                continue;
            }
            if (dir.dfs.containsKey(fid)) {
                currentDf = dir.dfs.get(fid);
                currentEf = null;
                return sw(0x9000);
            }
            if (dir.efs.containsKey(fid)) {
                currentDf = dir;
                currentEf = dir.efs.get(fid);
                return sw(0x9000);
            }
        }
        return sw(0x6A82);
    }

    /** BAC: check the terminal's cryptogram, answer with the card's, start secure messaging */
    private byte[] externalAuthenticate(byte[] data) throws GeneralSecurityException {
        if (rndIcc == null || data.length != 40) {
            return sw(0x6985);
        }
        byte[] eIfd = Arrays.copyOf(data, 32);
        byte[] s = crypt(Cipher.DECRYPT_MODE, kEnc, eIfd);
        if (!Arrays.equals(mac(kMac, eIfd), Arrays.copyOfRange(data, 32, 40))
                || !Arrays.equals(Arrays.copyOfRange(s, 8, 16), rndIcc)) {
            rndIcc = null;
            return sw(0x6300);
        }
        byte[] rndIfd = Arrays.copyOf(s, 8);
        byte[] kIcc = new byte[16];
        random.nextBytes(kIcc);
        byte[] eIcc = crypt(Cipher.ENCRYPT_MODE, kEnc, concat(concat(rndIcc, rndIfd), kIcc));
        byte[] seed = new byte[16];
        for (int i = 0; i < 16; i++) {
            seed[i] = (byte) (s[16 + i] ^ kIcc[i]);
        }
        ksEnc = Util.deriveKey(seed, 1);
        ksMac = Util.deriveKey(seed, 2);
        ssc = Util.computeSendSequenceCounter(rndIcc, rndIfd);
        session = true;
        rndIcc = null;
        return concat(concat(eIcc, mac(kMac, eIcc)), sw(0x9000));
    }

    /** A protected command: check its MAC, run the plain command, protect the answer */
    private byte[] secured(byte[] c) throws GeneralSecurityException {
        if (!session) {
            return sw(0x6988);
        }
        byte[] do87 = null;
        byte[] do97 = null;
        byte[] do8e = null;
        ByteArrayOutputStream macInput = new ByteArrayOutputStream();
        byte[] header = {c[0], c[1], c[2], c[3]};
        macInput.write(pad(header), 0, 8);
        int end = 5 + (c[4] & 0xFF);
        for (int pos = 5; pos < end; ) {
            int start = pos;
            int tag = c[pos++] & 0xFF;
            int length = c[pos++] & 0xFF;
            if (length == 0x81) {
                length = c[pos++] & 0xFF;
            }
            byte[] value = Arrays.copyOfRange(c, pos, pos + length);
            pos += length;
            if (tag == 0x8E) {
                do8e = value;
            } else {
                macInput.write(c, start, pos - start);
                if (tag == 0x87) {
                    do87 = value;
                } else if (tag == 0x97) {
                    do97 = value;
                }
            }
        }
        ssc++;
        if (do8e == null || !Arrays.equals(do8e, mac(ksMac, concat(counter(), macInput.toByteArray())))) {
            session = false;
            return sw(0x6988);
        }
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        plain.write(c[0] & ~0x0C);
        plain.write(c, 1, 3);
        if (do87 != null) {
            byte[] data = unpad(crypt(Cipher.DECRYPT_MODE, ksEnc, Arrays.copyOfRange(do87, 1, do87.length)));
            plain.write(data.length);
            plain.write(data, 0, data.length);
        }
        if (do97 != null) {
            plain.write(do97[0]);
        }
        byte[] answer = process(plain.toByteArray(), true);

        ssc++;
        ByteArrayOutputStream objects = new ByteArrayOutputStream();
        if (answer.length > 2) {
            byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, ksEnc, pad(Arrays.copyOf(answer, answer.length - 2)));
            tlv(objects, 0x87, concat(new byte[] {0x01}, encrypted));
        }
        byte[] status = Arrays.copyOfRange(answer, answer.length - 2, answer.length);
        tlv(objects, 0x99, status);
        tlv(objects, 0x8E, mac(ksMac, concat(counter(), objects.toByteArray())));
        return concat(objects.toByteArray(), status);
    }

    private byte[] counter() {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (ssc >> (56 - 8 * i));
        }
        return b;
    }

    private static byte[] crypt(int mode, SecretKey key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(mode, key, ZERO_IV);
        return cipher.doFinal(data);
    }

    /** retail MAC (ISO/IEC 9797-1 algorithm 3) over the padded data */
    private static byte[] mac(SecretKey key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("ISO9797ALG3MAC");
        mac.init(key);
        return mac.doFinal(pad(data));
    }

    private static byte[] pad(byte[] data) {
        byte[] padded = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
        padded[data.length] = (byte) 0x80;
        return padded;
    }

    private static byte[] unpad(byte[] data) {
        int end = data.length - 1;
        while (data[end] == 0) {
            end--;
        }
        return Arrays.copyOf(data, end);
    }

    private static void tlv(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        if (value.length > 0x7F) {
            out.write(0x81);
        }
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value >> 8);
        out.write(value);
    }

    public static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    public static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }
}
