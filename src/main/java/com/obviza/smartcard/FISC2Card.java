package com.obviza.smartcard;

/**
 * Extend Card Class, add basic FISC2 card elements
 */
public class FISC2Card extends Card{

	/**
	 * These values are sent as P1 of SELECT FILE and also choose the command layout in SelectFile.
	 */
	private final byte dfFileType = 0x01;
	private final byte efFileType = 0x02;
	private final byte pfFileType = 0x03;

	/**
	 * <p>
	 * the FISC2 card application ID
	 * </p>
	 */
	public static final byte[] FISC2_CARD_AID = {(byte)0xA0, 0x00, 0x00, 0x01, 0x72, (byte)0x95, 0x00, 0x01};

	/**
	 *  FISC2 Card Constructor
	 */
	public FISC2Card(){
	}

	/**
	 * <p> GenerateRandom generates 8 bytes of random
	 * @return 8 bytes of Random
	 * @exception SCException card command execution exception
	 */
	public byte[] GenerateRandom() throws SCException {
		// The header is CLA 0, INS 0x86, P1/P2 0, and Le 8.
		byte[] commandAPDU = new byte[5];
		commandAPDU[1] = (byte)0x86;
		commandAPDU[4] = (byte)0x08;

		byte[] rsp = Transmit(commandAPDU, 0x9000, "GENERATE RANDOM");

		byte[] random = new byte[8];
		// Only the first 8 bytes are kept, so a shorter response throws.
		System.arraycopy(rsp, 0, random, 0, 8);
		return random;
	}	

	/**
	 * <p>
	 * Identify FISC2 card by selecting its application
	 * </p>
	 * @param atr ATR - currently no used
	 * @return true if the FISC2 application can be selected, false otherwise
	 */
	@Override
	public boolean IdentifyCard(byte[] atr) 
	{
		try {
			SelectApplication(FISC2_CARD_AID);
		} catch (SCException e) {
			return false;
		}
		return true;
	}

	/**
	 * <p> Read the first eight bytes from the selected transparent file.
	 * The file must be an EF.
	 * </p>
	 * @return 8 bytes of data
	 * @exception SCException card execution exception
	 */
	public byte[] ReadBinary() throws SCException
	{
		byte[] commandAPDU = new byte[5];
		commandAPDU[1] = (byte)0xB0;

		// P2 is 4 and Le is 8, so exactly 8 bytes are requested.
		commandAPDU[3] = 4;
		commandAPDU[4] = 8;
		byte[] rsp = Transmit(commandAPDU, 0x9000, "READ BINARY");

		byte[] data = new byte[8];
		System.arraycopy(rsp, 0, data, 0, 8);
		return data;
	}

	/**
	 * <p>
	 * Read an arbitrary number of bytes from the selected file.
	 * The file must be either a BED or a TR EF.
	 * </p>
	 * @param identifier Identifier of the file to read
	 * @param length Number of bytes to read
	 * @return length bytes of data read from EF
	 * @exception SCException card execution exception
	 */
	public byte[] ReadData(int identifier, int length) throws SCException
	{
		// This splits into high and low byte, so 0x6999 becomes {0x69, 0x99}. Bits above 16 are
		// dropped.
		byte[] id = {(byte) (identifier>>8), (byte) identifier};

		// The length is cast to one byte, so values above 255 wrap; 256 becomes 0.
		return ReadData(id, (byte) (length));
	}

	/**
	 * <p>
	 * Read an arbitrary number of bytes from the selected file.
	 * The file must be either a BED or a TR EF.
	 * </p>
	 * @param identifier Identifier of the file to read, must be  two bytes long
	 * @param length Number of bytes to read
	 * @return length bytes of data read from EF
	 * @exception SCException card execution exception
	 */
	public byte[] ReadData(byte[] identifier, byte length) throws SCException
	{
		byte[] commandAPDU = new byte[5];
		commandAPDU[1] = (byte) 0xCA;
		commandAPDU[2] = identifier[0];
		commandAPDU[3] = identifier[1];
		commandAPDU[4] = length;
		// Drop the trailing status word
		byte[] data = Transmit(commandAPDU, 0x9000, "READ DATA");
		// This assumes the response ends with the two-byte status word.
		byte[] response = new byte[data.length - 2];
		System.arraycopy(data, 0, response, 0, data.length - 2);
		return response;
	}

