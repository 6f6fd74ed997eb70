package com.obviza.smartcard.b;

/**
 * One block of bytes exchanged with the reader
 */
public class ApduPacket
{
	private final byte[] data;

	public ApduPacket(byte[] data)
	{
		this.data = data;
	}

	public byte[] toByteArray()
	{
		return data;
	}
}
