package com.obviza.smartcard.uae;

/**
 * A response APDU as bytes: data, then SW1 SW2.
 */
public class ResponseAPDU {

  private final byte[] apdu;

  public ResponseAPDU(byte[] apdu) {
    this.apdu = apdu.clone();
  }

  /**
   * @return SW1 SW2 as one number, e.g. 0x9000
   */
  public int getSW() {
    return (apdu[apdu.length - 2] & 0xFF) << 8 | (apdu[apdu.length - 1] & 0xFF);
  }

  public byte[] getBytes() {
    return apdu.clone();
  }
}
