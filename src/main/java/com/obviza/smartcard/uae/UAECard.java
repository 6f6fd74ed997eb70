/*
 * Talks to a smart card over APDUs. It selects applications by AID, reads card info, data objects
 * and transparent files, and parses file contents into one shared PublicData object. Basic access
 * control derives keys from a document number and two dates, then runs GET CHALLENGE and a mutual
 * authentication, and finally installs a secure messaging wrapper. Once that wrapper is set, every
 * command sent through the overridden Transmit is wrapped, while Select and the SELECT FILE in
 * readFile go to the superclass Transmit unwrapped. ReadCardInfo must run before the hex getters.
 */
package com.obviza.smartcard.uae;

import com.obviza.smartcard.Card;
import com.obviza.smartcard.SCException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class UAECard extends Card {
	public final static int CARD_V1 = 1;
	public final static int CARD_V2 = 2;
	public boolean identified = false;
	private int lastFileId = -1;
	public byte[] myATR;
	/**
	 * Created in the constructor; if the lookup fails, the exception is only printed and this
	 * stays null. sendMutualAuth has a local byte array also named mac, so it reaches this object
	 * as this.mac.
	 */
	private transient Mac mac;

	private transient Cipher cipher;

	/**
	 * AID selected before the public data files are read; selectPublicDataApplet sends the same
	 * bytes plus one trailing byte.
	 */
	private final static byte[] publicDataAid = new byte[] { (byte) 0xA0, 0x00, 0x00, 0x02, (byte) 0x43, 0x00, 0x13, 0x00, 0x00, 0x00, 0x01, 0x01 };
	private final static byte[] extendedAid = new byte[] { (byte) 0xA0, 0x00, 0x00, 0x02, (byte) 0x43, 0x00, 0x13, 0x00, 0x00, 0x00, 0x01, 0x01, 0x09 };

	/**
	 * Null until doBAC finishes; while it is set, Transmit sends every command through it. doBAC
	 * resets it to null first and assigns it only as its last step, so a failed BAC leaves it
	 * null.
	 */
	public DESedeSecureMessagingWrapper wrapper = null;

	public Random random = new SecureRandom();

	/**
	 * Eight zero bytes, one DESede block, used as the CBC IV both when encrypting and when
	 * decrypting the authentication cryptogram.
	 */
	private static final IvParameterSpec zeroIv = new IvParameterSpec(new byte[8]);
	static {
		// Inserted at position 1 so that lookups by name, such as ISO9797ALG3MAC in the
		// constructor, prefer this provider.
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}
	private byte[] chipSerialNumber;
	private byte[] cardSerialNumber;
	private byte[] issuerSerialNumber;
	private byte[] issuerReferenceNumber;
	private byte[] cplc0101;
	private byte[] cplc9F7F;
	private byte[] mocSerialNumber;
	private byte[] mocAppletState;
	private byte[] maxFailedMatch;
	private byte[] mocAlgorithmVersion;
	private PublicData publicData;
	/**
	 * Set by ReadCardInfo to CARD_V1 or CARD_V2; stays 0 if ReadCardInfo was not called or the
	 * bytes matched neither.
	 */
	private int version;

	public UAECard() {
		try {
			mac = Mac.getInstance("ISO9797ALG3MAC");
			cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		} catch (NoSuchAlgorithmException nsae) {

			nsae.printStackTrace();
		} catch (NoSuchPaddingException nspe) {

			nspe.printStackTrace();
		}

	}

	/**
	 * Each byte becomes a space plus two upper-case hex digits, so {0x0A, 0xFF} gives " 0A FF"
	 * with a leading space; a null array throws NullPointerException, which the getters hit before
	 * ReadCardInfo has run.
	 */
	private static String formatBytes(byte[] bytes) {
		String stringValue = "";
		for (int i = 0; i < bytes.length; i++) {
			stringValue += " " + String.format("%02X", bytes[i]);
		}
		return stringValue;

	}

	/**
	 * A failed select is rethrown with a fixed message, and the original cause is dropped.
	 */
	private byte[] selectPublicDataApplet() throws SCException {
		byte[] aid = new byte[] { (byte) 0xA0, 0x00, 0x00, 0x02, (byte) 0x43, 0x00, 0x13, 0x00, 0x00, 0x00, 0x01, 0x01, 0x09 };
		try {
			return Select(aid);
		} catch (SCException e) {

			throw new SCException("SELECT failed");
		}

	}

	private byte[] selectFile(byte fileId) {
		// The AID is an eleven-byte fixed prefix followed by fileId; a failed select returns null
		// instead of throwing, so callers test for null.
		byte[] aid = new byte[] { (byte) 0xA0, 0x00, 0x00, 0x02, (byte) 0x43, 0x00, 0x13, 0x00, 0x00, 0x00, 0x01, fileId };
		try {
			return Select(aid);
		} catch (SCException e) {
			return null;
		}

	}

	private byte[] readDataObject(byte high, byte low, int length) throws SCException {
		// GET DATA with CLA 0x80 and INS 0xCA, the tag in P1 and P2, and the expected length as
		// Le, truncated to one byte.
		byte[] apdu = new byte[] { (byte) 0x80, (byte) 0xCA, high, low, (byte) length };
		byte[] response = Transmit(apdu, 0x9000, "GET DATA");
		// The trailing two-byte status word is cut off; a response shorter than two bytes makes
		// the array size negative and throws.
		byte[] data = new byte[response.length - 2];
		System.arraycopy(response, 0, data, 0, response.length - 2);
		return data;
	}

	private byte[] getCardInfo(byte infoRequest, int length) throws SCException {
		// P1 is fixed at 0x02 and P2 selects the item; the status word is stripped as in
		// readDataObject.
		byte[] apdu = new byte[] { (byte) 0x80, (byte) 0xC0, (byte) 0x02, infoRequest, (byte) length };
		byte[] response = Transmit(apdu, 0x9000, "GET INFO");
		byte[] data = new byte[response.length - 2];
		System.arraycopy(response, 0, data, 0, response.length - 2);
		return data;

	}

	private byte[] readFile(int fileId) throws SCException {
		byte idHigh = (byte) (fileId >> 8);
		byte idLow = (byte) fileId;
		// The file ID is sent big-endian, so 0x201 goes out as 0x02 0x01; super.Transmit is used,
		// so this SELECT is never wrapped.
		byte[] apdu = new byte[] { 0x00, (byte) 0xA4, 0x00, 0x00, 0x02, idHigh, idLow, 0x00 };

		super.Transmit(apdu, 0x9000, "SELECT FILE");

		byte[] response = readBinary(0, 230);
		// Bytes 2..3 hold a big-endian length that excludes the four bytes 0..3. For 0x01 0x2C the
		// total is 300 + 4 = 304, read as 230 bytes here and 74 in the loop.
		int totalLength = (response[2] << 8) + (response[3] & 0xff) + 4;
		byte[] totalBytes = new byte[totalLength];

		// A file shorter than the first chunk is trimmed to its own length; if the two lengths are
		// equal, the copy below takes everything and the loop never runs.
		if (totalLength < response.length) {
			System.arraycopy(response, 0, totalBytes, 0, totalLength);
			return totalBytes;
		}

		System.arraycopy(response, 0, totalBytes, 0, response.length);
		int offset = response.length;

		while (offset < totalLength) {

			int length = totalLength - offset;
			length = length > 230 ? 230 : length;

			/* Read the rest of the file in chunks of at most 230 bytes */
			response = readBinary(offset, length);
			System.arraycopy(response, 0, totalBytes, offset, response.length);
			// The offset advances by the bytes actually returned, so a short reply is followed by
			// a read at the new offset rather than leaving a gap.
			offset += response.length;

		}

		return totalBytes;

	}

	private byte[] readBinary(int offset, int length) throws SCException {
		// The offset is split big-endian into P1 and P2, so 460 becomes 0x01 0xCC; Le is length
		// cut to one byte, at most 230 (0xE6) when called from readFile.
		byte offsetHigh = (byte) (offset >> 8);
		byte offsetLow = (byte) offset;

		byte[] apdu = new byte[] { 0x00, (byte) 0xB0, offsetHigh, offsetLow, (byte) length };
		byte[] response = Transmit(apdu, 0x9000, "READ BINARY");
		byte[] data = new byte[response.length - 2];
		System.arraycopy(response, 0, data, 0, response.length - 2);
		return data;

	}

	private byte[] transmitWrapped(APDUWrapper wrapper, byte[] apduBytes, int expectedSW, String ledMessage) throws SCException {
		CommandAPDU commandAPDU = new CommandAPDU(apduBytes);
		CommandAPDU wrappedAPDU = wrapper != null ? wrapper.wrap(commandAPDU) : commandAPDU;

		ResponseAPDU response = new ResponseAPDU(super.Transmit(wrappedAPDU.getBytes(), expectedSW, ledMessage));

		short sw = (short) response.getSW();

		if (wrapper != null) {
			try {
				// A reply of only two bytes has nothing to unwrap; the exception thrown here is
				// caught below and reported again with its own message appended.
				if (response.getBytes().length == 2) {
					throw new SCException("Exception during transmission of wrapped APDU\nC=" + formatBytes(commandAPDU.getBytes()) + sw);
				}
				response = wrapper.unwrap(response, response.getBytes().length);
			} catch (Exception e) {
				String msg = "Exception during transmission of wrapped APDU";

				msg += "\nC=" + formatBytes(commandAPDU.getBytes()) + "\n" + e.getMessage() + sw;

				throw new SCException(msg);
			}
		}
		return response.getBytes();

	}

	@Override
	public boolean IdentifyCard(byte[] atr) {
		myATR = atr;
		identified = true;

		/* Just to provide a quick test for the UAE ID */
		byte[] rsp = selectFile((byte) 0x01);
		return rsp != null;

	}

	public void ReadCardInfo() throws SCException {
		// Info items are read before any applet is selected; the CPLC objects are read only after
		// selecting 0xFF and the rest after selecting 0x03, so the order of these blocks matters.
		cardSerialNumber = getCardInfo((byte) 0xA1, 8);
		chipSerialNumber = getCardInfo((byte) 0xA0, 8);
		issuerSerialNumber = getCardInfo((byte) 0xA2, 8);
		issuerReferenceNumber = getCardInfo((byte) 0xA3, 4);

		if (selectFile((byte) 0xFF) == null)
			throw new SCException("SELECT failed");

		cplc0101 = readDataObject((byte) 0x01, (byte) 0x01, 19);
		// Bytes 12 and 13 decide the version: 0x00 0x30 gives CARD_V1 and 0x00 0x31 gives CARD_V2;
		// any other pair leaves version unchanged.
		if ((cplc0101[12] == ((byte) 0x00)) && (cplc0101[13] == ((byte) 0x30)))
			this.version = UAECard.CARD_V1;
		if ((cplc0101[12] == ((byte) 0x00)) && (cplc0101[13] == ((byte) 0x31)))
			this.version = UAECard.CARD_V2;
		cplc9F7F = readDataObject((byte) 0x9F, (byte) 0x7F, 45);

		if (selectFile((byte) 0x03) == null)
			throw new SCException("SELECT failed");
		mocSerialNumber = readDataObject((byte) 0x01, (byte) 0x40, 8);
		mocAppletState = readDataObject((byte) 0x01, (byte) 0x41, 1);
		maxFailedMatch = readDataObject((byte) 0x01, (byte) 0x42, 2);
		mocAlgorithmVersion = readDataObject((byte) 0x01, (byte) 0x43, 2);

	}

	@Override
	public byte[] Select(byte[] aid) throws SCException {

		if (aid == null) {
			throw new NullPointerException("aid must not be null");
		}

		byte[] apdu = new byte[aid.length + 5];
		apdu[0] = 0x00;
		apdu[1] = (byte) 0xA4;
		apdu[2] = 0x04;
		apdu[3] = 0x00;
		apdu[4] = (byte) aid.length;
		System.arraycopy(aid, 0, apdu, 5, aid.length);

		return super.Transmit(apdu, 0x9000, "SELECT");

	}

	public PublicData TestCard(String DocumentNumber, String dateOfBirth, String expirationDate) throws SCException, IOException {

		// BAC runs after this select and before any read, so every READ BINARY below is wrapped.
		// Files 0x201 to 0x207 except 0x204, then 0xA02 and 0xA03 of the other applet, all feed
		// the same PublicData.
		byte[] rsp = selectFile((byte) 0x01);

		doBAC(DocumentNumber, dateOfBirth, expirationDate);

		rsp = readFile(0x201);
		publicData = new PublicData();
		publicData.ParseData(rsp);

		rsp = readFile(0x202);
		publicData.ParseData(rsp);

		rsp = readFile(0x203);
		publicData.ParseData(rsp);

		rsp = readFile(0x205);
		publicData.ParseData(rsp);

		rsp = readFile(0x206);
		publicData.ParseData(rsp);

		rsp = readFile(0x207);
		publicData.ParseData(rsp);

		selectPublicDataApplet();

		rsp = readFile(0xA02);
		publicData.ParseData(rsp);

		rsp = readFile(0xA03);
		publicData.ParseData(rsp);

		return publicData;

	}

	public void TestNFC() {
		byte[] rsp = selectFile((byte) 0x01);
	}

	@Override
	public byte[] Transmit(byte[] apdu, int expectedSW, String ledMessage) throws SCException {
		if (wrapper == null) {
			return super.Transmit(apdu, expectedSW, ledMessage);
		} else {

			return transmitWrapped(wrapper, apdu, expectedSW, ledMessage);
		}

	}

	public void doBAC(String documentNumber, String dateOfBirth, String dateOfExpiry) throws SCException, IOException {
		synchronized (this) {
			try {

				// One seed gives both keys, with counter 1 for encryption and 2 for the MAC; a
				// GeneralSecurityException is rethrown as SCException with its text.
				byte[] keySeed = Util.computeKeySeedForBAC(documentNumber, dateOfBirth, dateOfExpiry);
				SecretKey encKey = Util.deriveKey(keySeed, 1);
				SecretKey macKey = Util.deriveKey(keySeed, 2);
				doBAC(encKey, macKey);

			} catch (GeneralSecurityException gse) {
				throw new SCException(gse.toString());
			}
		}
	}

	public void doBAC(SecretKey kEnc, SecretKey kMac) throws SCException, IOException, NoSuchAlgorithmException, NoSuchPaddingException {
		synchronized (this) {
			// Cleared first so GET CHALLENGE and EXTERNAL AUTHENTICATE go out unwrapped, even when
			// BAC runs a second time.
			wrapper = null;
			/* Get challenge */
			byte[] getChallengeAPDU = new byte[] { 0x00, (byte) 0x84, 0x00, 0x00, 0x08 };
			byte[] challengeReceived = Transmit(getChallengeAPDU, 0x9000, "GET CHALLENGE");

			byte[] rndICC = new byte[8];
			// The first eight reply bytes are the card nonce; anything after them is ignored.
			System.arraycopy(challengeReceived, 0, rndICC, 0, 8);

			byte[] rndIFD = new byte[8];
			random.nextBytes(rndIFD);

			byte[] kIFD = new byte[16];
			random.nextBytes(kIFD);

			/* Authenticate */
			byte[] cmd_data = null;
			cmd_data = sendMutualAuth(rndIFD, rndICC, kIFD, kEnc, kMac);

			// Extract kICC
			byte[] kICC = new byte[16];
			// Bytes 16..31 of the decrypted reply are the card key part; bytes 0..15 were already
			// checked against both nonces.
			System.arraycopy(cmd_data, 16, kICC, 0, 16);

			byte[] kSeed = new byte[16];
			for (int i = 0; i < 16; i++) {
				// The session seed is the bytewise XOR of the two key parts, for example 0x5A ^
				// 0x3C = 0x66.
				kSeed[i] = (byte) ((kIFD[i] & 0xFF) ^ (kICC[i] & 0xFF));
			}

			SecretKey ksEnc = Util.deriveKey(kSeed, 1);
			SecretKey ksMac = Util.deriveKey(kSeed, 2);

			/* Set up secure messaging */
			long ssc = Util.computeSendSequenceCounter(rndICC, rndIFD);
			// Installed last, so Transmit switches to secure messaging only after every step above
			// has succeeded.
			wrapper = new DESedeSecureMessagingWrapper(ksEnc, ksMac, ssc);

		}
	}

	/**
	 * Each getter formats bytes stored by ReadCardInfo as hex.
	 */
	public String getCPLC0101() {
		return formatBytes(cplc0101);
	}

	public String getCPLC9F7F() {
		return formatBytes(cplc9F7F);
	}

	public String getCardSerialNumber() {
		return formatBytes(cardSerialNumber);
	}

	public String getChipSerialNumber() {
		return formatBytes(chipSerialNumber);
	}

	public String getIssuerReferenceNumber() {
		return formatBytes(issuerReferenceNumber);
	}

	public String getIssuerSerialNumber() {
		return formatBytes(issuerSerialNumber);
	}

	public String getMOCAlgorithmVersion() {
		return formatBytes(mocAlgorithmVersion);
	}

	public String getMOCAppletState() {
		return formatBytes(mocAppletState);
	}

	public String getMOCSerialNumber() {
		return formatBytes(mocSerialNumber);
	}

	public String getMaxFailedMatch() {
		return formatBytes(maxFailedMatch);
	}

	public int getVersion() {
		return version;
	}

	/**
	 * Reads only file 0x206 and adds it to the existing PublicData, creating one if none exists.
	 * No BAC runs here, but a wrapper left by an earlier BAC is still used for READ BINARY.
	 */
	public byte[] readMOIRootCertificate() throws SCException, IOException {
		Select(UAECard.publicDataAid);
		byte[] rsp = readFile(0x206);
		if (publicData == null)
			publicData = new PublicData();
		publicData.ParseData(rsp);
		return publicData.getMOIRootCertificate();

	}

	public byte[] readPhotography() throws SCException, IOException {
		Select(UAECard.publicDataAid);
		byte[] rsp = readFile(0x202);
		if (publicData == null)
			publicData = new PublicData();
		publicData.ParseData(rsp);
		return publicData.getPhotography();
	}

	/**
	 * Starts a fresh PublicData, so data parsed by earlier calls is dropped; the result is also
	 * printed to standard output.
	 */
	public PublicData readPublicData() throws SCException, IOException {
		Select(UAECard.publicDataAid);
		byte[] rsp = readFile(0x201);
		publicData = new PublicData();
		publicData.ParseData(rsp);

		rsp = readFile(0x203);
		publicData.ParseData(rsp);

		rsp = readFile(0x205);
		publicData.ParseData(rsp);
		System.out.println(publicData);

		return publicData;
	}

	public PublicData readPublicDataByMRZ(String DocumentNumber, String dateOfBirth, String expirationDate) throws SCException, IOException {

		Select(UAECard.publicDataAid);
		doBAC(DocumentNumber, dateOfBirth, expirationDate);
		byte[] rsp = readFile(0x201);
		publicData = new PublicData();
		publicData.ParseData(rsp);

		rsp = readFile(0x203);
		publicData.ParseData(rsp);

		rsp = readFile(0x205);
		publicData.ParseData(rsp);

		return publicData;

	}

	/**
	 * Same reads as readPublicData plus file 0x207, then the other applet must be selected before
	 * 0xA02 and 0xA03 are read.
	 */
	public PublicData readPublicDataEx() throws SCException, IOException {

		Select(UAECard.publicDataAid);

		byte[] rsp = readFile(0x201);
		publicData = new PublicData();
		publicData.ParseData(rsp);

		rsp = readFile(0x203);
		publicData.ParseData(rsp);

		rsp = readFile(0x205);
		publicData.ParseData(rsp);

		rsp = readFile(0x207);
		publicData.ParseData(rsp);

		selectPublicDataApplet();

		rsp = readFile(0xA02);
		publicData.ParseData(rsp);

		rsp = readFile(0xA03);
		publicData.ParseData(rsp);

		return publicData;
	}

	/**
	 * Reads every file that TestCard reads, but without running BAC, and prints the result.
	 */
	public PublicData readTotalPublicData() throws SCException, IOException {
		Select(UAECard.publicDataAid);

		byte[] rsp = readFile(0x201);
		publicData = new PublicData();
		publicData.ParseData(rsp);

		rsp = readFile(0x202);
		publicData.ParseData(rsp);

		rsp = readFile(0x203);
		publicData.ParseData(rsp);

		rsp = readFile(0x205);
		publicData.ParseData(rsp);

		rsp = readFile(0x206);
		publicData.ParseData(rsp);

		rsp = readFile(0x207);
		publicData.ParseData(rsp);

		selectPublicDataApplet();

		rsp = readFile(0xA02);
		publicData.ParseData(rsp);

		rsp = readFile(0xA03);
		publicData.ParseData(rsp);
		System.out.println(publicData);
		return publicData;
	}

	/**
	 * Returns the card's decrypted 32-byte reply: the two nonces, then the card key part at bytes
	 * 16..31.
	 */
	public byte[] sendMutualAuth(byte[] rndIFD, byte[] rndICC, byte[] kIFD, SecretKey kEnc, SecretKey kMac) throws SCException, IOException {

		synchronized (this) {
			try {
				byte[] plainText, cryptogram, data, mac;
				if (rndIFD == null || rndIFD.length != 8) {
					throw new IllegalArgumentException("rndIFD wrong length");
				}
				// A missing or wrong-length card nonce is replaced by eight zero bytes rather than
				// rejected, unlike the other arguments.
				if (rndICC == null || rndICC.length != 8) {
					rndICC = new byte[8];
				}
				if (kIFD == null || kIFD.length != 16) {
					throw new IllegalArgumentException("kIFD wrong length");
				}
				if (kEnc == null) {
					throw new IllegalArgumentException("kEnc == null");
				}
				if (kMac == null) {
					throw new IllegalArgumentException("kMac == null");
				}

				cipher.init(Cipher.ENCRYPT_MODE, kEnc, zeroIv);
				plainText = new byte[32];

				System.arraycopy(rndIFD, 0, plainText, 0, 8);
				System.arraycopy(rndICC, 0, plainText, 8, 8);
				System.arraycopy(kIFD, 0, plainText, 16, 16);
				// DESede CBC without padding over rndIFD, rndICC and kIFD, four blocks in all,
				// yields exactly 32 bytes.
				cryptogram = cipher.doFinal(plainText);
				if (cryptogram.length != 32) {
					throw new IllegalStateException("Cryptogram wrong length " + cryptogram.length);
				}

				this.mac.init(kMac);
				byte[] paddedText = Util.padWithMRZ(cryptogram);
				mac = this.mac.doFinal(paddedText);
				if (mac.length != 8) {
					throw new IllegalStateException("MAC wrong length");
				}

				/* Construct APDU */
				data = new byte[32 + 8];
				System.arraycopy(cryptogram, 0, data, 0, 32);
				System.arraycopy(mac, 0, data, 32, 8);
				// 5 header bytes, 40 data bytes and one Le byte give 46; Lc and Le are both 0x28.
				byte[] commandAPDU = new byte[6 + data.length];

				int i = 0;
				commandAPDU[i++] = 0x00; /* CLA */
				commandAPDU[i++] = (byte) 0x82; /* INS */
				commandAPDU[i++] = 0x00; /* P1 */
				commandAPDU[i++] = 0x00; /* P2 */
				commandAPDU[i++] = (byte) data.length; /* Lc */

				System.arraycopy(data, 0, commandAPDU, i, data.length);

				i += data.length;
				commandAPDU[i++] = (byte) data.length; /* Le */

				byte[] rawResponse = Transmit(commandAPDU, 0x9000, "EXTERNAL AUTHENTICATE");

				int status = GetSW1SW2();

				if (rawResponse == null) {
					throw new SCException("Mutual authentication failed" + status);
				}

				/* Response Syntax: (Cryptogram (32 bytes) || MAC (8 bytes)) */
				if (rawResponse.length != 32 + 8 + 2) {
					throw new SCException("Mutual authentication failed: expected length: " + (32 + 8) + " + 2, actual length: " + rawResponse.length + "" + status);
				}

				this.mac.init(kMac);
				mac = this.mac.doFinal(Util.padWithMRZ(Arrays.copyOfRange(rawResponse, 0, 32)));
				// The MAC is checked before anything is decrypted, over the first 32 bytes only.
				if (!MessageDigest.isEqual(mac, Arrays.copyOfRange(rawResponse, 32, 40))) {
					throw new SCException("Mutual authentication failed: MAC mismatch");
				}

				cipher.init(Cipher.DECRYPT_MODE, kEnc, zeroIv);
				// rawResponse.length - 8 - 2 is 32 here, so only the cryptogram is decrypted.
				plainText = cipher.doFinal(rawResponse, 0, rawResponse.length - 8 - 2);
				if (plainText.length != 32) {
					throw new IllegalStateException("Cryptogram wrong length " + plainText.length);
				}
				// The card returns the nonces swapped: its own nonce first, then the host's.
				if (!Arrays.equals(Arrays.copyOfRange(plainText, 0, 8), rndICC) || !Arrays.equals(Arrays.copyOfRange(plainText, 8, 16), rndIFD)) {
					throw new SCException("Mutual authentication failed: nonce mismatch");
				}

				return plainText;
			} catch (GeneralSecurityException wse) {
				throw new SCException(wse.toString());
			}
		}
	}

	public ResponseAPDU transmit(CommandAPDU rapdu) {

		synchronized (this) {

		}
		return null;

	}

}
