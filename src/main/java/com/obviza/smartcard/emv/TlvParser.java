package com.obviza.smartcard.emv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * BER-TLV parsing of EMV answers (EMV Book 3, annex B)
 */
public final class TlvParser
{
	private TlvParser()
	{
	}

	/**
	 * Read one data object
	 * @exception IOException the data ends inside the object
	 */
	public static TlvNode readNode(ByteArrayInputStream in) throws IOException
	{
		TagData tag = readTag(in);
		int length = readLength(in);
		if (length > in.available()) {
			throw new IOException("TLV value runs past the data");
		}
		byte[] value = new byte[length];
		in.read(value, 0, length);
		return new TlvNode(tag, value);
	}

	/** tag: one byte, or more when its low 5 bits are all set; a next byte follows while bit 8 is set */
	static TagData readTag(ByteArrayInputStream in) throws IOException
	{
		ByteArrayOutputStream tag = new ByteArrayOutputStream();
		int b = read(in);
		tag.write(b);
		if ((b & 0x1F) == 0x1F) {
			do {
				b = read(in);
				tag.write(b);
			} while ((b & 0x80) != 0);
		}
		return new TagData(tag.toByteArray());
	}

	/** length: one byte below 0x80, else 0x8n and n bytes */
	static int readLength(ByteArrayInputStream in) throws IOException
	{
		int b = read(in);
		if (b < 0x80) {
			return b;
		}
		int length = 0;
		for (int i = 0; i < (b & 0x7F); i++) {
			length = (length << 8) | read(in);
		}
		return length;
	}

	private static int read(ByteArrayInputStream in) throws IOException
	{
		int b = in.read();
		if (b < 0) {
			throw new IOException("TLV data ends early");
		}
		return b;
	}

	/** all primitive objects inside data, constructed ones opened */
	private static List<TlvNode> primitives(byte[] data) throws IOException
	{
		List<TlvNode> nodes = new ArrayList<TlvNode>();
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		while (in.available() > 0) {
			TlvNode node = readNode(in);
			if (node.isConstructed()) {
				nodes.addAll(primitives(node.getValue()));
			} else {
				nodes.add(node);
			}
		}
		return nodes;
	}

	/**
	 * The application of an FCI (answer to SELECT): DF name and PDOL
	 */
	public static Application parseApplication(byte[] fci) throws IOException
	{
		Application app = new Application();
		TlvNode root = readNode(new ByteArrayInputStream(fci));
		for (TlvNode node : primitives(root.getValue())) {
			if (node.getTag().equals(EmvTags.DEDICATED_FILE_NAME)) {
				app.aid = new TagData(node.getValue());
			} else if (node.getTag().equals(EmvTags.PDOL)) {
				app.pdol = new Dol(node.getValue());
			}
		}
		return app;
	}

	/**
	 * The applications of a PSE directory record: one per application template, with its AID
	 */
	public static List<Application> parseApplications(byte[] record) throws IOException
	{
		List<Application> apps = new ArrayList<Application>();
		TlvNode root = readNode(new ByteArrayInputStream(record));
		ByteArrayInputStream in = root.getValueStream();
		while (in.available() > 0) {
			TlvNode node = readNode(in);
			if (node.getTag().equals(EmvTags.APPLICATION_TEMPLATE)) {
				Application app = new Application();
				for (TlvNode entry : primitives(node.getValue())) {
					if (entry.getTag().equals(EmvTags.AID_CARD)) {
						app.aid = new TagData(entry.getValue());
					}
				}
				apps.add(app);
			}
		}
		return apps;
	}

	/**
	 * The AFL of a GET PROCESSING OPTIONS answer: format 1 (tag 80: AIP, then AFL) or format 2
	 * (tag 77 with tag 94)
	 */
	public static void parseProcessingOptions(byte[] answer, Application app) throws IOException
	{
		TlvNode root = readNode(new ByteArrayInputStream(answer));
		if (root.getTag().equals(EmvTags.RESPONSE_MESSAGE_TEMPLATE_1)) {
			byte[] value = root.getValue();
			byte[] afl = new byte[Math.max(value.length - 2, 0)];
			System.arraycopy(value, value.length - afl.length, afl, 0, afl.length);
			app.afl = new Afl(afl);
			return;
		}
		app.afl = new Afl(new byte[0]);
		for (TlvNode node : primitives(root.getValue())) {
			if (node.getTag().equals(EmvTags.APPLICATION_FILE_LOCATOR)) {
				app.afl = new Afl(node.getValue());
			}
		}
	}

	/**
	 * Account data of a record (template 70): PAN (5A), expiry date (5F24, YYMMDD), cardholder
	 * name (5F20); PAN and expiry come from track 2 equivalent data (57) when the record has no 5A
	 */
	public static void parseRecord(byte[] record, Application app) throws IOException
	{
		TlvNode root = readNode(new ByteArrayInputStream(record));
		for (TlvNode node : primitives(root.getValue())) {
			if (node.getTag().equals(EmvTags.PAN)) {
				app.accountInfo = new AccountInfo(digits(node.getValue()));
			} else if (node.getTag().equals(EmvTags.APP_EXPIRATION_DATE)) {
				app.expirationDate = date(digits(node.getValue()));
			} else if (node.getTag().equals(EmvTags.CARDHOLDER_NAME)) {
				app.cardholderName = new String(node.getValue(), StandardCharsets.ISO_8859_1).trim();
			} else if (node.getTag().equals(EmvTags.TRACK_2_EQV_DATA) && app.accountInfo == null) {
				// PAN, separator D, YYMM, ...
				String track2 = digits(node.getValue());
				int separator = track2.indexOf('D');
				if (separator > 0) {
					app.accountInfo = new AccountInfo(track2.substring(0, separator));
					if (app.expirationDate == null && track2.length() >= separator + 5) {
						app.expirationDate = date(track2.substring(separator + 1, separator + 5) + "01");
					}
				}
			}
		}
	}

	/** BCD nibbles as text, trailing F fillers dropped */
	private static String digits(byte[] bcd)
	{
		StringBuilder s = new StringBuilder();
		for (byte b : bcd) {
			s.append(String.format("%02X", b));
		}
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) == 'F') {
			end--;
		}
		return s.substring(0, end);
	}

	private static Date date(String yymmdd) throws IOException
	{
		try {
			return new SimpleDateFormat("yyMMdd").parse(yymmdd);
		} catch (ParseException e) {
			throw new IOException("bad date " + yymmdd);
		}
	}
}
