package com.quarevex.cardreader.uae.sdk;

import com.obviza.smartcard.uae.Util;

import java.security.NoSuchAlgorithmException;

import javax.crypto.SecretKey;

/**
 * BAC key derivation (ICAO Doc 9303 part 11) under this SDK's names; the smart-card library's Util
 * does the work.
 */
public class KeyDerivation {

    /** key seed from document number, date of birth and date of expiry (YYMMDD) */
    public static byte[] computeKeySeed(String documentNumber, String dateOfBirth, String dateOfExpiry)
            throws NoSuchAlgorithmException {
        return Util.computeKeySeedForBAC(documentNumber, dateOfBirth, dateOfExpiry);
    }

    /** 3DES key from a seed; mode 1 for encryption, 2 for the MAC */
    public static SecretKey deriveKey(byte[] keySeed, int mode) throws NoSuchAlgorithmException {
        return Util.deriveKey(keySeed, mode);
    }

    public static long computeSendSequenceCounter(byte[] rndIcc, byte[] rndIfd) {
        return Util.computeSendSequenceCounter(rndIcc, rndIfd);
    }

    /** ISO/IEC 9797-1 padding method 2 */
    public static byte[] pad(byte[] data) {
        return Util.padWithMRZ(data);
    }
}
