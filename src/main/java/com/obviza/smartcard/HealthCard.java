package com.obviza.smartcard;

import java.io.UnsupportedEncodingException;

/**
 * Extend Card Class, add basic elements of the HealthCard
 */
public class HealthCard extends Card{
	/** health card info - card number **/
	public String CardNumber;
	/** health card info - name **/
	public String Name;
	/** health card info - ID **/
	public String ID;
	/** health card info - birthday **/
	public String BirthDay;
	/** health card info - Gender **/
	public String Gender;
	/** health card info - Issued date **/
	public String IssuedDate;

	/** the Health card application ID */
	public static final byte[] HC_CARD_AID = {(byte)0xd1, 0x58, 0x00, 0x00, 0x01,
		0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, (byte)0x11, 0x00};

	/**
	 * <p>
	 * the HealthCard card ATR
	 * The card can have several different ATR.
	 * </p>
	 */
	public static final byte[]  HCARD_ATR1 = {
		0x3b, (byte)0xff, 0x18, 0x00, (byte)0xff, (byte)0x81, 0x31, (byte)0xfe, 0x45, 0x54,
		0x48, 0x43, 0x43, 0x31, 0x30, 0x54, 0x45, 0x43, 0x4f, 0x47,
		0x44, 0x48, 0x4e, 0x32, 0x24
	};

	/**
	 * <p>
	 * another HealthCard card ATR
	 * </p> 
	 */

	public static final byte[]  HCARD_ATR2 = {
		0x3b, (byte)0xfd, 0x13, 0x00, 0x00, (byte)0x81, 0x31, (byte)0xfe, 0x45, 0x4a,
		0x43, 0x4f, 0x50, 0x32, 0x31, 0x76, 0x32, 0x33, 0x31, 0x47,
		0x44, 0x54, (byte)0xe1
	};


	/** 
	 * <p>
	 * another HealthCard card ATR
	 * </p>
	 */
	public static final byte[] HCARD_ATR3 = {
		0x3b, (byte)0xee, 0x00, 0x00, (byte)0x81, 0x31, (byte)0xfe, 0x45, (byte)0x80, 0x31, 
		(byte)0x80, 0x66, 0x40, (byte)0x90, (byte)0x93, 0x06, 0x0f, 0x17, (byte)0x83, 0x0f, 
		(byte)0x90, 0x00, (byte)0xf3
	};

	/**
	 * Return Data in GetData CMD
	 * @param tagh MSB of the tag 
	 * @param tagl LSB of the tag 
	 * @param len two bytes sent as command data
	 * @return returned data without the status word
	 * @throws SCException card command exception
	 */

	public byte[] GetData(byte tagh, byte tagl, byte[] len) throws SCException {
		// The command is the header, Lc 2, the two bytes of len, and a trailing Le 0.
		byte[] cmd = new byte[8];
		byte[] rsp;
		cmd[1] = (byte)0xCA;
		cmd[2] = tagh;
		cmd[3] = tagl;
		cmd[4] = 0x2;
		cmd[5] = len[0];
		cmd[6] = len[1];
		rsp = Transmit(cmd, 0x9000, "GET DATA");
		byte[] data = new byte[rsp.length - 2];
		System.arraycopy(rsp, 0, data, 0, rsp.length - 2);
		return data;
	}

	/**
	 * HealthCard Constructor 
	 */
	public HealthCard(){

	}

	/**
	 * Identify the HealthCard by selecting its application
	 * 
	 *  @param atr ATR - currently no used
	 *  @return boolean  TRUE is identify to HealthCard; FALSE is NOT   
	 */
	@Override
	public boolean IdentifyCard(byte[] atr){ 
		// The ATR is ignored. A successful application select is the identification, and any
		// SCException means false.
		try {
			SelectApplication(HC_CARD_AID);
		} catch (SCException e) {
			return false;
		}
		return true;
		
	}

	/**
	 * Read card info and update into instance elements  
	 * 
	 * @exception SCException Exception by card command 
	 */

	public void ReadCard() throws SCException{
		byte[] result;
		byte[] len = new byte[2];

		// The response must hold at least 57 bytes, since offsets 0..56 are read below.
		result = GetData((byte)0x11, (byte)0x0, len);

		// The layout is 0-11 card number, 12-31 name, 32-41 ID, 42-48 birthday, 49 gender, and
		// 50-56 issued date.
		byte[] number = new byte[12];
		System.arraycopy(result, 0, number, 0, 12);
		// This decodes with the platform default charset.
		CardNumber = new String(number);

		// the name ends at the first zero byte, at most 20 bytes
		int i;
		// If the 20 bytes hold no zero, the whole field is used as the name.
		int nlen = 20;
		for(i = 12; i < 32; i++){
			if(result[i] == 0){
				nlen = i-12;
				break;
			}
		}

		byte[] name = new byte[nlen];
		System.arraycopy(result, 12, name, 0, nlen);
		try {
			// If BIG5 is unsupported, Name keeps its previous value.
			Name = new String(name, "BIG5");
		} catch (UnsupportedEncodingException e) {
		}

		byte[] id = new byte[10];
		System.arraycopy(result, 0+32, id, 0, 10);
		ID = new String(id);

		byte[] birth = new byte[7];
		System.arraycopy(result, 0+42, birth, 0, 7);
		BirthDay = new String(birth);

		byte[] gender = new byte[1];
		System.arraycopy(result, 0+49, gender, 0, 1);
		Gender = new String(gender);


		byte[] issued = new byte[7];
		System.arraycopy(result, 0+50, issued, 0, 7);
		IssuedDate = new String(issued);
	}
}
