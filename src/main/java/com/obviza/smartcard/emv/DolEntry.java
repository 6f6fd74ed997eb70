package com.obviza.smartcard.emv;

/**
 * One tag and length of a data object list
 */
public class DolEntry
{
	private final TagData tag;
	private final int length;

	DolEntry(TagData tag, int length)
	{
		this.tag = tag;
		this.length = length;
	}

	public TagData getTag()
	{
		return tag;
	}

	public int getLength()
	{
		return length;
	}
}
