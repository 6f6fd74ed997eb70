/*
 * Identifies an EMV payment card and reads its account data through the APDU helpers inherited
 * from EMVCard. IdentifyCard first selects the payment system directory. If that answers, parsePse
 * reads the directory records until a read fails and selects the first listed application;
 * otherwise fixed AIDs are tried in turn. Either route stores the parsed application in
 * selectedApplication, which ReadCard needs before it runs Get Processing Options, reads the
 * records named by the AFL and fills the public card fields.
 */
package com.obviza.smartcard;

import com.obviza.smartcard.emv.AccountInfo;
import com.obviza.smartcard.emv.ProcessingTemplate;
import com.obviza.smartcard.emv.DolEntry;
import com.obviza.smartcard.emv.ByteUtil2;
import com.obviza.smartcard.emv.Application;
import com.obviza.smartcard.emv.RecordRange;
import com.obviza.smartcard.emv.TlvNode;
import com.obviza.smartcard.emv.EmvDataSet;
import com.obviza.smartcard.emv.Dol;
import com.obviza.smartcard.emv.EmvTags;
import com.obviza.smartcard.emv.TlvParser;
import com.obviza.smartcard.emv.TagData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CreditCard extends EMVCard
{
	// AIDs for different card types

	public static final byte[] VISA_AID =
	{ (byte) 0xa0, 0x00, 0x00, 0x00, 0x03, 0x10, 0x10 };

	public static final byte[] VISA_ELECTRON_AID =
	{ (byte) 0xa0, 0x00, 0x00, 0x00, 0x03, 0x20, 0x10 };

	public static final byte[] MASTER_AID =
	{ (byte) 0xa0, 0x00, 0x00, 0x00, 0x04, 0x10, 0x10 };

	public static final byte[] JCB_AID =
	{ (byte) 0xa0, 0x00, 0x00, 0x00, 0x65, 0x10, 0x10 };

	public static final byte CARD_VISA = 0x1;
	public static final byte CARD_MASTER = 0x2;
	public static final byte CARD_JCB = 0x3;

	/**
	 * Returned as is by getTerminalResidentData for a PDOL entry with the terminal country code
	 * tag, whatever length that entry requests.
	 */
	private static final byte[] terminalCountryCode =
	{ 8, (byte) 0x86, };

	private static final byte[] transactionCurrencyCode =
	{ 8, (byte) 0x86, };

	/**
	 * CardATR is set by IdentifyCard; the other three are set only by ReadCard, and only when the
	 * application holds account info.
	 */
	public String CardATR, CardNumber, ValidToDate, CardHolderName;
	private boolean pseFound = false;

	private byte selectedCardType = 0;

	/**
	 * Filled from directory records in parsePse and never cleared, so repeated identification
	 * appends to it.
	 */
	public List<Application> applications = new ArrayList<Application>();

	/**
	 * Replaced by each ReadApplication call; ReadCard fails with an SCException while it is null.
	 */
	private Application selectedApplication = null;

	private EmvDataSet pseData = null;

	public CreditCard()
	{
		super();

	}

	public int GetPinTry() throws SCException
	{

		return GetPinTryCounter();
	}

	public void VerifyMyPin(String pin) throws SCException
	{

		VerifyPIN(pin, true);
	}

	@Override
	public boolean IdentifyCard(byte[] ATR) throws IOException
	{

		String atr = "";
		// Each byte becomes two upper-case hex digits with a leading space, so {0x3B, 0x8F} gives
		// " 3B 8F".
		for (int i = 0; i < ATR.length; i++)
		{
			atr += " " + String.format("%02X", ATR[i]);
		}
		CardATR = atr;

		// A null answer means no payment system directory, so the else branch selects known AIDs
		// directly.
		byte[] rvSelect = Select_1PAY_SYS_DDF01();

		if (rvSelect != null)
		{
			pseFound = true;
			// A PSE parse failure is logged, and the card then does not count as identified.
			try
			{
				parsePse(rvSelect);
			} catch (SCException e)
			{
				System.out.println("ReadPSE fail\n" + e.toString());
				return false;
			}
			return true;

		} else
		{
			System.out.println("Select 1.1PAY_SYS_DDF01 not found\n");

			try
			{
				// Visa Electron is tried only when the Visa select throws; Master and JCB are then
				// tried in order, and the first select that succeeds ends the search with true.
				byte[] vvSelect = Select(VISA_AID);
				// card detected
				ReadApplication(vvSelect);
				return true;

			} catch (SCException e)
			{
				System.out.println("Select VISA_AID not found\n"
						+ e.toString());
				try
				{
					byte[] evSelect = Select(VISA_ELECTRON_AID);
					// card detected
					ReadApplication(evSelect);
					return true;
				} catch (SCException ee)
				{
					System.out.println("Select VISA_ELECTRON_AID not found\n"
							+ ee.toString());
				}

			}

			try
			{
				byte[] mvSelect = Select(MASTER_AID);
				// card detected
				ReadApplication(mvSelect);
				return true;

			} catch (SCException e)
			{
				System.out.println("Select MASTER_AID not found\n"
						+ e.toString());

			}

			try
			{
				byte[] jvSelect = Select(JCB_AID);
				// card detected
				selectedCardType = CARD_JCB;
				ReadApplication(jvSelect);
				return true;

			} catch (SCException e)
			{
				System.out.println("Select CARD_JCB not found\n"
						+ e.toString());

			}
			return false;
		}

	}

	public void ReadApplication(byte[] data) throws IOException
	{
		selectedApplication = TlvParser.parseApplication(data);

	}

	public void ReadCard() throws SCException, IOException
	{

		initiateApplication();

		// Each range is read inclusively from first to last record number, so a range of 1 to 3
		// reads records 1, 2 and 3 from its SFI; a failing read throws and ends ReadCard.
		for (RecordRange recordRange : selectedApplication.getAfl().getRecordRanges())
		{
			int recordRangeIndex = recordRange.getFirstRecord();
			int recordRangeLength = recordRange.getLastRecord();

			int i = recordRangeIndex;

			while (i <= recordRangeLength)
			{
				byte[] rvRecord = ReadRecord(
						(byte) recordRange.getSfi().getValue(), (byte) i, 0x00);

				TlvParser.parseRecord(rvRecord, selectedApplication);
				i++;
			}
		}

		AccountInfo ai = selectedApplication.getAccountInfo();
		// The expiration date is looked up only when account info exists, and it is used only
		// inside that case.
		Date appExpDate = ai != null ? selectedApplication.getExpirationDate() : null;

		if (ai != null)
		{
			CardNumber = ai.getAccountNumber();

			// The pattern yields two-digit month followed by two-digit year, four characters in
			// all.
			SimpleDateFormat sdf = new SimpleDateFormat("MMyy"); // month
																	// year
			ValidToDate = sdf.format(appExpDate);

			CardHolderName = selectedApplication.getCardholderName();

		}

	}

	public void initiateApplication() throws SCException, IOException
	{

		initiateApplicationProcessing(selectedApplication);
	}

	public void initiateApplicationProcessing(Application app)
			throws SCException, IOException
	{

		if (app == null)
		{
			throw new SCException("No application selected.");
		}

		// Get Processing Options is sent only once per application, so a second ReadCard on the
		// same application throws here.
		if (app.isInitialized())
		{
			throw new SCException(
					"Application already initialized for processing. AID="
							+ app.getAid());
		}

		Dol pdol = app.getPdol();

		byte[] gpoBuff = null;
		// A missing or empty PDOL sends the command with null data instead of building a response.
		if (pdol != null && pdol.getEntries().size() > 0)
		{

			byte[] pdolData = constructDOLResponse(pdol);
			gpoBuff = GetProcessingOptions(pdolData);
		} else
		{
			gpoBuff = GetProcessingOptions(null);
		}

		TlvParser.parseProcessingOptions(gpoBuff, app);
		app.setInitialized();
	}

	/**
	 * Concatenates one value per DOL entry in entry order; a country code entry followed by an
	 * unknown four-byte entry gives the two fixed bytes plus four zero bytes, six in all.
	 */
	public static byte[] constructDOLResponse(Dol dol) throws IOException
	{
		ByteArrayOutputStream dolData = new ByteArrayOutputStream();
		byte[] tv;
		for (DolEntry e : dol.getEntries())
		{
			tv = getTerminalResidentData(e);
			dolData.write(tv, 0, tv.length);
		}
		return dolData.toByteArray();
	}

	public static byte[] getTerminalResidentData(DolEntry dolEntry)
	{
		if (dolEntry.getTag().equals(EmvTags.TERMINAL_COUNTRY_CODE))
		{
			return terminalCountryCode;
		}
		if (dolEntry.getTag().equals(EmvTags.TRANSACTION_CURRENCY_CODE))
		{
			return transactionCurrencyCode;
		}

		// default, zero-filled data of the requested length
		byte[] zeroData = new byte[dolEntry.getLength()];
		Arrays.fill(zeroData, (byte) 0x0);
		return zeroData;
	}

	private void parsePse(byte[] data) throws SCException, IOException
	{
		// This local shadows the field and is copied into it only after the whole FCI has been
		// parsed.
		EmvDataSet pseData = new EmvDataSet();
		TlvNode root = TlvParser
				.readNode(new ByteArrayInputStream(data));
		if (root.getTag().equals(EmvTags.FCI_TEMPLATE))
		{
			ByteArrayInputStream fciStream = root.getValueStream();

			// Two bytes are the least a further tag and length can occupy.
			while (fciStream.available() >= 2)
			{
				TlvNode pseTlv = TlvParser.readNode(
						fciStream);
				if (pseTlv.getTag().equals(EmvTags.DEDICATED_FILE_NAME))
				{
					pseData.setDfName(pseTlv.getValue());
				} else if (pseTlv.getTag().equals(EmvTags.FCI_PROPRIETARY_TEMPLATE))
				{
					ByteArrayInputStream pseFciStream = new ByteArrayInputStream(
							pseTlv.getValue());

					int startPos = pseFciStream.available();
					int tagLen = pseTlv.getLength();
					TlvNode appTlv;
					// The loop runs while more than startPos minus tagLen bytes remain; with a
					// value of 10 bytes and a length of 10, it reads until the stream is empty.
					while (pseFciStream.available() > startPos - tagLen)
					{
						appTlv = TlvParser.readNode(
								pseFciStream);
						// Nodes with any other tag are read and dropped.
						if (appTlv.getTag().equals(EmvTags.LANGUAGE_PREFERENCE))
						{
							pseData.setProcessingTemplate(new ProcessingTemplate(ByteUtil2.parse(appTlv.getValue())));
						} else if (appTlv.getTag().equals(EmvTags.ISSUER_CODE_TABLE_INDEX))
						{
							pseData.setTagData(new TagData(appTlv.getValue()));
						} else if (appTlv.getTag().equals(EmvTags.SFI))
						{
							pseData.setSfi(ByteUtil2.parse(appTlv.getValue()));
						}
					}
				}
			}

		}
		this.pseData = pseData;
		// Get SFI number from root level
		int pseSfi = pseData.getSfi().getValue();

		// Directory records are numbered from 1 and read in sequence; the first read that throws
		// SCException is taken as the end of the directory.
		int record = 1;

		while (true)
		{
			try
			{
				byte[] rvRecord = ReadRecord((byte) pseSfi, (byte) record, 0x00);
				List<Application> l = TlvParser.parseApplications(rvRecord);

				applications.addAll(l);
				record++;

			} catch (SCException e)
			{
				// No application found
				if (applications.size() == 0)
				{
					// IdentifyCard catches this and reports the card as not identified.
					throw new SCException("no application found in PSE");
				}

				System.out.println(String.format("%d ",
						applications.size())
						+ "applications found, Select first application in default\n");
				// The first application in record order is selected, and its response becomes
				// selectedApplication.
				byte[] re = Select(applications.get(0).getAid().getBytes());

				// card detected
				ReadApplication(re);
				return;
			}
		}
	}
}