	/**
	 * <p>
	 * Read the next record from the selected record file.
	 * The file must be a REF.
	 * </p>
	 * @param recordID ID of the file to read
	 * @param lengthToRead How much data to read from the record.
	 * @return requested bytes
	 * @exception SCException card execution exception
	 */
	public byte[] ReadRecord(byte recordID, int lengthToRead) throws SCException
	{
		byte[] commandAPDU = new byte[5];
		commandAPDU[1] = (byte)0xB2;
		commandAPDU[3] = 4; 

		// Le carries lengthToRead + 2 in one byte. The limit 254 gives at most 256, which is sent
		// as Le 0x00.
		if (lengthToRead > 0xFE) {
			throw new SCException("max read lenght > 254");
		}

		commandAPDU[2] = recordID;
		commandAPDU[4] = (byte) (lengthToRead+2);
		// Drop the two leading bytes and the trailing status word
		byte[] data = Transmit(commandAPDU, 0x9000, "READ RECORD");
		// The response needs at least 4 bytes or the array size goes negative.
		byte[] response = new byte[data.length - 4];
		System.arraycopy(data, 2, response, 0, data.length - 4);
		return response;
	}

	/**
	 * <p>
	 * Select a dedicated file using its file identifier.
	 * </p>
	 * @param identifier DF identifier
	 * @exception SCException card execution exception
	 */
	public void SelectDF(int identifier) throws SCException
	{
		byte[] id = {(byte) (identifier>>8), (byte) identifier};

		SelectDF(id);
	}

	/**
	 * <p>
	 * Select a dedicated file using its file identifier.
	 * </p>
	 * @param identifier DF identifier, must be two bytes long
	 * @exception SCException card execution exception
	 */
	public void SelectDF(byte[] identifier) throws SCException {
		SelectFile(dfFileType, identifier);
	}

	/**
	 * <p>
	 * Select an elementary file using its file identifier.
	 * </p>
	 * @param identifier EF identifier.
	 * @exception SCException card execution exception
	 */
	public void SelectEF(int identifier) throws SCException
	{
		byte[] id = {(byte) (identifier>>8), (byte) identifier};

		SelectEF(id);
	}

	/**
	 * <p>
	 * Select an elementary file using its file identifier.
	 * </p>
	 * @param identifier EF identifier, must be two bytes long.
	 * @exception SCException card execution exception
	 */
	public void SelectEF(byte[] identifier) throws SCException
	{
		SelectFile(efFileType, identifier);
	}

	/**
	 * Select a file. 
	 * 
	 * @param fileType The type of the file to select
	 * @param identifier The identifier of the file
	 * @throws SCException card execution exception
	 **/
	public void SelectFile(byte fileType, byte[] identifier) throws SCException {
		byte[] commandAPDU;

		// A PF select is only the 4-byte header with no Lc or data, so identifier may be null
		// here.
		if (fileType == pfFileType) {
			commandAPDU = new byte[4];
			commandAPDU[1] = (byte)0xA4;
			commandAPDU[2] = pfFileType;

		} else if (fileType == dfFileType || fileType == efFileType) {
			// DF and EF selects carry Lc 2 and the two identifier bytes, so identifier must hold
			// at least two bytes.
			commandAPDU = new byte[7];
			commandAPDU[1] = (byte)0xA4;
			commandAPDU[4] = 2;
			commandAPDU[2] = fileType;
			commandAPDU[5] = identifier[0];
			commandAPDU[6] = identifier[1]; 
		} else {
			throw new SCException("file type incorrect");
		}

		try {
			Transmit(commandAPDU, 0x9000, "SELECT FILE");
		} catch (SCException ex) {
			// the parent file has no identifier
			String id = (identifier == null) ? "" : String.format("%1$02X%2$02X", identifier[0], identifier[1]);
			// The card's exception is kept as the cause.
			throw new SCException("no file: 0x"+ id, ex);
		}
	}

	/**
	 * <p>
	 * Select parent file
	 * </p>
	 * @exception SCException card execution exception
	 */
	public void SelectPF() throws SCException {
		SelectFile(pfFileType, null);
	}

