package com.obviza.smartcard.b;

import com.obviza.smartcard.SCException;

import java.io.ByteArrayOutputStream;

/**
 * Reader base: the T=1 block protocol (ISO/IEC 7816-3) on top of a block exchange given by the
 * subclass.
 */
public abstract class ReaderBase
{
	/** BWI, handed to the reader with each block */
	private int blockWaitingInteger = 0;

	/** IFSC: the most information bytes the card takes in one block */
	private int informationFieldSize = 32;

	/** N(S) of the next I-block sent to the card */
	private int sendSequence = 0;

	/** N(S) expected in the next I-block from the card */
	private int receiveSequence = 0;

	/**
	 * Send one block to the card and return the card's block
	 */
	public abstract ApduPacket exchangeData(ApduPacket apduPacket) throws ExchangeException;

	public int getBlockWaitingInteger()
	{
		return blockWaitingInteger;
	}

	public void setBlockWaitingInteger(int bwi)
	{
		blockWaitingInteger = bwi;
	}

	/**
	 * @param ifsc IFSC from the ATR; a byte value, so 0xFE stands for 254
	 */
	public void setInformationFieldSize(int ifsc)
	{
		informationFieldSize = ifsc & 0xFF;
	}

	/**
	 * Send an APDU with the T=1 protocol: the command goes in I-blocks of at most IFSC bytes,
	 * chained ones acknowledged by R-blocks; a chained answer is asked for with R-blocks. S-block
	 * requests (IFS, WTX) are answered.
	 * @param apdu command APDU
	 * @return response APDU with its status word
	 * @exception SCException exchange failed or the card broke the protocol
	 */
	public byte[] transmitT1(byte[] apdu) throws SCException
	{
		byte[] reply;
		int offset = 0;
		do {
			int length = Math.min(informationFieldSize, apdu.length - offset);
			boolean chained = offset + length < apdu.length;
			reply = exchangeBlock(buildBlock((sendSequence << 6) | (chained ? 0x20 : 0), apdu, offset, length));
			if (isRBlock(reply) && ((reply[1] >> 4) & 1) == sendSequence) {
				continue; // the card asks for this block again
			}
			sendSequence ^= 1;
			offset += length;
			if (chained && !isRBlock(reply)) {
				throw new SCException("T=1: chained block not acknowledged");
			}
		} while (offset < apdu.length);

		ByteArrayOutputStream response = new ByteArrayOutputStream();
		while (true) {
			if ((reply[1] & 0x80) != 0) {
				throw new SCException("T=1: I-block expected, PCB " + String.format("%02X", reply[1]));
			}
			response.write(reply, 3, reply[2] & 0xFF);
			receiveSequence = ((reply[1] >> 6) & 1) ^ 1;
			if ((reply[1] & 0x20) == 0) {
				return response.toByteArray();
			}
			reply = exchangeBlock(buildBlock(0x80 | (receiveSequence << 4), null, 0, 0));
		}
	}

	private static boolean isRBlock(byte[] block)
	{
		return (block[1] & 0xC0) == 0x80;
	}

	/** NAD 0, PCB, LEN, INF, LRC */
	private static byte[] buildBlock(int pcb, byte[] data, int offset, int length)
	{
		byte[] block = new byte[length + 4];
		block[1] = (byte) pcb;
		block[2] = (byte) length;
		if (length > 0) {
			System.arraycopy(data, offset, block, 3, length);
		}
		byte lrc = 0;
		for (int i = 0; i < block.length - 1; i++) {
			lrc ^= block[i];
		}
		block[block.length - 1] = lrc;
		return block;
	}

	/**
	 * Exchange one block; S-block requests from the card are answered until another block comes.
	 */
	private byte[] exchangeBlock(byte[] block) throws SCException
	{
		while (true) {
			byte[] reply;
			try {
				reply = exchangeData(new ApduPacket(block)).toByteArray();
			} catch (ExchangeException e) {
				throw new SCException(e.getMessage());
			}
			if (reply == null || reply.length < 4 || reply.length != (reply[2] & 0xFF) + 4) {
				throw new SCException("T=1: malformed block");
			}
			byte lrc = 0;
			for (byte b : reply) {
				lrc ^= b;
			}
			if (lrc != 0) {
				throw new SCException("T=1: LRC error");
			}
			int pcb = reply[1] & 0xFF;
			if ((pcb & 0xE0) != 0xC0) {
				return reply;
			}
			// S-block request: IFS adjusts IFSC; each request is answered by the same S-block as
			// a response
			if ((pcb & 0x1F) == 0x01 && reply[2] == 1) {
				informationFieldSize = reply[3] & 0xFF;
			}
			block = buildBlock(pcb | 0x20, reply, 3, reply[2] & 0xFF);
		}
	}
}
