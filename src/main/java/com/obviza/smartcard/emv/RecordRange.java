package com.obviza.smartcard.emv;

/**
 * Records first to last (inclusive) of one file, from an AFL entry
 */
public class RecordRange
{
	private final ByteUtil2 sfi;
	private final int firstRecord;
	private final int lastRecord;

	RecordRange(ByteUtil2 sfi, int firstRecord, int lastRecord)
	{
		this.sfi = sfi;
		this.firstRecord = firstRecord;
		this.lastRecord = lastRecord;
	}

	public ByteUtil2 getSfi()
	{
		return sfi;
	}

	public int getFirstRecord()
	{
		return firstRecord;
	}

	public int getLastRecord()
	{
		return lastRecord;
	}
}
