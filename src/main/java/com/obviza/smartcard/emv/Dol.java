/*
 * Parses a data object list into tag and length pairs using TlvParser's BER rules; the list holds
 * no values to read.
 */
package com.obviza.smartcard.emv;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data object list: tags and lengths, no values
 */
public class Dol
{
	private final List<DolEntry> entries = new ArrayList<DolEntry>();

	Dol(byte[] list) throws IOException
	{
		ByteArrayInputStream in = new ByteArrayInputStream(list);
		// Reads until the bytes run out, so an empty list gives no entries, and an entry cut short
		// throws IOException from readTag or readLength.
		while (in.available() > 0) {
			TagData tag = TlvParser.readTag(in);
			entries.add(new DolEntry(tag, TlvParser.readLength(in)));
		}
	}

	public List<DolEntry> getEntries()
	{
		return entries;
	}
}
