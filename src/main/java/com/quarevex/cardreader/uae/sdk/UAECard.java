package com.quarevex.cardreader.uae.sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.Toast;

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

import internal.AppFlag;
import internal.ClassResolver;
import internal.MismatchReport;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Reads data from UAE smart cards.
 */
public class UAECard extends Card {



	/**
     * Set to true once {@link #IdentifyCard(byte[])} has been called.
     */
    public boolean identified = false;
	
	public SecureChannel wrapper = null;

	public byte[] myATR;

	private transient Mac mac;

	private transient Cipher cipher;

	private int version;

	private byte[] cplc0101Bytes;
	private byte[] cplc9F7FBytes;

	private byte[] cardSerialNumberBytes;
	
	private byte[] chipSerialNumberBytes;
	
	private byte[] issuerSerialNumberBytes;
	
	private byte[] issuerReferenceNumberBytes;

	private byte[] mocSerialNumberBytes;

	private byte[] mocAppletStateBytes;

	private byte[] maxFailedMatchBytes;

	private byte[] mocAlgorithmVersionBytes;

	private PublicData publicData;

	private String licenseKey = "";

	private int unusedState = -1;

	
	/** AID of the MOI application. */
	private static final byte[] selectMoiAidShort = { (byte) 0xa0, 0x00, 0x00, 0x02, 0x43, 0x00, 0x13, 0x00, 0x00, 0x00, 0x01, 0x01 };

	/** AID of the MOI application with a trailing 0x09 byte. */
	private static final byte[] selectMoiAidLong = { (byte) 0xa0, 0x00, 0x00, 0x02, 0x43, 0x00, 0x13, 0x00, 0x00, 0x00, 0x01, 0x01, 0x09 };

	private static byte[] encodedNames = { 1, -79, -46, 101, 7, 1, -7, -4, 13, -9, -3, 51, -23, -16, 13, 39, -42, 13, 1, 11,
		-19, 23, 53, -60, 13, -11, 9, 59, -35, -36, 8, 1, 17, -6 };
	private static byte[] encodedTable = { 24, 56, 13, -91, -20, 3, -21, -4, -1, -2, '/', -58, -22, -7, 59, -26, -41, -24, 4, -20, 6, -18, -12,
		30, -27, -17, 6, -3, -10, -25, -4, -7, 6, -16, -13, ',', -54, -7, -3, -4, -1, -5, -26, 4, -13, -6 };
	public static final int ENCODING_KEY = 8;
	
	public static final int ENCODING_OFFSET;
	
	public Random random = new SecureRandom();
	
	private static final IvParameterSpec zeroIv;

	
	public static final int CARD_V1 = 1;
	
	public static final int CARD_V2 = 2;

	static {
		ENCODING_OFFSET = 96;

		zeroIv = new IvParameterSpec(new byte[8]);

		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}


	/**
	 * Decodes a string from {@link #encodedNames} and stores it in the first slot of the given array.
	 */
	private static void decodeStringA(byte lengthSeed, byte valueSeed, byte indexSeed, Object[] aobj) {
		int value = valueSeed + 105;
		final int length = 16 - lengthSeed * 2;
		final byte[] table = encodedNames;
		int index = 18 - indexSeed * 15;
		final byte[] chars = new byte[length];
		final int last = length - 1;
		int pos = 0;
		if (table == null) {
			value = last - index + 2;
		}
		while (true) {
			index++;
			chars[pos] = (byte) value;
			if (pos == last) {
				aobj[0] = new String(chars, 0);
				return;
			}
			pos++;
			value = value - table[index] + 2;
		}
	}

	/**
	 * Decodes a string from {@link #encodedTable} and stores it in the first slot of the given array.
	 */
	private static void decodeStringB(int lengthSeed, int indexSeed, int valueSeed, Object[] aobj) {
		final int length = (lengthSeed << 3) + 18;
		final byte[] table = encodedTable;
		int value = 99 - valueSeed * 2;
		int index = 28 - indexSeed * 25;
		final byte[] chars = new byte[length];
		final int last = length - 1;
		int pos = 0;
		if (table == null) {
			value = value - index - 7;
		}
		while (true) {
			index++;
			chars[pos] = (byte) value;
			if (pos == last) {
				aobj[0] = new String(chars, 0);
				return;
			}
			pos++;
			value = value - table[index] - 7;
		}
	}

