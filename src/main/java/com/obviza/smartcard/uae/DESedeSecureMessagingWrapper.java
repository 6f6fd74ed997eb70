package com.obviza.smartcard.uae;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Secure messaging with 3DES session keys (ICAO Doc 9303 part 11): command data goes encrypted in
 * DO'87', Le in DO'97', and a retail MAC (ISO/IEC 9797-1 algorithm 3) over the send sequence
 * counter, header and data objects in DO'8E'. The counter is incremented before each command and
 * each response.
 */
public class DESedeSecureMessagingWrapper implements APDUWrapper {

  private static final IvParameterSpec ZERO_IV = new IvParameterSpec(new byte[8]);

  private final SecretKey ksEnc;
  private final SecretKey ksMac;
  private final Cipher cipher;
  private final Mac mac;
  private long ssc;

  /**
   * @param ksEnc session key for encryption
   * @param ksMac session key for the MAC
   * @param ssc send sequence counter as set up by BAC
   */
  public DESedeSecureMessagingWrapper(SecretKey ksEnc, SecretKey ksMac, long ssc)
      throws NoSuchAlgorithmException, NoSuchPaddingException {
    this.ksEnc = ksEnc;
    this.ksMac = ksMac;
    this.ssc = ssc;
    cipher = Cipher.getInstance("DESede/CBC/NoPadding");
    mac = Mac.getInstance("ISO9797ALG3MAC");
  }

  /**
   * Protects a short command APDU: CLA gets 0x0C, the body becomes DO'87' (if there is data),
   * DO'97' (if there is Le) and DO'8E', and Le 00 ends it.
   */
  @Override
  public CommandAPDU wrap(CommandAPDU apdu) {
    try {
      byte[] c = apdu.getBytes();
      byte[] data = new byte[0];
      int le = -1;
      if (c.length == 5) {
        le = c[4] & 0xFF;
      } else if (c.length > 5) {
        int lc = c[4] & 0xFF;
        data = Arrays.copyOfRange(c, 5, 5 + lc);
        if (c.length > 5 + lc) {
          le = c[5 + lc] & 0xFF;
        }
      }
      ssc++;
      byte[] header = { (byte) (c[0] | 0x0C), c[1], c[2], c[3] };

      ByteArrayOutputStream objects = new ByteArrayOutputStream();
      if (data.length > 0) {
        cipher.init(Cipher.ENCRYPT_MODE, ksEnc, ZERO_IV);
        byte[] encrypted = cipher.doFinal(Util.padWithMRZ(data));
        writeObject(objects, 0x87, concat(new byte[] { 0x01 }, encrypted));
      }
      if (le >= 0) {
        writeObject(objects, 0x97, new byte[] { (byte) le });
      }
      byte[] checksum = computeMac(concat(Util.padWithMRZ(header), objects.toByteArray()));
      writeObject(objects, 0x8E, checksum);

      byte[] body = objects.toByteArray();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(header, 0, 4);
      out.write(body.length);
      out.write(body, 0, body.length);
      out.write(0x00);
      return new CommandAPDU(out.toByteArray());
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Checks the MAC of a protected response and gives the plain response: the decrypted DO'87'
   * data, then the status word of DO'99'.
   *
   * @param response the protected response
   * @param len number of response bytes to use
   * @throws IllegalStateException when the MAC is missing or wrong
   */
  @Override
  public ResponseAPDU unwrap(ResponseAPDU response, int len) {
    try {
      byte[] r = response.getBytes();
      ssc++;
      byte[] do87 = null;
      byte[] do99 = null;
      byte[] checksum = null;
      ByteArrayOutputStream macInput = new ByteArrayOutputStream();
      int pos = 0;
      while (pos < len - 2) {
        int tag = r[pos++] & 0xFF;
        int length = r[pos++] & 0xFF;
        if (length == 0x81) {
          length = r[pos++] & 0xFF;
        } else if (length == 0x82) {
          length = (r[pos] & 0xFF) << 8 | (r[pos + 1] & 0xFF);
          pos += 2;
        }
        byte[] value = Arrays.copyOfRange(r, pos, pos + length);
        if (tag == 0x87) {
          do87 = value;
          writeObject(macInput, tag, value);
        } else if (tag == 0x99) {
          do99 = value;
          writeObject(macInput, tag, value);
        } else if (tag == 0x8E) {
          checksum = value;
        }
        pos += length;
      }
      if (checksum == null || !Arrays.equals(checksum, computeMac(macInput.toByteArray()))) {
        throw new IllegalStateException("secure messaging: response MAC not valid");
      }

      ByteArrayOutputStream plain = new ByteArrayOutputStream();
      if (do87 != null) {
        cipher.init(Cipher.DECRYPT_MODE, ksEnc, ZERO_IV);
        byte[] decrypted = cipher.doFinal(do87, 1, do87.length - 1);
        int end = decrypted.length - 1;
        while (end > 0 && decrypted[end] == 0x00) {
          end--;
        }
        plain.write(decrypted, 0, end);
      }
      if (do99 != null) {
        plain.write(do99, 0, do99.length);
      } else {
        plain.write(r, len - 2, 2);
      }
      return new ResponseAPDU(plain.toByteArray());
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  /** MAC over the padded send sequence counter and data */
  private byte[] computeMac(byte[] data) throws GeneralSecurityException {
    byte[] counter = new byte[8];
    for (int i = 0; i < 8; i++) {
      counter[i] = (byte) (ssc >> (56 - 8 * i));
    }
    mac.init(ksMac);
    return mac.doFinal(Util.padWithMRZ(concat(counter, data)));
  }

  /** tag, BER length, value */
  private static void writeObject(ByteArrayOutputStream out, int tag, byte[] value) {
    out.write(tag);
    if (value.length > 0xFF) {
      out.write(0x82);
      out.write(value.length >> 8);
    } else if (value.length > 0x7F) {
      out.write(0x81);
    }
    out.write(value.length);
    out.write(value, 0, value.length);
  }

  private static byte[] concat(byte[] a, byte[] b) {
    byte[] result = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, result, a.length, b.length);
    return result;
  }
}
