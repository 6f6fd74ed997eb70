package com.obviza.smartcard.uae;

/**
 * Abstraction to wrap APDUs according to different standards or to add a user
 * defined wrapping mechanism.
 */
public interface APDUWrapper {

  /**
   * Wraps an APDU according to a standard or a user defined mechanism
   * 
   * @param apdu . The APDU command to wrap
   * @return The wrapped APDU command
   */
  public CommandAPDU wrap(CommandAPDU apdu);

  /**
   * Unwraps a response APDU according to the standard or user defined mechanism used to
   * respond to a wrapped APDU command
   *  
   * @param response the response to unwrap
   * @param command the command wrapped that originated the response
   * @return The response extracted from the wrapped response container
   */
  public ResponseAPDU unwrap(ResponseAPDU response, int command);
  
}
