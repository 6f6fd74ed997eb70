package com.obviza.smartcard.uae;

/**
 * A command APDU as bytes: header, then Lc and data and/or Le (short form).
 */
public class CommandAPDU {

  private final byte[] apdu;

  public CommandAPDU(byte[] apdu) {
    this.apdu = apdu.clone();
  }

  public byte[] getBytes() {
    return apdu.clone();
  }
}