	/**
	 * <p>
	 * Performs terminal authentication of the external entity authentication key indicated
	 * by keyNumber using the input of a 8 byte random number r. 
	 * </p>
	 * @param keyNumber An 8 bit value corresponding to the key number to use for authentication
	 * @param r 8 bytes of random data
	 * @throws SCException card execution exception
	 */
	public void TerminalAuthentication(byte keyNumber, byte[] r) throws SCException {
		byte[] commandAPDU = new byte[13];
		commandAPDU[1] = (byte)0x82;
		commandAPDU[4] = 8;
		// The key number fills the upper five bits of P2, so 3 becomes 0x18. Higher bits are lost
		// in the byte cast.
		commandAPDU[3] = (byte) (keyNumber << 3);
		// r must hold at least 8 bytes; only the first 8 are sent.
		System.arraycopy(r, 0, commandAPDU, 5, 8);		

		Transmit(commandAPDU, 0x9000, "TERMINAL AUTHENTICATION");
	}

	/**
	 * <p>
	 * Write an arbitrary amount of data to a transparent file in pursuance of the ISO/IEC 7816-4 specification.
	 * The file must be a TR EF.
	 * </p>
	 * @param identifier The identifier of the file.
	 * @param dataToWrite The bytes to write to the transparent file.
	 * @exception SCException card execution exception
	 */
	public void UpdateData(int identifier, byte[] dataToWrite) throws SCException
	{
		byte[] id = { (byte) (identifier >> 8), (byte) identifier };

		UpdateData(id, dataToWrite);
	}

	/**
	 * <p>
	 * Write an arbitrary amount of data to a transparent file in pursuance of the ISO/IEC 7816-4 specification.
	 * The file must be a TR EF.
	 * </p>
	 * @param identifier The identifier of the file, must be two bytes long.
	 * @param dataToWrite The bytes to write to the transparent file.
	 * @exception SCException card execution exception
	 */
	public void UpdateData(byte[] identifier, byte[] dataToWrite)
			throws SCException {
		if (dataToWrite == null)
			throw new NullPointerException("data must not be null");

		byte[] commandAPDU = new byte[dataToWrite.length + 5];
		commandAPDU[0] = 0; 
		commandAPDU[1] = (byte) 0xD6;
		commandAPDU[2] = identifier[0];
		commandAPDU[3] = identifier[1];
		
		// Lc is one byte, so data longer than 255 bytes wraps here while the whole array is still
		// sent.
		commandAPDU[4] = (byte) dataToWrite.length;
		System.arraycopy(dataToWrite, 0, commandAPDU, 5, dataToWrite.length);
		Transmit(commandAPDU, 0x9000, "UPDATE DATA");
	}

	/**
	 * <p>
	 * Write an arbitrary amount of data to a record-oriented file in pursuance of the ISO/IEC 7816-4 specification.
	 * The file must be a REF.
	 * </p>
	 * @param recordID The identifier of the record to write. 
	 * @param dataToWrite The contents to write to the record.
	 * @exception SCException card execution exception
	 */
	public void UpdateRecord(byte recordID, byte[] dataToWrite) throws SCException
	{
		if (dataToWrite == null) {
			throw new NullPointerException("data must not be null");
		}

		byte[] commandAPDU = new byte[dataToWrite.length + 5];
		commandAPDU[0] = 0; 
		commandAPDU[1] = (byte) 0xD2;
		commandAPDU[2] = recordID;
		commandAPDU[3] = 4;

		commandAPDU[4] = (byte) dataToWrite.length;
		System.arraycopy(dataToWrite, 0, commandAPDU, 5, dataToWrite.length);	
		Transmit(commandAPDU, 0x9000, "UPDATE RECORD");
	}

	/**
	 * <p>
	 * Perform the PIN authentication with PIN number.
	 * </p>
	 * @param pin The PIN number as hex digits.
	 * @exception SCException card execution exception
	 */
	public void VerifyPIN(String pin) throws SCException
	{
		// Each pair of hex digits becomes one byte, so "1234" becomes {0x12, 0x34}. A trailing odd
		// digit is ignored, and non-hex text throws NumberFormatException.
		byte[] id = new byte[pin.length()/2];
		for (int i = 0; i < id.length; i++)
		{
			String digits = pin.substring(i*2, i*2 + 2);
			id[i] = (byte) Integer.parseInt(digits, 16);
		}
		VerifyPIN(id);
	}

