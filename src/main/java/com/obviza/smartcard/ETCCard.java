package com.obviza.smartcard;

/**
 * Extend FISC2Card Class with the ETC card application and its data
 */
public class ETCCard extends FISC2Card {
	/** Balance in ETC Card*/
	public int Balance;	
	/** Last Balance in ETC Card */
	public int LastBalance;
	/** Point number in ETC Card - not implement now */
	public int Point;
	/** Card number in ETC Card (8 byte) */
	public String CardNumber;

	/** the ETC card application ID */
	public static final byte[] ETC_CARD_AID = {(byte)0xA0, 0x00, 0x00, 0x03, 0x04, 0x00, 0x00, 0x01};

	/** The transaction log in ETC card */
	public String[] TxnLog = new String[5];

	/** the ValidFromDate in ETC Card - not implement now */
	public String ValidFromDate;
	/** the ValidToDate in ETC Card - not implement now */
	public String ValidToDate;	

	/**
	 * ETCCard Constructor 
	 */
	public ETCCard(){

	}


	/**
	 * Identify the ETC card by selecting its application
	 * @param atr ATR - currently no used 
	 * @return true if the ETC application can be selected, false otherwise
	 */
	@Override
	public boolean IdentifyCard(byte[] atr){ 
		try {
			SelectApplication(ETC_CARD_AID);		
		} catch (SCException e) {
			return false;
		}
		return true;
	}

	/**
	 * main operate function, select EF, read balance info, and update into instance elements 
	 * @exception SCException - card command exception 
	 */
	public void ReadETC() throws SCException{
		// ReadLog sends no file identifier, so this file must be selected first.
		SelectEF(0x6999);
		byte[] result = ReadLog();
				
		// Both values are little-endian 16-bit fields. For example, bytes 64 = 0x10 and 65 = 0x27
		// give 0x2710 = 10000. Masking with 0xFF keeps bytes of 0x80 and up from sign-extending.
		Balance = (0xFF & result[65])<<8;
		Balance += (0xFF & result[64]);
		LastBalance = (0xFF & result[105])<<8;
		LastBalance += (0xFF & result[104]);
		int id = (0xFF & result[119])<<8;
		id += (0xFF & result[118]);
		String str = "";
		str = (id==0x28)?" \ufffd\ufffd\ufffdO ":" \ufffdx\ufffd\ufffd ";
		str += String.format(" %d\ufffd\ufffd", id);
		TxnLog[0] = str;
		// The response must hold at least 136 bytes, or this throws. Formatter prints a negative
		// byte as unsigned, so each byte is always two hex digits.
		CardNumber = String.format("%02x%02x-%02x%02x%02x%02x%02x-%02x", result[128], result[129],result[130],result[131],result[132],result[133],result[134],result[135]);
	}

	/**
	 * <p>
	 * Read Transaction log from ETC card
	 * </p>
	 * @return the return byte array from transmit 
	 * @exception SCException card command exception 
	 */
	public byte[] ReadLog() throws SCException{
		byte[] command = new byte[5];
		// Le 0x88 = 136 bytes, which covers offsets 0..135 read by ReadETC.
		command[1] = (byte)0xae; 
		command[4] = (byte)0x88; 
		return Transmit(command, 0x9000, "READ LOG");
	}
}
