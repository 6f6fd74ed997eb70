package com.obviza.smartcard.emv;

import java.util.Arrays;

/**
 * Raw bytes of a tag or of a data element (an AID, an issuer code table index); equal when the
 * bytes are.
 */
public class TagData
{
	private final byte[] bytes;

	public TagData(byte[] bytes)
	{
		this.bytes = bytes.clone();
	}

	public byte[] getBytes()
	{
		return bytes.clone();
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof TagData && Arrays.equals(bytes, ((TagData) o).bytes);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(bytes);
	}

	@Override
	public String toString()
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
