package com.obviza.smartcard.emv;

/**
 * A number read from big-endian bytes (an SFI, a code)
 */
public class ByteUtil2
{
	private final int value;

	private ByteUtil2(int value)
	{
		this.value = value;
	}

	public static ByteUtil2 parse(byte[] bytes)
	{
		int value = 0;
		for (byte b : bytes) {
			value = (value << 8) | (b & 0xFF);
		}
		return new ByteUtil2(value);
	}

	public int getValue()
	{
		return value;
	}
}