	/**
	 * <p>
	 * Perform the PIN authentication with PIN number.
	 * The PIN is padded with 0xFF and cut to 8 bytes.
	 * </p>
	 * @param pin The PIN number to present to the card.
	 * @exception SCException card execution exception
	 */
	public void VerifyPIN(byte[] pin) throws SCException {
		byte[] commandAPDU = new byte[13];
		commandAPDU[1] = (byte)0x20;
		commandAPDU[3] = (byte)0x10;
		commandAPDU[4] = 8;                          
		// Padding comes first so that a short PIN keeps 0xFF after it. {0x12, 0x34} is sent as 12
		// 34 FF FF FF FF FF FF.
		for (int i = 0; i < 8; i++){
			commandAPDU[i + 5] = (byte)0xFF;
		}
		// Bytes beyond the eighth are dropped.
		int pinLen = (pin.length > 8) ? 8: pin.length;
		System.arraycopy(pin, 0, commandAPDU, 5, pinLen);
		Transmit(commandAPDU, 0x9000, "VERIFY PIN");
	}

	/**
	 * <p>
	 * Write an arbitrary amount of data to a record-oriented file in pursuance of the ISO/IEC 7816-4 specification.
	 * The file must be a REF.
	 * </p>
	 * @param recordID The identifier of the record to write.
	 * @param dataToWrite The contents to write to the record.
	 * @throws SCException card execution exception
	 */
	public void WriteRecord(byte recordID, byte[] dataToWrite) throws SCException
	{
		if (dataToWrite == null) {
			throw new NullPointerException("data must not be null");
		}

		byte[] commandAPDU = new byte[dataToWrite.length + 7];
		commandAPDU[0] = 0; 
		commandAPDU[1] = (byte) 0xD2;
		commandAPDU[2] = 0;
		commandAPDU[3] = 5;

		// Lc also counts the record ID and length bytes, so 10 data bytes give Lc 12.
		commandAPDU[4] = (byte) (dataToWrite.length + 2);
		commandAPDU[5] = recordID;
		commandAPDU[6] = (byte) dataToWrite.length;
		System.arraycopy(dataToWrite, 0, commandAPDU, 7, dataToWrite.length);
		Transmit(commandAPDU, 0x9000, "WRITE RECORD");
	}

	/**
	 * Write data to a file and return the card's response data
	 * @param identifier The identifier of the file
	 * @param dataToWrite The contents to write
	 * @return the response data without the status word
	 * @throws SCException card execution exception
	 */
	public byte[] WriteRecord_W_SNUM_TAC(int identifier, byte[] dataToWrite) throws SCException
	{
		byte[] id = { (byte) (identifier >> 8), (byte) identifier };

		return WriteRecord_W_SNUM_TAC(id, dataToWrite);
	}

	/**
	 * Write data to a file and return the card's response data
	 * @param identifier The identifier of the file, must be two bytes long
	 * @param dataToWrite The contents to write
	 * @return the response data without the status word
	 * @throws SCException card execution exception
	 */
	public byte[] WriteRecord_W_SNUM_TAC(byte[] identifier, byte[] dataToWrite)
			throws SCException {
		if (identifier == null || dataToWrite == null)
			throw new NullPointerException("file id or data must not be null");

		// The command is the 5-byte header, the data, and one trailing Le byte.
		byte[] commandAPDU = new byte[dataToWrite.length + 6];
		commandAPDU[0] = 0; 
		commandAPDU[1] = (byte) 0xE2;
		commandAPDU[2] = identifier[0];
		commandAPDU[3] = identifier[1];

		commandAPDU[4] = (byte) dataToWrite.length; 
		// Le 0 lets the card return response data, which is copied out below.
		commandAPDU[commandAPDU.length - 1] = 0;     
		System.arraycopy(dataToWrite, 0, commandAPDU, 5, dataToWrite.length);
		byte[] data = Transmit(commandAPDU, 0x9000, "UPDATE DATA");
		byte[] result = new byte[data.length - 2];
		// The trailing status word is stripped from the returned data.
		System.arraycopy(data, 0, result, 0, data.length - 2);
		return result;
	}
}
