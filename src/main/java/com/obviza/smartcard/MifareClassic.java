/*
 * Drives a Mifare Classic card through a reader with class FF commands: loading keys,
 * authenticating, reading and writing 16-byte blocks and value-block arithmetic, plus reader
 * registry reads and writes. The balance helpers work on block 20, reading its first four bytes as
 * a little-endian signed value and writing back a full value block of amount, complement and
 * amount. ReadCard shows the needed order: activate, load key and authenticate, then read, write,
 * increment or decrement and transfer, with deactivation in a finally block.
 */
package com.obviza.smartcard;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MifareClassic extends Card  
{
    /**
     * Holds the ATR passed to IdentifyCard.
     */
    private byte[] cardData;
	
	public static final byte KEY_TYPE_A = (byte)0x60;
	public static final byte KEY_TYPE_B = (byte)0x61;
    /**
     * Registry address that setCardActive rewrites; readRegistry builds the same address into its
     * command.
     */
    private final int registryAddress = 0x03B7;
	
	public MifareClassic()
	{
		super();
	}
	
	/**
	 * Expands each hex digit into four zero-padded bits, so "3A" gives "00111010".
	 */
	private static String hexToBinaryString(String s) 
	{
	    s = s.trim();
	    s = s.replaceFirst("", "");

	    String binary = "";
	    String binary4B = "";

	    for (int i = 0; i < s.length(); i++) {
	        binary4B = Integer.toBinaryString(Integer.parseInt(s.charAt(i) + "", 16));
	        while (binary4B.length()<4) {
	            binary4B = "0" + binary4B;
	        }
	        binary += binary4B;
	    }
	    return binary;
	}
	
    private static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder("");
        // Null or empty input gives null, not an empty string.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        char[] hexDigits = new char[2];
        for (int i=0; i<bytes.length; i++) {
            // high 4 bits
            hexDigits[0] = Character.forDigit((bytes[i] >>> 4) & 0x0F, 16);
            // low 4 bits
            hexDigits[1] = Character.forDigit(bytes[i] & 0x0F, 16);
            // Prints each digit pair to standard output as a side effect; Character.forDigit
            // yields lowercase, so 0xAB becomes "ab".
            System.out.println(hexDigits);
            result.append(hexDigits);
        }
        return result.toString();
    }
    
    private void setCardActive(boolean isActive) throws SCException
    {
    	if(isActive)
    	{
        	Transmit(new byte[]{}, 0x9000, "SET PARAMETER");
        	switchRfField((byte)0x00);
        	Transmit(new byte[]{}, 0x9000, "IN ACTIVE DEACTIVE CARD");
        	// Reads the registry bytes, sets the first to 0x08, writes them back at
        	// registryAddress and reads them again.
        	byte[] Registry = readRegistry();
        	Registry[0] = (byte)0x08;
        	writeRegistry(registryAddress, Registry);
        	Registry = readRegistry();
    	}
    	else
    	{
    		Transmit(new byte[]{}, 0x9000, "IN ACTIVE DEACTIVE CARD");
    		switchRfField((byte)0x01);
    	}
    }
    
    private byte[] readRegistry() throws SCException
    {
    	//Currently only support read 2 bytes
    	byte[] addressBuffer = new byte[7];
    	addressBuffer[0] = (byte)0xFF;
    	addressBuffer[1] = (byte)0xE1;
    	addressBuffer[2] = (byte)0x02;
    	addressBuffer[3] = (byte)0x00;
    	addressBuffer[4] = (byte)0x02;
    	// The loop body runs once, putting the fixed address 0x03B7 in the last two bytes; byte 4
    	// asks for two bytes.
    	for(int i = 0; i <= 0; i++)
    	{
    		addressBuffer[5] = (byte)0x03;
    		addressBuffer[6] = (byte)0xB7;
    	}
    	byte[] Data = Transmit(addressBuffer, 0x9000, "READ REGISTRY");
    	byte[] ValueBytes = new byte[Data.length-2];
    	System.arraycopy(Data, 0, ValueBytes, 0, Data.length-2);
    	return ValueBytes;
    }
    
    private byte[] switchRfField(byte Type) throws SCException
    {
    	return Transmit(new byte[]{}, 0x9000, "RF FIELD");
    }
    
    private byte[] readBinary(int Address) throws SCException
    {
    	byte[] addressBuffer = new byte[5];
    	// Le 0x10 asks for one 16-byte block; block 20 gives P1 0x00 and P2 0x14.
    	addressBuffer[4] = 0x10;
		addressBuffer[0] = (byte)0xFF;
		addressBuffer[1] = (byte)0xB0;
		addressBuffer[2] = (byte)(Address >> 8);
		addressBuffer[3] = (byte)Address;
    	byte[] Data = Transmit(addressBuffer, 0x9000, "READ BINARY");
    	byte[] ValueBytes = new byte[Data.length-2];
    	System.arraycopy(Data, 0, ValueBytes, 0, Data.length-2);
    	return ValueBytes;
    }
    
    private byte[] writeRegistry(int Address, byte[] Data) throws SCException
    {
    	byte[] addressBuffer = new byte[5 + 3*Data.length];
		addressBuffer[0] = (byte)0xFF;
		addressBuffer[1] = (byte)0xE1;
		addressBuffer[2] = (byte)0x02;
		addressBuffer[3] = (byte)0x01;
		// The length is three bytes per value and must fit in a byte, so Data can hold at most 85
		// bytes before it wraps.
		addressBuffer[4] = (byte)(3*Data.length);
		// Each entry is address high, address low, value
		for(int i = 0; i < Data.length; i++)
		{
			// Two bytes written at 0x03B7 give FF E1 02 01 06 03 B7 d0 03 B8 d1, the address
			// rising by one per value.
			addressBuffer[5 + 3*i] = (byte)(Address >> 8);
			addressBuffer[5 + 3*i + 1] = (byte)Address;
			addressBuffer[5 + 3*i + 2] = Data[i];
			Address++;
		}
    	return Transmit(addressBuffer, 0x9000, "WRITE REGISTRY");
    }
    
    private void updateBinary(int Address, byte[] Data) throws SCException
    {
    	byte[] addressBuffer = new byte[5 + Data.length];
		addressBuffer[0] = (byte)0xFF;
		addressBuffer[1] = (byte)0xD6;
		addressBuffer[2] = (byte)(Address >> 8);
		addressBuffer[3] = (byte)Address;
		// Lc is the data length cast to a byte, so data longer than 255 bytes wraps.
		addressBuffer[4] = (byte)Data.length;
		System.arraycopy(Data, 0, addressBuffer, 5, Data.length);
    	Transmit(addressBuffer, 0x9000, "UPDATE BINARY");
    }
    
    public static byte[] convertBigEndianToLittleEndianByteArray( int i){
    	   ByteBuffer byteBuffer = ByteBuffer.allocate(4);
    	   // Least significant byte first, so 1000 (0x3E8) becomes E8 03 00 00, printed as signed
    	   // bytes -24 3 0 0.
    	   byteBuffer.order(ByteOrder.LITTLE_ENDIAN).putInt(i);
    	   final byte[] array = byteBuffer.array();
    	   
  		 System.out.print( "Little endian buffer of " + i + " = ");
  		 for (int k =0; k<array.length; k++)
  		 {
  			 System.out.print(array[k] + " ");
  		 }
  		 System.out.println();
    	   
    	   return array;
    	}
    
    public String toValueformat(String tmp){
    	// Uses only the first eight hex characters and reverses their byte order, turning
    	// little-endian "e8030000" into "000003e8".
    	tmp = tmp.substring(6, 8) + tmp.substring(4, 6)+ tmp.substring(2, 4)+ tmp.substring(0, 2);
    	
   	 	String value;
   	 	String binarystotal = hexToBinaryString(tmp);

   	 	// A set sign bit means a negative two's complement value
   	 	if(Integer.parseInt(binarystotal.substring(0, 1))==1){
   	 		
	    		StringBuilder s = new StringBuilder() ;
	    		String str="";
	    		for(int i=0; i<binarystotal.length(); i++ ){
	   	    		
	    			// Flips each bit character; adding one to the flipped value gives the
	    			// magnitude, so "ffffffff" inverts to all zeros and becomes "-1".
	    			s.append((char)(binarystotal.charAt(i) ^ 1));
	    				str=s.toString();
	    		}
	    		value = ""+(Integer.parseInt(str, 2)+1);
	    		value = "-" + value;
   	 	}
    	 	else{
    	 		// This branch only sees values with the top bit clear, so parsing in base 16 stays
    	 		// within int range; "000003e8" gives "1000".
    	 		value = ""+ Integer.parseInt(tmp, 16);
    	 	}

		return value;
    }
    
    @Override
    public boolean IdentifyCard(byte[] ATR)
    {
   		// Accepts any card and keeps its ATR.
   		cardData = ATR;
   		return true;
  
    }
    
    public String ReadMifareCard() throws SCException
    {
    	String result;
    			byte[] addressBuffer = new byte[5];
    	    	addressBuffer[4] = 0x10;
    			addressBuffer[0] = (byte)0xFF;
    			addressBuffer[1] = (byte)0xB0;
    			addressBuffer[2] = (byte)(20 >> 8);
    			addressBuffer[3] = (byte)20;
    			 
    			// Reads the 16 bytes of block 20 through the one-argument Transmit; the response
    			// is turned into hex and then into a signed value.
    			byte[] tmp = Transmit(addressBuffer);
    			
    			String result1=bytesToHex(tmp);
    			result1 = toValueformat(result1);
    			
    			result = "Read Balance : $ " + result1;
    		
    	return result;
    }
    
    public String AddValueCard(String s) throws SCException
    {
		byte[] addressBuffer = new byte[5];
    	addressBuffer[4] = 0x10;
		addressBuffer[0] = (byte)0xFF;
		addressBuffer[1] = (byte)0xB0;
		// P2 is 20 and P1 stays 0 from array initialisation, so this reads block 20 just as
		// ReadMifareCard does.
		addressBuffer[3] = (byte)20;

		byte[] tmp = Transmit(addressBuffer);
		
		String result1=bytesToHex(tmp);
		result1 = toValueformat(result1);
		
		int amount = Integer.parseInt(s);
		int newBalance = Integer.parseInt(result1)+ amount;
    	// The new balance goes back to block 20 as a full value block; passing ~newBalance
    	// supplies the inverted copy.
    	byte[] test = MifareValueOperation(newBalance, ~newBalance);
    	
    	// The write counts as successful when the hex text of the response contains "9000"
    	// anywhere.
    	if(bytesToHex(test).contains("9000")){
    		result1="";
    		
    		result1 += ""+ "" + amount + "";
    		result1 += ""+ newBalance;
    		
    		return result1;
    	}
    	else
    		return "" + "\ufffd[\ufffd\u0225\ufffd\ufffd\ufffd \n Error Code = " + bytesToHex(test);
    	
    }
    
    public String DebitValueCard(String s) throws SCException
    {
		byte[] addressBuffer = new byte[5];
    	addressBuffer[4] = 0x10;
		addressBuffer[0] = (byte)0xFF;
		addressBuffer[1] = (byte)0xB0;
		addressBuffer[3] = (byte)20;

		byte[] tmp = Transmit(addressBuffer);
		
		String result1=bytesToHex(tmp);
		result1 = toValueformat(result1);
		
		int amount = Integer.parseInt(s);
		// Same flow as AddValueCard with the amount subtracted; a result below zero is written as
		// a negative value.
		int newBalance = Integer.parseInt(result1)- amount;
    	byte[] test = MifareValueOperation(newBalance, ~newBalance);
    	
    	if(bytesToHex(test).contains("9000")){
    		result1="";
    		
    		result1 +="" + " \ufffd\ufffd\ufffd\u06aa\ufffd\ufffdB : $" + amount + "";
    		result1 +=""+ newBalance;
    		
    		return result1;
    	}
    	else
    		return "\ufffd\ufffd\ufffd\u06a5\ufffd\ufffd\ufffd \n Error Code = " + bytesToHex(test);
    }
    
    public byte[] GetCardID() throws SCException
    {
    	byte[] Data = Transmit(new byte[]{}, 0x9000, "GET DATA");
    	// Strips the trailing two response bytes, leaving the serial number.
    	byte[] serialNumber = new byte[Data.length-2];
    	System.arraycopy(Data, 0, serialNumber, 0, Data.length-2);
    	return serialNumber;				
    }
    
    public byte[] LoadKeys() throws SCException
    {
    	// PC/SC load-keys command: P2 0x00 picks key slot 0 and Lc 0x06 precedes six key bytes.
    	byte[] keyLocation = new byte[]{(byte)0xFF, (byte)0x82, (byte)0x00,
    			            			(byte)0x00, (byte)0x06, (byte)0xFF, (byte)0xFF,
    			            			(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
    	return Transmit(keyLocation, 0x9000, "LOAD KEYS");
    }
    
    public byte[] MifareAuthenticate() throws SCException
    {
    	// Authenticates block 0x14 (20) with key type 0x60 and key slot 0, the slot LoadKeys
    	// fills.
    	return Transmit(new byte[]{(byte)0xFF, (byte)0x86, (byte)0x00,
    			                   (byte)0x00, (byte)0x05, (byte)0x01, (byte)0x00,
    			                   (byte)0x14, (byte)0x60, (byte)0x00
    			                  }, 0x9000, "AUTHENTICATE MIFARE");
    }
    
    public byte[] MifareValueOperation(int newBalance, int neewBalance) throws SCException
    {
    	byte[] addressBuffer = new byte[21];
		addressBuffer[0] = (byte)0xFF;
		addressBuffer[1] = (byte)0xD6;
		addressBuffer[2] = (byte)0x0;
		addressBuffer[3] = (byte)20;
		addressBuffer[4] = 0x10;
		
		byte[] value = convertBigEndianToLittleEndianByteArray(newBalance);
		byte[] valueReverse = convertBigEndianToLittleEndianByteArray(neewBalance);
		byte[] value_1 = convertBigEndianToLittleEndianByteArray(newBalance);
		
		// Value block layout: value, inverted value, value
		for (int i=0; i<4; i++)
		{
			addressBuffer[5 + i] = value[i];
			addressBuffer[9 + i] = valueReverse[i];
			addressBuffer[13 + i] = value_1[i];
			
		}
		// The trailing pairs are address 20 (0x14) and its complement 0xEB, repeated twice,
		// matching the layout WriteValue builds.
		addressBuffer[17] = 20;
		addressBuffer[18] = (byte) 0xEB;
		addressBuffer[19] = 20;
		addressBuffer[20] = (byte) 0xEB;
		
		// These calls only print the command and response hex; their return values are discarded.
		bytesToHex(addressBuffer);
		 
		byte[] response = Transmit(addressBuffer);
		bytesToHex(response);
		
		return response;
    }
    
    public byte[] ReadBlock(int BlockNo) throws SCException
    {
    	return readBinary(BlockNo);
    }
    
    public void WriteBlock(int BlockNo, byte[] Data) throws SCException
    {
    	updateBinary(BlockNo, Data);
    }
    
    public void RestoreValue(int BlockNo) throws SCException
    {
    	Transmit(new byte[]{}, 0x6300, "MIFARE RESTORE");
    }
    
    public void IncreaseValue(int BlockNo, int Number) throws SCException
    {
    	// The amount goes little-endian, so 1 becomes 01 00 00 00; status 0x6300 is the expected
    	// result for these value commands.
    	byte[] valueBuffer = new byte[]{(byte)Number, (byte)(Number >> 8), (byte)(Number >> 16), (byte)(Number >>> 24)};
    	byte[] Data = new byte[9];
    	Data[0] = (byte)0xFF;
    	Data[1] = (byte)0xF1;
    	Data[2] = (byte)(BlockNo >> 8);
    	Data[3] = (byte)BlockNo;
    	Data[4] = (byte)0x04;
    	System.arraycopy(valueBuffer, 0, Data, 5, 4);
    	Transmit(Data, 0x6300, "MIFARE INCREMENT");
    }
    
    public void DecreaseValue(int BlockNo, int Number) throws SCException
    {
    	byte[] valueBuffer = new byte[]{(byte)Number, (byte)(Number >> 8), (byte)(Number >> 16), (byte)(Number >>> 24)};
    	byte[] Data = new byte[9];
    	Data[0] = (byte)0xFF;
    	// Same layout as IncreaseValue, with INS 0xF0 instead of 0xF1.
    	Data[1] = (byte)0xF0;
    	Data[2] = (byte)(BlockNo >> 8);
    	Data[3] = (byte)BlockNo;
    	Data[4] = (byte)0x04;
    	System.arraycopy(valueBuffer, 0, Data, 5, 4);
    	Transmit(Data, 0x6300, "MIFARE DECREMENT");
    }
    
    public void TransferValue(int BlockNo) throws SCException
    {
    	Transmit(new byte[]{}, 0x6300, "MIFARE TRANSFER");
    }
    
    public boolean KeyAuthority(int BlockNo, byte KeyType, byte[] Keys) throws SCException
    {
    	// Key B (0x61) uses slot 1 and any other key type uses slot 0; the slot is both the load
    	// target and the key number given to authenticate.
    	int KeysType = (KeyType == (byte)0x61) ? 1 : 0;
    	byte[] keyLocation = new byte[]{(byte)0xFF, (byte)0x82, (byte)0x00,
						(byte)KeysType, (byte)0x06, (byte)0x00, (byte)0x00,
						(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
		// Keys is copied over the six zero bytes, so it must be at most six bytes long; shorter
		// keys keep trailing zeros.
		System.arraycopy(Keys, 0, keyLocation, 5, Keys.length);
		Transmit(keyLocation, 0x9000, "LOAD KEY");
    	byte[] Authenticate = new byte[]{(byte)0xFF, (byte)0x86, (byte)0x00,
						                 (byte)0x00, (byte)0x05, (byte)0x01, (byte)(BlockNo >> 8),
						                 (byte)BlockNo, KeyType, (byte)KeysType};
		Transmit(Authenticate, 0x9000, "GENERAL AUTHENTICATE");
    	// Never returns false; any failure has to come as an exception.
    	return true;
    }
    
    public void ReadCard() throws SCException
    {
    	try
    	{
    		this.setCardActive(true);
    		KeyAuthority(0x01, MifareClassic.KEY_TYPE_A, 
    					new byte[]{(byte)0xFF, (byte)0xFF, (byte)0xFF, 
    					           (byte)0xFF, (byte)0xFF, (byte)0xFF});
    		ReadValue(0x01);
    		WriteValue(0x01, 1000);
    		IncreaseValue(0x01, 1);
    		TransferValue(0x01);
    		ReadValue(0x01);
    		DecreaseValue(0x01, 2);
    		TransferValue(0x01);
    		ReadValue(0x01);
    	}
    	catch(Exception ex)
    	{
    		// Any exception, runtime ones included, is rewrapped with its message only, without
    		// attaching the cause.
    		throw new SCException("Read card fail: " + ex.getMessage());
    	}
    	finally
    	{
        	// Runs on success and on failure; an SCException thrown here replaces any exception
        	// from the try block.
        	this.setCardActive(false);
    	}
    }
    
    public int ReadValue(int BlockNo) throws SCException
    {
    	byte[] ValueBytes =  readBinary(BlockNo);
    	// The masks keep sign extension from leaking between bytes, so E8 03 00 00 reads as 1000.
    	return (ValueBytes[0] & 0xFF) +
    		   ((ValueBytes[1] << 8) & 0xFF00) +
    		   ((ValueBytes[2] << 16) & 0xFF0000) +
    		   ((ValueBytes[3] << 24) & 0xFF000000);
    }
    
    public void WriteValue(int BlockNo, int Value) throws SCException
    {
    	byte[] Data = new byte[16];
    	Data[0] = (byte)Value;
    	Data[1] = (byte)(Value >> 8);
    	Data[2] = (byte)(Value >> 16);
    	Data[3] = (byte)(Value >>> 24);
    	// Value 1000 in block 1 gives E8 03 00 00 17 FC FF FF E8 03 00 00 01 FE 01 FE.
    	Data[4] = (byte)~Data[0];
    	Data[5] = (byte)~Data[1];
    	Data[6] = (byte)~Data[2];
    	Data[7] = (byte)~Data[3];
    	Data[8] = Data[0];
    	Data[9] = Data[1];
    	Data[10] = Data[2];
    	Data[11] = Data[3];
    	Data[12] = (byte)BlockNo;
    	Data[13] = (byte)~BlockNo;
    	Data[14] = (byte)BlockNo;
    	Data[15] = (byte)~BlockNo;
    	updateBinary(BlockNo, Data);
    }
    
    public void ErasePR533EEProm() throws SCException
    {
    	// Sends one registry entry: address 0xA000 with value 0xFF.
    	writeRegistry(0xA000, new byte[]{(byte)0xFF});
    }
}
