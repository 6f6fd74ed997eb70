package com.obviza.smartcard;

import java.nio.charset.StandardCharsets;

/**
 * Extend Card Class with the EMV commands (EMV Book 3)
 */
public abstract class EMVCard extends Card
{
	/** name of the Payment System Environment */
	private static final byte[] PSE_NAME = "1PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII);

	public EMVCard()
	{
	}

	/**
	 * Select the Payment System Environment
	 * @return FCI of the PSE with the status word, or null if the card has none
	 */
	public byte[] Select_1PAY_SYS_DDF01()
	{
		try {
			return Select(PSE_NAME);
		} catch (SCException e) {
			return null;
		}
	}

	/**
	 * READ RECORD
	 * @param sfi short file identifier
	 * @param record record number
	 * @param le expected length, 0 for all
	 * @return the record without the status word
	 * @exception SCException the card did not answer 9000
	 */
	public byte[] ReadRecord(byte sfi, byte record, int le) throws SCException
	{
		byte[] apdu = { 0x00, (byte) 0xB2, record, (byte) ((sfi << 3) | 0x04), (byte) le };
		return stripStatus(Transmit(apdu, 0x9000, "READ RECORD"));
	}

	/**
	 * GET PROCESSING OPTIONS
	 * @param pdolData values for the card's PDOL, or null when it has none
	 * @return the answer (response format 1 or 2) without the status word
	 * @exception SCException the card did not answer 9000
	 */
	public byte[] GetProcessingOptions(byte[] pdolData) throws SCException
	{
		byte[] data = pdolData == null ? new byte[0] : pdolData;
		byte[] apdu = new byte[data.length + 8];
		apdu[0] = (byte) 0x80;
		apdu[1] = (byte) 0xA8;
		apdu[4] = (byte) (data.length + 2);
		apdu[5] = (byte) 0x83;
		apdu[6] = (byte) data.length;
		System.arraycopy(data, 0, apdu, 7, data.length);
		return stripStatus(Transmit(apdu, 0x9000, "GET PROCESSING OPTIONS"));
	}

	/**
	 * GET DATA of the PIN try counter (tag 9F17)
	 * @return the number of PIN tries left
	 * @exception SCException the card did not answer 9000
	 */
	public int GetPinTryCounter() throws SCException
	{
		byte[] apdu = { (byte) 0x80, (byte) 0xCA, (byte) 0x9F, 0x17, 0x00 };
		byte[] rsp = Transmit(apdu, 0x9000, "GET DATA");
		// 9F 17 01 nn
		if (rsp.length < 6) {
			throw new SCException("PIN try counter not available");
		}
		return rsp[3] & 0xFF;
	}

	/**
	 * VERIFY with the PIN as a format 2 block: 2N, the digits, filled with F to 8 bytes
	 * @param pin the PIN digits
	 * @param plaintext true for a plaintext PIN; an enciphered PIN needs the card's PIN key, which
	 *                  this class does not read
	 * @exception SCException wrong PIN (63Cx) or another error
	 */
	public void VerifyPIN(String pin, boolean plaintext) throws SCException
	{
		if (!plaintext) {
			throw new SCException("enciphered PIN not supported");
		}
		byte[] apdu = new byte[13];
		apdu[1] = 0x20;
		apdu[3] = (byte) 0x80;
		apdu[4] = 0x08;
		for (int i = 5; i < 13; i++) {
			apdu[i] = (byte) 0xFF;
		}
		apdu[5] = (byte) (0x20 | pin.length());
		for (int i = 0; i < pin.length(); i++) {
			int digit = pin.charAt(i) - '0';
			int index = 6 + i / 2;
			apdu[index] = (byte) (i % 2 == 0 ? (digit << 4) | 0x0F : (apdu[index] & 0xF0) | digit);
		}
		Transmit(apdu, 0x9000, "VERIFY");
	}

	private static byte[] stripStatus(byte[] rsp)
	{
		byte[] data = new byte[rsp.length - 2];
		System.arraycopy(rsp, 0, data, 0, data.length);
		return data;
	}
}
