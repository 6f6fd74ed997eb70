package com.obviza.smartcard;

import com.obviza.ccid.IReader;

import java.io.IOException;

/**
 * Base of every card class: a card talks to its card through the reader it is attached to.
 */
public abstract class Card
{
	private IReader reader;

	/** status word of the last response, 0 before any */
	private int sw1sw2 = 0;

	public Card()
	{
	}

	/**
	 * Attach the reader that carries this card's APDUs
	 * @param reader the reader that connected the card
	 */
	public void AttachReader(IReader reader)
	{
		this.reader = reader;
	}

	/**
	 * Check whether the connected card is one of this class
	 * @param atr answer to reset of the card
	 * @return true if the card belongs to this class
	 */
	public abstract boolean IdentifyCard(byte[] atr) throws IOException;

	/**
	 * Send an APDU as it is
	 * @param apdu command APDU
	 * @return response data and status word as the reader gives them
	 * @exception SCException reader or transmission error
	 */
	public byte[] Transmit(byte[] apdu) throws SCException
	{
		byte[] response = reader.Transmit(apdu);
		if (response != null && response.length >= 2) {
			sw1sw2 = (response[response.length - 2] & 0xFF) << 8 | (response[response.length - 1] & 0xFF);
		}
		return response;
	}

	/**
	 * Send an APDU and check its status word
	 * @param apdu command APDU
	 * @param expectedSW status word the command must end with, e.g. 0x9000
	 * @param label command name used in error messages
	 * @return response data with the status word still appended
	 * @exception SCException transmission error, or another status word than expectedSW
	 */
	public byte[] Transmit(byte[] apdu, int expectedSW, String label) throws SCException
	{
		byte[] response;
		try {
			response = Transmit(apdu);
		} catch (SCException e) {
			throw new SCException(label + " transmit failed", e);
		}
		if (response == null || response.length < 2) {
			throw new SCException(label + " SW1/2 not available");
		}
		if (sw1sw2 != expectedSW) {
			throw new SCException(label + " SW1/2 error: " + String.format("%04X", sw1sw2));
		}
		return response;
	}

	/**
	 * SELECT by name
	 * @param aid application identifier
	 * @return response data (FCI) with the status word
	 * @exception SCException the card did not answer 9000
	 */
	public byte[] Select(byte[] aid) throws SCException
	{
		byte[] apdu = new byte[aid.length + 6];
		apdu[1] = (byte) 0xA4;
		apdu[2] = 0x04;
		apdu[4] = (byte) aid.length;
		System.arraycopy(aid, 0, apdu, 5, aid.length);
		return Transmit(apdu, 0x9000, "SELECT");
	}

	/**
	 * Select an application by its AID
	 * @param aid application identifier
	 * @exception SCException the card did not answer 9000
	 */
	public void SelectApplication(byte[] aid) throws SCException
	{
		Select(aid);
	}

	/**
	 * @return status word of the last response, e.g. 0x9000
	 */
	public int GetSW1SW2()
	{
		return sw1sw2;
	}

	/**
	 * Hand a log line to the reader's log
	 */
	public void logData(String data)
	{
		if (reader != null) {
			reader.logData(data);
		}
	}
}
