package com.obviza.smartcard.emv;

import java.util.ArrayList;
import java.util.List;

/**
 * Application file locator: 4 bytes per file (SFI in the upper 5 bits, first record, last record,
 * records for offline authentication)
 */
public class Afl
{
	private final List<RecordRange> recordRanges = new ArrayList<RecordRange>();

	Afl(byte[] afl)
	{
		for (int i = 0; i + 4 <= afl.length; i += 4) {
			ByteUtil2 sfi = ByteUtil2.parse(new byte[] { (byte) ((afl[i] & 0xFF) >> 3) });
			recordRanges.add(new RecordRange(sfi, afl[i + 1] & 0xFF, afl[i + 2] & 0xFF));
		}
	}

	public List<RecordRange> getRecordRanges()
	{
		return recordRanges;
	}
}
