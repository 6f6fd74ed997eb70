/*
 * Holds the TagData constants that TlvParser compares parsed tags against. Each constant is built
 * from its raw tag bytes, so a match is plain byte equality with what readTag returns.
 */
package com.obviza.smartcard.emv;

/**
 * EMV tags (EMV Book 3, annex A)
 */
public final class EmvTags
{
	public static final TagData FCI_TEMPLATE = tag(0x6F);
	public static final TagData DEDICATED_FILE_NAME = tag(0x84);
	public static final TagData FCI_PROPRIETARY_TEMPLATE = tag(0xA5);
	public static final TagData SFI = tag(0x88);
	/**
	 * Two-byte tags start with a byte whose low five bits are all set (0x5F, 0x9F), which is what
	 * makes readTag read a second byte.
	 */
	public static final TagData LANGUAGE_PREFERENCE = tag(0x5F, 0x2D);
	public static final TagData ISSUER_CODE_TABLE_INDEX = tag(0x9F, 0x11);
	public static final TagData TERMINAL_COUNTRY_CODE = tag(0x9F, 0x1A);
	public static final TagData TRANSACTION_CURRENCY_CODE = tag(0x5F, 0x2A);
	public static final TagData APPLICATION_TEMPLATE = tag(0x61);
	public static final TagData AID_CARD = tag(0x4F);
	public static final TagData PDOL = tag(0x9F, 0x38);
	public static final TagData RESPONSE_MESSAGE_TEMPLATE_1 = tag(0x80);
	public static final TagData APPLICATION_FILE_LOCATOR = tag(0x94);
	public static final TagData PAN = tag(0x5A);
	public static final TagData APP_EXPIRATION_DATE = tag(0x5F, 0x24);
	public static final TagData CARDHOLDER_NAME = tag(0x5F, 0x20);
	public static final TagData TRACK_2_EQV_DATA = tag(0x57);

	private EmvTags()
	{
	}

	private static TagData tag(int... bytes)
	{
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// The cast keeps the low eight bits, so 0x9F becomes the byte -97 and equals the byte
			// read from card data.
			b[i] = (byte) bytes[i];
		}
		return new TagData(b);
	}
}