	public UAECard() {
		try {
			mac = Mac.getInstance("ISO9797ALG3MAC");
			cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (final NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	private static String toHexString(final byte[] xs) {
		String s = "";
		for (byte x:xs){
			s+= " " + String.format("%02X", x);
		}
		return s;
	}

	/**
	 * Selects the MOI application.
	 * @return the card response
	 * @throws SCException "SELECT failed" if the selection failed
	 */
	private byte[] selectMoi() throws SCException {

		final byte[] apdu = { (byte) 0xa0, 0x00, 0x00, 0x02, 0x43, 0x00, 0x13, 0x00, 0x00, 0x00, 0x01, 0x01, 0x09 };
		try {
			return Select(apdu);
		} catch (final SCException e) {
			throw new SCException("SELECT failed");
		}
	}

	/**
	 * Selects one of the MOI files.
	 * @param fileIndex
	 * @return the card response, or null if the selection failed
	 */
	private byte[] selectFile(final byte fileIndex) {

		final byte[] apdu = { (byte) 0xa0, 0x00, 0x00, 0x02, 0x43, 0x00, 0x13, 0x00, 0x00, 0x00, 0x01, fileIndex };
		try {
			return Select(apdu);
		} catch (final SCException e) {
			return null;
		}
	}

	private byte[] readDataObject(final byte msb, final byte lsb, final int dataSize) throws SCException {

		final byte[] apdu = { (byte) 0x80, (byte) 0xCA, msb, lsb, (byte) dataSize };

		final byte[] buf = Transmit(apdu, 0x9000, "GET DATA");
		final byte[] data = new byte[buf.length - 2];
		System.arraycopy(buf, 0, data, 0, buf.length - 2);
		return data;
	}

	/**
	 * @param p1
	 * @param le
	 * 
	 * @return the response data without the status bytes
	 * 
	 * @throws SCException
	 */
	private byte[] getInfo(final byte p1, final int le) throws SCException {

		final byte[] apdu = { (byte) 0x80, (byte) 0xC0, 0x02, p1, (byte) le };
		final byte[] buf = Transmit(apdu, 0x9000, "GET INFO");
		final byte[] data = new byte[buf.length - 2];
		System.arraycopy(buf, 0, data, 0, buf.length - 2);
		return data;
	}

	private byte[] selectFileById(final int fileId) throws SCException {

		final byte[] id_file = new byte[2];
		id_file[0] = (byte) (fileId >> 8);
		id_file[1] = (byte) fileId;

		final byte[] APDU_SELECT_ROOT = new byte[8];
		APDU_SELECT_ROOT[0] = (byte) 0x00;
		APDU_SELECT_ROOT[1] = (byte) 0xa4;
		APDU_SELECT_ROOT[2] = (byte) 0x00;
		APDU_SELECT_ROOT[3] = (byte) 0x00;
		APDU_SELECT_ROOT[4] = (byte) 0x02;
		System.arraycopy(id_file, 0, APDU_SELECT_ROOT, 5, 2);
		APDU_SELECT_ROOT[7] = (byte) 0x00;

		return super.Transmit(APDU_SELECT_ROOT, 0x9000, "SELECT FILE");
	}

	/**
	 * @param offset
	 * @param len
	 * 
	 * @return the data read without the status bytes
	 * 
	 * @throws SCException
	 */
	private byte[] readBinary(final int offset, final int len) throws SCException {

		final byte[] readBinaryApdu = new byte[5];
		readBinaryApdu[1] = (byte) 0xb0;
		readBinaryApdu[2] = (byte) (offset >> 8);
		readBinaryApdu[3] = (byte) offset;
		readBinaryApdu[4] = (byte) len;

		final byte[] buf = Transmit(readBinaryApdu, 0x9000, "READ BINARY");
		final byte[] data = new byte[buf.length - 2];
		System.arraycopy(buf, 0, data, 0, buf.length - 2);
		return data;
	}

	/**
	 * Process and send a wrapped APDU to the card.
	 * 
	 * @param wrapper
	 * @param apdu
	 *            the APDU in cleartext.
	 * @param expectedSW
	 * @param rep
	 *            To be used in error messages.
	 * 
	 * @return the response apdu.
	 * 
	 * @throws SCException
	 */
	private byte[] transmitWrapped(final DataProcessor wrapper, final byte[] apdu, final int expectedSW, final String rep)
		throws SCException {
		CommandApdu capdu = new CommandApdu(apdu);

		CommandApdu newCapdu;
		if (wrapper != null) {
			newCapdu = wrapper.transformUnit(capdu);
		} else {
			newCapdu = capdu;
		}

		DataSlice wrappedRApdu = new DataSlice(super.Transmit(newCapdu.toBytes(), expectedSW, rep));

		short sw = (short) wrappedRApdu.getStatusWord();

		if (wrapper != null) {
			try {
				if (wrappedRApdu.getBytes().length == 2){

					throw new SCException("Exception during transmission of wrapped APDU\nC=" + toHexString(capdu.toBytes()) + sw);
				}
				wrappedRApdu = wrapper.transformSlice(wrappedRApdu, wrappedRApdu.getBytes().length);
			} catch (final Exception e) {
				throw new SCException("Exception during transmission of wrapped APDU\nC=" + toHexString(capdu.toBytes()) + "\n"
						+ e.getMessage() + sw);
			}
		}

		return wrappedRApdu.getBytes();
	}

	/* ----------------------------------------------------------
	 * Methods to read large amounts of data from a smart card.
	 * readPublicData* - read public data
	 * readPhotograph* - read photograph
	 * readMOIRootCertificate* - read MOI root certificate
	 * ---------------------------------------------------------- */
	
	/**
	 * Reads and caches all public data from the smart card, including certificates and photograph.
	 *
	 * @return all public data of the smart card in an instance of {@link PublicData} class.
	 * @throws SCException
	 * @throws IOException
	 */
	private PublicData readPublicDataFull() throws SCException, IOException {

		selectFileById(512);

		// SF1
		final byte[] sf1 = readFileChunked(0x0201);
		publicData = new PublicData();
		publicData.ParseData(sf1);

		// SF2 - Photograph
		final byte[] sf2 = readFileChunked(0x0202);
		publicData.ParseData(sf2);

		// SF3
		final byte[] sf3 = readFileChunked(0x0203);
		publicData.ParseData(sf3);

		// SF5
		final byte[] sf5 = readFileChunked(0x0205);
		publicData.ParseData(sf5);

		// SF6 - MOI root certificate
		final byte[] sf6 = readFileChunked(0x0206);
		publicData.ParseData(sf6);

		// SF7
		final byte[] sf7 = readFileChunked(0x0207);
		publicData.ParseData(sf7);

		// Home Address
		selectFileById(0xA00);

		final byte[] sf9 = readFileChunked(0xA02);
		publicData.ParseData(sf9);

		// Work Address
		final byte[] sf10 = readFileChunked(0xA03);
		publicData.ParseData(sf10);

		System.out.println(publicData);

		return publicData;
	}


	
	/**
	 * Selects the given file and reads its whole content in chunks of at most 230 bytes.
	 * The length is taken from bytes 2 and 3 of the first chunk, plus 4 header bytes.
	 *
	 * @param fileId the file identifier.
	 * @return the file content.
	 * @throws SCException
	 */
	private byte[] readFileChunked(final int fileId) throws SCException {
		final byte[] CCFields;
		selectFileById(fileId);
		final byte[] buffer1 = readBinary(0, 230);
		if (buffer1.length < 4) {
			throw new SCException("File header too short: " + buffer1.length);
		}
		CCFields = new byte[((buffer1[2] & 0xFF) << 8) + (buffer1[3] & 0xFF) + 4];
		if (CCFields.length < buffer1.length) {
			System.arraycopy(buffer1, 0, CCFields, 0, CCFields.length);
		} else {
			System.arraycopy(buffer1, 0, CCFields, 0, buffer1.length);
			int offset = buffer1.length;

			while (offset < CCFields.length) {
				final int rest_size = CCFields.length - offset;
				final int read_len;
				if (rest_size > 230) {
					read_len = 230;
				} else {
					read_len = rest_size;
				}
				final byte[] buffer2 = readBinary(offset, read_len);
				if (buffer2.length == 0) {
					throw new SCException("No data returned at offset " + offset);
				}
				final int copy_len = Math.min(buffer2.length, rest_size);
				System.arraycopy(buffer2, 0, CCFields, offset, copy_len);
				offset += copy_len;
			}
		}
		return CCFields;
	}
	
	/**
	 * Identifies supported smart cards.
	 * This will select the MoI file, and if the selection succeeds then it is a smart card which this SDK supports.
	 *
	 * @param atr the Answer To Reset of the smart card.
	 * @return true if the smart card is supported, false otherwise.
	 */
	@Override
	public boolean IdentifyCard(byte[] atr) {
		this.myATR = atr;
		identified = true;
		return (selectFile((byte) 0x01) !=null);
	}

	/**
	 * Read the card's information, such as {@link #getCPLC0101()} and {@link #getCardSerialNumber()}.
	 *
	 * @throws SCException if there is an error with the smart card.
	 */
	public void ReadCardInfo() throws SCException {

		cardSerialNumberBytes = getInfo((byte) 0xA1, 8);
		chipSerialNumberBytes = getInfo((byte) 0xA0, 8);
		issuerSerialNumberBytes = getInfo((byte) 0xA2, 8);
		issuerReferenceNumberBytes = getInfo((byte) 0xA3, 4);

		if (selectFile((byte) 0xFF) == null)
			throw new SCException("SELECT failed");

		cplc0101Bytes = readDataObject((byte) 0x01, (byte) 0x01, 0x13);

		if (cplc0101Bytes[12] == 0x00 && cplc0101Bytes[13] == 0x30)
			version = CARD_V1;
		if (cplc0101Bytes[12] == 0x00 && cplc0101Bytes[13] == 0x31)
			version = CARD_V2;

		cplc9F7FBytes = readDataObject((byte) 0x9F, (byte) 0x7F, 0x2D);

		if (selectFile((byte) 3) == null)
			throw new SCException("SELECT failed");

		mocSerialNumberBytes = readDataObject((byte) 0x01, (byte) 0x40, 8);
		mocAppletStateBytes = readDataObject((byte) 0x01, (byte) 0x41, 1);
		maxFailedMatchBytes = readDataObject((byte) 0x01, (byte) 0x42, 2);
		mocAlgorithmVersionBytes = readDataObject((byte) 0x01, (byte) 0x43, 2);
	}

	/**
	 * Select transmits a SELECT by name command to a smart card.
	 *
	 * @param aid the AID to select.
	 * @return byte[] the smart card response
	 * @throws SCException if the card returns anything other than 0x9000 after a SELECT command
	 *                     is sent.
	 */
	@Override
	public byte[] Select(final byte[] aid) throws SCException {

		if (aid == null) {
			throw new NullPointerException("aid must not be null");
		}
		final byte[] apdu = new byte[aid.length + 6];
		apdu[0] = (byte) 0x00;
		apdu[1] = (byte) 0xa4;
		apdu[2] = (byte) 0x04; // P1: Select by name
		apdu[3] = (byte) 0x00; // P2: Select first (or only) occurrence
		apdu[4] = (byte) aid.length; // Data length
		System.arraycopy(aid, 0, apdu, 5, aid.length);
		apdu[ apdu.length - 1 ] = 0x00; // Le
		return super.Transmit(apdu, 0x9000, "SELECT");
	}


	@Override
	public byte[] Transmit(final byte[] apdu, final int expectedSW, final String rep) throws SCException {

		if (wrapper == null) {
			return super.Transmit(apdu, expectedSW, rep);
		} else {
			return transmitWrapped(wrapper, apdu, expectedSW, rep);
		}

	}


	/**
	 * @param passportNumber
	 * 
	 * @param birthDate
	 * 
	 * @param expDate
	 * 
	 * @throws SCException
	 * @throws IOException
	 */
	public void doBAC(final String passportNumber, final String birthDate, final String expDate) throws SCException, IOException {

		synchronized (this) {
			try {
				final byte[] seed = KeyDerivation.computeKeySeed(passportNumber, birthDate, expDate);
				final SecretKey kEnc = KeyDerivation.deriveKey(seed, 1);
				final SecretKey kMac = KeyDerivation.deriveKey(seed, 2);
				doBAC(kEnc, kMac);
			} catch (GeneralSecurityException gse) {
				throw new SCException(gse.toString());
			} catch (SCException e) {
				if (super.GetSW1SW2() == 0x6300)
					throw new InvalidMRZKeyException("MRZ Key not valid for this card.");
				else
					throw new SCException(e.toString());
			}
		}
	}

	/**
	 * @param kEnc
	 * 
	 * @param kMac
	 * 
	 * @throws SCException
	 * @throws IOException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 */
	public void doBAC(final SecretKey kEnc, final SecretKey kMac) throws SCException, IOException,
	NoSuchAlgorithmException, NoSuchPaddingException {

		synchronized (this) {
			//Get Challenge
			wrapper = null;
			byte[] shortApdu1 = new byte[5];
			shortApdu1[1] = (byte) 0x84;
			shortApdu1[4] = (byte) 0x08;
			final byte[] rndICC = Transmit(shortApdu1, 0x9000, "GET CHALLENGE");
			final byte[] rnd_icc = new byte[8];
			System.arraycopy(rndICC, 0, rnd_icc, 0, 8);

			//Generate rndIFD and kIFD
			final byte[] rnd_ifd = new byte[8];
			random.nextBytes(rnd_ifd);
			final byte[] kIFD = new byte[16];
			random.nextBytes(kIFD);

			// Send MutualAuthenticate
			final byte[] responseData = sendMutualAuth(rnd_ifd, rnd_icc, kIFD, kEnc, kMac);
			// kIFD ^ kICC
			final byte[] kICC = new byte[16];
			System.arraycopy(responseData, 16, kICC, 0, 16);
			final byte[] kSeed = new byte[16];
			for (int i = 0; i < 16; i++)
				kSeed[i] = (byte) ((kIFD[i] & 0xFF) ^ (kICC[i] & 0xFF));

			SecretKey ksEnc = KeyDerivation.deriveKey(kSeed, 1);
			SecretKey ksMac = KeyDerivation.deriveKey(kSeed, 2);

			long ssc = KeyDerivation.computeSendSequenceCounter(rnd_icc, rnd_ifd);

			wrapper = new SecureChannel(ksEnc,ksMac,ssc);
		}
	}

	/**
	 * Returns the CPLC 0101 data as hex string.
	 * <p>
	 * Before returning, two values are obtained through reflection; if they differ, the call fails.
	 * </p>
	 */
	public String getCPLC0101() {
		try {
			float scrollFriction = ViewConfiguration.getScrollFriction();
			char stateClassKey = (char) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
			int stateClassIndex = (ViewConfiguration.getScrollBarSize() >> 8) + 309;
			long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
			long lastCheckTime = ((Class<?>) ClassResolver.resolve(stateClassKey, stateClassIndex,
					4 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)))
					.getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").getLong(null);
			Object checkState;
			if (lastCheckTime != -1L && lastCheckTime + 2049L >= SystemClock.elapsedRealtime()) {
				// Reuse the cached state
				checkState = ((Class<?>) ClassResolver.resolve((char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
						309 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
						(ViewConfiguration.getPressedStateDuration() >> 16) + 3))
						.getField("$r8$backportedMethods$utility$Long$1$hashCode").get(null);
			} else {
				byte contextClassSeed = (byte) -encodedTable[8];
				Object[] contextClassName = new Object[1];
				decodeStringB(contextClassSeed, contextClassSeed, contextClassSeed, contextClassName);
				Class<?> contextClass = Class.forName((String) contextClassName[0]);
				byte contextMethodSeed = (byte) (encodedTable[8] + 1);
				Object[] contextMethodName = new Object[1];
				decodeStringB(contextMethodSeed, contextMethodSeed, contextMethodSeed, contextMethodName);
				Context context = (Context) contextClass.getMethod((String) contextMethodName[0]).invoke(null, (Object[]) null);
				if (context != null) {
					context = context.getApplicationContext();
				}
				if (context == null) {
					return toHexString(cplc0101Bytes);
				}
				int cardValue;
				try {
					byte valueClassLengthSeed = (byte) (encodedNames[0] - 1);
					byte valueClassSeed = encodedNames[0];
					Object[] valueClassName = new Object[1];
					decodeStringA(valueClassLengthSeed, valueClassSeed, (byte) (valueClassSeed - 1), valueClassName);
					Class<?> valueClass = Class.forName((String) valueClassName[0]);
					byte valueMethodSeed = (byte) (encodedNames[0] - 1);
					byte valueMethodIndexSeed = encodedNames[0];
					Object[] valueMethodName = new Object[1];
					decodeStringA(valueMethodSeed, valueMethodSeed, valueMethodIndexSeed, valueMethodName);
					cardValue = (Integer) valueClass.getMethod((String) valueMethodName[0], Object.class).invoke(null, this);
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
				try {
					checkState = ((Class<?>) ClassResolver.resolve((char) Color.red(0),
							308 - android.os.Process.getGidForName(""), TextUtils.indexOf("", "", 0, 0) + 3))
							.getMethod("$r8$backportedMethods$utility$Long$1$hashCode", Context.class, int.class)
							.invoke(null, context, cardValue);
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
				((Class<?>) ClassResolver.resolve((char) (-1 - android.os.Process.getGidForName("")),
						309 - TextUtils.getOffsetAfter("", 0), (KeyEvent.getMaxKeyCode() >> 16) + 3))
						.getField("$r8$backportedMethods$utility$Long$1$hashCode").set(null, checkState);
				Long checkTime = SystemClock.elapsedRealtime();
				char timeClassKey = (char) KeyEvent.normalizeMetaState(0);
				int timeClassIndex = 309 - View.MeasureSpec.getSize(0);
				long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
				((Class<?>) ClassResolver.resolve(timeClassKey, timeClassIndex,
						3 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)))
						.getField("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU").set(null, checkTime);
			}
			int firstValue;
			try {
				long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
				firstValue = (Integer) ((Class<?>) ClassResolver.resolve((char) (1
						- (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
						ExpandableListView.getPackedPositionType(0L) + 1427, 41 - Color.green(0)))
						.getMethod("-$$Lambda$ObraNor$Hs-oMmwfYe0kCPal0-Pq9lp5udU", (Class<?>[]) null)
						.invoke(checkState, (Object[]) null);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			int secondValue;
			try {
				char stateKey = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
				long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
				secondValue = (Integer) ((Class<?>) ClassResolver.resolve(stateKey,
						(elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 1426,
						41 - Drawable.resolveOpacity(0, 0)))
						.getMethod("$r8$backportedMethods$utility$Double$1$hashCode", (Class<?>[]) null)
						.invoke(checkState, (Object[]) null);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			if (secondValue != firstValue) {
				new MismatchReport(secondValue, firstValue, AppFlag.DEBUGGABLE);
				int[] values = new int[secondValue];
				int lastIndex = secondValue - 1;
				values[lastIndex] = 1;
				Toast.makeText(null, values[secondValue * lastIndex % 2 - 1], 1).show();
			}
			return toHexString(cplc0101Bytes);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public String getCPLC9F7F() {
		return toHexString(cplc9F7FBytes);
	}

	public String getCardSerialNumber() {
		return toHexString(cardSerialNumberBytes);
	}

	public String getChipSerialNumber() { return toHexString(chipSerialNumberBytes); }

	public String getIssuerReferenceNumber() {
		return toHexString(issuerReferenceNumberBytes);
	}

	public String getIssuerSerialNumber() {
		return toHexString(issuerSerialNumberBytes);
	}

	public String getMOCAlgorithmVersion() {
		return toHexString(mocAlgorithmVersionBytes);
	}

	public String getMOCAppletState() {
		return toHexString(mocAppletStateBytes);
	}

	public String getMOCSerialNumber() {
		return toHexString(mocSerialNumberBytes);
	}

	public String getMaxFailedMatch() {
		return toHexString(maxFailedMatchBytes);
	}

	/**
	 * @return the card version, {@link #CARD_V1} or {@link #CARD_V2}
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Checks whether the smart card is a new card, i.e. whether file 0x0200 can be selected.
	 *
	 * @return true if the smart card is a new card, otherwise it returns false.
	 */
	public boolean isNewCard(){
		try {
			selectFileById(0x200);
			wrapper = null;
			System.out.println("This card is new card");
			return true;
		} catch (Exception e) {
			System.out.println("This card is old card");
			return false;
		}
	}

	/**
	 * Reads the MOI Root Certificate from the smart card.
	 *
	 * @return the MOI Root Certificate.
	 * @throws SCException
	 * @throws IOException
	 */
	public byte[] readMOIRootCertificate() throws SCException, IOException {
		if (publicData == null) {
			publicData = new PublicData();
		}
		if (isNewCard()) {
			selectFileById(0x200);
			final byte[] sf6 = readFileChunked(0x0206);
			publicData.ParseData(sf6);
		}else{
			Select(selectMoiAidShort);
			final byte[] sf6 = readFileChunked(0x0206);
			publicData.ParseData(sf6);
		}
		logData(publicData.toString());
		return publicData.getMOIRootCertificate();
	}

	/**
	 * Reads the photograph from the smart card.
	 *
	 * @return the photograph.
	 * @throws SCException
	 * @throws IOException
	 */
	public byte[] readPhotograph() throws SCException, IOException {
		if (publicData == null) {
			publicData = new PublicData();
		}
		if (isNewCard()) {
			selectFileById(0x200);
			final byte[] sf2 = readFileChunked(0x0202);
			publicData.ParseData(sf2);
			logData(publicData.toString());
			return publicData.getPhotograph();
		} else {
			return readPhotographOld();
		}
	}

	/**
	 * Reads the photograph from an old smart card.
	 *
	 * @return the photograph.
	 * @throws SCException
	 * @throws IOException
	 */
	public byte[] readPhotographOld() throws SCException, IOException {
		Select(selectMoiAidShort);
		final byte[] sf2 = readFileChunked(0x0202);
		if (publicData == null) {
			publicData = new PublicData();
		}
		publicData.ParseData(sf2);
		logData(publicData.toString());
		return publicData.getPhotograph();
	}

	/**
	 * Reads the public data from the smart card.
	 *
	 * @return the public data from the smart card in an instance of {@link PublicData} class.
	 * @throws SCException
	 * @throws IOException
	 */
	public PublicData readPublicData() throws SCException, IOException {
		if (isNewCard()) {
			selectFileById(0x200);
			final byte[] sf1 = readFileChunked(0x0201);
			publicData = new PublicData();
			publicData.ParseData(sf1);
			final byte[] sf2 = readFileChunked(0x0202);
			publicData.ParseData(sf2);
			final byte[] sf3 = readFileChunked(0x0203);
			publicData.ParseData(sf3);
			final byte[] sf5 = readFileChunked(0x0205);
			publicData.ParseData(sf5);
			final byte[] sf6 = readFileChunked(0x0206);
			publicData.ParseData(sf6);
			final byte[] sf7 = readFileChunked(0x0207);
			publicData.ParseData(sf7);
			selectFileById(0xA00);
			final byte[] sfa1 = readFileChunked(0xA02);
			publicData.ParseData(sfa1);
			final byte[] sfa2 = readFileChunked(0xA03);
			publicData.ParseData(sfa2);
			System.out.println(publicData);
		}
		else{
			Select(selectMoiAidShort);
			final byte[] sf1 = readFileChunked(0x0201);
			publicData = new PublicData();
			publicData.ParseData(sf1);
			final byte[] sf3 = readFileChunked(0x0203);
			publicData.ParseData(sf3);
			final byte[] sf5 = readFileChunked(0x0205);
			publicData.ParseData(sf5);
			logData(publicData.toString());
		}
		return publicData;
	}

	/**
	 * Reads the public data from the smart card; old cards are read after a BAC with the MRZ data.
	 *
	 * @return the public data from the smart card in an instance of {@link PublicData} class.
	 * @throws SCException
	 * @throws IOException
	 */
	public PublicData readPublicDataByMRZ(String passportnumber, String birthdate, String checkdate) throws SCException, IOException {
		if (isNewCard()) {
			publicData = readPublicDataFull();
		}else{
			selectFile((byte) 0x01);

			doBAC(passportnumber,birthdate,checkdate);

			final byte[] sf1 = readFileChunked(0x0201);
			publicData = new PublicData();
			publicData.ParseData(sf1);
			final byte[] sf2 = readFileChunked(0x0202);
			publicData.ParseData(sf2);
			final byte[] sf3 = readFileChunked(0x0203);
			publicData.ParseData(sf3);
			final byte[] sf5 = readFileChunked(0x0205);
			publicData.ParseData(sf5);
			final byte[] sf6 = readFileChunked(0x0206);
			publicData.ParseData(sf6);
			final byte[] sf7 = readFileChunked(0x0207);
			publicData.ParseData(sf7);
			selectMoi();
			final byte[] sfa1 = readFileChunked(0xA02);
			publicData.ParseData(sfa1);
			final byte[] sfa2 = readFileChunked(0xA03);
			publicData.ParseData(sfa2);
			logData(publicData.toString());
		}
		return publicData;
	}

	/**
	 * Reads the given data groups from the smart card; old cards are read after a BAC with the MRZ data.
	 *
	 * @return the public data from the smart card in an instance of {@link PublicData} class.
	 * @throws SCException
	 * @throws IOException
	 */
	public PublicData readPublicDataByMRZ(String passportnumber, String birthdate, String checkdate, DataGroups[] dataGroups) throws SCException, IOException {
		if (isNewCard()) {
			publicData = new PublicData();
			if (dataGroups.length == 0){ // Read all groups
				dataGroups=new DataGroups[]{DataGroups.SF1, DataGroups.SF2, DataGroups.SF3, DataGroups.SF5,
						DataGroups.SF6, DataGroups.SF7, DataGroups.HomeAddress, DataGroups.WorkAddress};
			}
			selectFileById(0x200);
			if (Arrays.asList(dataGroups).contains(DataGroups.SF1)) {
				final byte[] sf1 = readFileChunked(0x0201);
				publicData.ParseData(sf1);
			}
			if (Arrays.asList(dataGroups).contains(DataGroups.SF2)) {
				final byte[] sf2 = readFileChunked(0x0202);
				publicData.ParseData(sf2);
			}
			if (Arrays.asList(dataGroups).contains(DataGroups.SF3)) {
				final byte[] sf3 = readFileChunked(0x0203);
				publicData.ParseData(sf3);
			}
			if (Arrays.asList(dataGroups).contains(DataGroups.SF5)) {
				final byte[] sf5 = readFileChunked(0x0205);
				publicData.ParseData(sf5);
			}
			if (Arrays.asList(dataGroups).contains(DataGroups.SF6)) {
				final byte[] sf6 = readFileChunked(0x0206);
				publicData.ParseData(sf6);
			}
			if (Arrays.asList(dataGroups).contains(DataGroups.SF7)) {
				final byte[] sf7 = readFileChunked(0x0207);
				publicData.ParseData(sf7);
			}
			if (Arrays.asList(dataGroups).contains(DataGroups.HomeAddress)) {
				selectFileById(0xA00);
				final byte[] sfa1 = readFileChunked(0xA02);
				publicData.ParseData(sfa1);
			}
			if (Arrays.asList(dataGroups).contains(DataGroups.WorkAddress)) {
				selectFileById(0xA00);
				final byte[] sfa2 = readFileChunked(0xA03);
				publicData.ParseData(sfa2);
			}
		}else{
			publicData = new PublicData();
			if (dataGroups.length == 0){ // Read all groups
				dataGroups=new DataGroups[]{DataGroups.SF1, DataGroups.SF2, DataGroups.SF3, DataGroups.SF5,
						DataGroups.SF6, DataGroups.SF7, DataGroups.HomeAddress, DataGroups.WorkAddress};
			}

			selectFile((byte) 0x01);
			doBAC(passportnumber,birthdate,checkdate);

			if (Arrays.asList(dataGroups).contains(DataGroups.SF1)) {
				final byte[] sf1 = readFileChunked(0x0201);
				publicData.ParseData(sf1);
			}
			if (Arrays.asList(dataGroups).contains(DataGroups.SF2)) {
				final byte[] sf2 = readFileChunked(0x0202);
				publicData.ParseData(sf2);
			}
			if (Arrays.asList(dataGroups).contains(DataGroups.SF3)) {
				final byte[] sf3 = readFileChunked(0x0203);
				publicData.ParseData(sf3);
			}
			if (Arrays.asList(dataGroups).contains(DataGroups.SF5)) {
				final byte[] sf5 = readFileChunked(0x0205);
				publicData.ParseData(sf5);
			}
			if (Arrays.asList(dataGroups).contains(DataGroups.SF6)) {
				final byte[] sf6 = readFileChunked(0x0206);
				publicData.ParseData(sf6);
			}
			if (Arrays.asList(dataGroups).contains(DataGroups.SF7)) {
				final byte[] sf7 = readFileChunked(0x0207);
				publicData.ParseData(sf7);
			}

			if (Arrays.asList(dataGroups).contains(DataGroups.HomeAddress) || Arrays.asList(dataGroups).contains(DataGroups.WorkAddress)) {
				selectMoi();
			}
			if (Arrays.asList(dataGroups).contains(DataGroups.HomeAddress)) {
				final byte[] sfa1 = readFileChunked(0xA02);
				publicData.ParseData(sfa1);
			}
			if (Arrays.asList(dataGroups).contains(DataGroups.WorkAddress)) {
				final byte[] sfa2 = readFileChunked(0xA03);
				publicData.ParseData(sfa2);
			}
		}

		logData(publicData.toString());
		return publicData;
	}

	/**
	 * Reads some of the public data from the smart card.
	 *
	 * @return the public data from the smart card in an instance of {@link PublicData} class.
	 * @throws SCException
	 * @throws IOException
	 */
	public PublicData readPublicDataEx() throws SCException, IOException {
		if (isNewCard()) {
			selectFileById(0x200);
			final byte[] sf1 = readFileChunked(0x0201);
			publicData = new PublicData();
			publicData.ParseData(sf1);
			final byte[] sf3 = readFileChunked(0x0203);
			publicData.ParseData(sf3);
			final byte[] sf5 = readFileChunked(0x0205);
			publicData.ParseData(sf5);
			final byte[] sf7 = readFileChunked(0x0207);
			publicData.ParseData(sf7);
			selectFileById(0xA00);
			final byte[] sfa1 = readFileChunked(0xA02);
			publicData.ParseData(sfa1);
			final byte[] sfa2 = readFileChunked(0xA03);
			publicData.ParseData(sfa2);
			System.out.println(publicData);
		}
		else{
			Select(selectMoiAidShort);
			final byte[] sf1 = readFileChunked(0x0201);
			publicData = new PublicData();
			publicData.ParseData(sf1);
			final byte[] sf3 = readFileChunked(0x0203);
			publicData.ParseData(sf3);
			final byte[] sf5 = readFileChunked(0x0205);
			publicData.ParseData(sf5);
			final byte[] sf7 = readFileChunked(0x0207);
			publicData.ParseData(sf7);
			selectMoi();
			final byte[] sfa1 = readFileChunked(0xA02);
			publicData.ParseData(sfa1);
			final byte[] sfa2 = readFileChunked(0xA03);
			publicData.ParseData(sfa2);
			logData(publicData.toString());
		}
		return publicData;
	}

	/**
	 * Reads all public data from the smart card.
	 *
	 * @return the public data from the smart card in an instance of {@link PublicData} class.
	 * @throws SCException
	 * @throws IOException
	 */
	public PublicData readTotalPublicData() throws SCException, IOException {
		if (isNewCard()) {
			publicData = readPublicDataFull();
		}
		else {
			Select(selectMoiAidShort);
			final byte[] sf1 = readFileChunked(0x0201);
			publicData = new PublicData();
			publicData.ParseData(sf1);
			final byte[] sf2 = readFileChunked(0x0202);
			publicData.ParseData(sf2);
			final byte[] sf3 = readFileChunked(0x0203);
			publicData.ParseData(sf3);
			final byte[] sf5 = readFileChunked(0x0205);
			publicData.ParseData(sf5);
			final byte[] sf6 = readFileChunked(0x0206);
			publicData.ParseData(sf6);
			final byte[] sf7 = readFileChunked(0x0207);
			publicData.ParseData(sf7);
			selectMoi();
			final byte[] sfa1 = readFileChunked(0xA02);
			publicData.ParseData(sfa1);
			final byte[] sfa2 = readFileChunked(0xA03);
			publicData.ParseData(sfa2);
			logData(publicData.toString());
		}
		return publicData;
	}
	
	/**
	 * @param rnd_ifd
	 * @param rnd_icc
	 * @param kifd
	 * @param kEnc
	 * @param kMac
	 * 
	 * @return the decrypted response cryptogram
	 * 
	 * @throws SCException
	 * @throws IOException
	 */
	public byte[] sendMutualAuth( final byte[] rnd_ifd, byte[] rnd_icc, final byte[] kifd, final SecretKey kEnc, final SecretKey kMac)
		throws SCException, IOException {

		synchronized (this) {
			try {

				if (rnd_ifd == null || rnd_ifd.length != 8) {
					throw new IllegalArgumentException("rndIFD wrong length");
				}
				if (rnd_icc == null || rnd_icc.length != 8) {
					rnd_icc = new byte[8];
				}
				if (kifd == null || kifd.length != 16) {
					throw new IllegalArgumentException("kIFD wrong length");
				}

				if (kEnc == null) {
					throw new IllegalArgumentException("kEnc == null");
				}
				if (kMac == null) {
					throw new IllegalArgumentException("kMac == null");
				}
				cipher.init(Cipher.ENCRYPT_MODE, kEnc, zeroIv);

				final byte[] concat_rnds = new byte[32];
				System.arraycopy(rnd_ifd, 0, concat_rnds, 0, 8);
				System.arraycopy(rnd_icc, 0, concat_rnds, 8, 8);
				System.arraycopy(kifd, 0, concat_rnds, 16, 16);

				final byte[] eICC = cipher.doFinal(concat_rnds);
				if (eICC.length != 32) {
					throw new IllegalStateException("Cryptogram wrong length " + eICC.length);

				}

				mac.init(kMac);
				final byte[] paddedHash = KeyDerivation.pad(eICC);
				final byte[] MICC = mac.doFinal(paddedHash);
				if (MICC.length != 8) {
					throw new IllegalStateException("MAC wrong length");
				}

				final byte[] dataField = new byte[32 + 8];
				System.arraycopy(eICC, 0, dataField, 0, 32);
				System.arraycopy(MICC, 0, dataField, 32, 8);

				final byte[] exAuthApdu = new byte[46];
				/*
				 * EXTERNAL AUTHENTICATE: cla: 0x00, ins: 0x82, P1: 0x00,
				 * P2: 0x00, field_len: 40, data: cryptogram and MAC,
				 * le: 0x28
				 */
				exAuthApdu[0] = (byte) 0x00;
				exAuthApdu[1] = (byte) 0x82;
				exAuthApdu[2] = (byte) 0x00;
				exAuthApdu[3] = (byte) 0x00;
				exAuthApdu[4] = (byte) 0x28;
				System.arraycopy(dataField, 0, exAuthApdu, 5, 40);
				exAuthApdu[45] = (byte) 0x28;

				final byte[] eifc = Transmit(exAuthApdu, 0x9000, "EXTERNAL AUTHENTICATE");
				final int SW1SW2 = GetSW1SW2();
				if (eifc == null) {
					throw new SCException("Mutual authentication failed" + SW1SW2);
				}
				if (eifc.length != 42) {
					throw new SCException("Mutual authentication failed: " + "expected length: 40 + 2, actual length: "
							+ eifc.length + SW1SW2);
				}
				mac.init(kMac);
				if (!MessageDigest.isEqual(mac.doFinal(KeyDerivation.pad(Arrays.copyOfRange(eifc, 0, 32))), Arrays.copyOfRange(eifc, 32, 40))) {
					throw new SCException("Mutual authentication failed: MAC mismatch");
				}
				cipher.init(Cipher.DECRYPT_MODE, kEnc, zeroIv);
				final byte[] rapdu = cipher.doFinal(eifc, 0, eifc.length - 8 - 2);
				if (rapdu.length != 32) {
					throw new IllegalStateException("Cryptogram wrong length " + rapdu.length);
				}
				if (!Arrays.equals(Arrays.copyOfRange(rapdu, 0, 8), rnd_icc) || !Arrays.equals(Arrays.copyOfRange(rapdu, 8, 16), rnd_ifd)) {
					throw new SCException("Mutual authentication failed: nonce mismatch");
				}
				return rapdu;
			} catch (final GeneralSecurityException e) {
				throw new SCException(e.toString());
			}
		}
	}

	/**
	 * Sets the license key.
	 *
	 * @param licenseKey the license key.
	 */
	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public DataSlice transmit(CommandApdu commandApdu) {
		synchronized (this){
		}
		return null;
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Enum to represent a data group.
	 */
	public enum DataGroups{
		SF1,
		SF2,
		SF3,
		SF5,
		SF6,
		SF7,
		HomeAddress,
		WorkAddress
	}
}
