package com.obviza.smartcard.uae;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key derivation for Basic Access Control and secure messaging (ICAO Doc 9303 part 11).
 */
public class Util {

  /** check digit weights of the MRZ */
  private static final int[] WEIGHTS = { 7, 3, 1 };

  /**
   * Computes the BAC key seed: the first 16 bytes of SHA-1 over document number, date of birth
   * and date of expiry, each followed by its check digit. A document number shorter than 9
   * characters is filled with '&lt;'.
   *
   * @param documentNumber document (card) number
   * @param dateOfBirth YYMMDD
   * @param dateOfExpiry YYMMDD
   * @return 16-byte key seed
   */
  public static byte[] computeKeySeedForBAC(String documentNumber, String dateOfBirth, String dateOfExpiry)
      throws NoSuchAlgorithmException {
    StringBuilder number = new StringBuilder(documentNumber);
    while (number.length() < 9) {
      number.append('<');
    }
    String mrzInfo = number.toString() + checkDigit(number.toString())
        + dateOfBirth + checkDigit(dateOfBirth)
        + dateOfExpiry + checkDigit(dateOfExpiry);
    byte[] hash = MessageDigest.getInstance("SHA-1").digest(mrzInfo.getBytes(StandardCharsets.US_ASCII));
    byte[] seed = new byte[16];
    System.arraycopy(hash, 0, seed, 0, 16);
    return seed;
  }

  /** MRZ check digit: digits count as themselves, A-Z as 10-35, '&lt;' as 0, weighted 7 3 1. */
  private static char checkDigit(String field) {
    int sum = 0;
    for (int i = 0; i < field.length(); i++) {
      char c = Character.toUpperCase(field.charAt(i));
      int value = c >= '0' && c <= '9' ? c - '0' : c >= 'A' && c <= 'Z' ? c - 'A' + 10 : 0;
      sum += value * WEIGHTS[i % 3];
    }
    return (char) ('0' + sum % 10);
  }

  /**
   * Derives a 3DES key from a key seed: SHA-1 over the seed and a 32-bit counter, the first 16
   * bytes with DES parity, used as the two-key triple (K1 K2 K1).
   *
   * @param keySeed 16-byte seed
   * @param mode 1 for the encryption key, 2 for the MAC key
   * @return the DESede key
   */
  public static SecretKey deriveKey(byte[] keySeed, int mode) throws NoSuchAlgorithmException {
    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
    sha1.update(keySeed);
    sha1.update(new byte[] { (byte) (mode >> 24), (byte) (mode >> 16), (byte) (mode >> 8), (byte) mode });
    byte[] hash = sha1.digest();
    byte[] key = new byte[24];
    System.arraycopy(hash, 0, key, 0, 16);
    System.arraycopy(hash, 0, key, 16, 8);
    for (int i = 0; i < key.length; i++) {
      int b = key[i] & 0xFE;
      key[i] = (byte) (Integer.bitCount(b) % 2 == 0 ? b | 1 : b);
    }
    return new SecretKeySpec(key, "DESede");
  }

  /**
   * The send sequence counter after BAC: the last 4 bytes of RND.ICC, then the last 4 bytes of
   * RND.IFD.
   */
  public static long computeSendSequenceCounter(byte[] rndICC, byte[] rndIFD) {
    long ssc = 0;
    for (int i = 4; i < 8; i++) {
      ssc = ssc << 8 | (rndICC[i] & 0xFF);
    }
    for (int i = 4; i < 8; i++) {
      ssc = ssc << 8 | (rndIFD[i] & 0xFF);
    }
    return ssc;
  }

  /**
   * ISO/IEC 9797-1 padding method 2: 0x80, then zeros up to a multiple of 8 bytes.
   */
  public static byte[] padWithMRZ(byte[] data) {
    byte[] padded = new byte[(data.length / 8 + 1) * 8];
    System.arraycopy(data, 0, padded, 0, data.length);
    padded[data.length] = (byte) 0x80;
    return padded;
  }
}
