package com.obviza.smartcard.emv;

import java.io.ByteArrayInputStream;

/**
 * One BER-TLV data object
 */
public class TlvNode
{
	private final TagData tag;
	private final byte[] value;

	TlvNode(TagData tag, byte[] value)
	{
		this.tag = tag;
		this.value = value;
	}

	public TagData getTag()
	{
		return tag;
	}

	public byte[] getValue()
	{
		return value.clone();
	}

	public ByteArrayInputStream getValueStream()
	{
		return new ByteArrayInputStream(value);
	}

	public int getLength()
	{
		return value.length;
	}

	/** constructed objects (bit 6 of the first tag byte) hold further objects */
	boolean isConstructed()
	{
		return (tag.getBytes()[0] & 0x20) != 0;
	}
}
