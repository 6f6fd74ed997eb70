/*
 * Reads an ICASH card's balance, card number, points, validity dates and four transaction log
 * records into public fields. ReadICASH drives the whole sequence: it reads the balance first,
 * then selects a path of PF, DF and EF files before each group of record reads, so the order of
 * the Select calls decides which file each ReadRecord targets.
 */
package com.obviza.smartcard;

public class ICASHCard extends FISC2Card  
{	
	public int Balance;
	public int Point;
	public String CardNumber;
	public String ValidToDate;
	public String ValidFromDate;
	public String[] TxnLog = new String[5];

    @Override
    public boolean IdentifyCard(byte[] ATR)
    {
    	try
    	{
    		// The card counts as identified whenever selecting the application throws no
    		// SCException; the ATR is not examined.
    		this.SelectApplication(FISC2_CARD_AID);
    		return true;
    	}
    	catch(SCException ex)
    	{
    		return false;
    	}
    }
    
    public byte[] ReadBalance(int address) throws SCException
    {
    	// Splits the 16-bit address big-endian, so 0x9507 becomes 0x95, 0x07 as the command's P1
    	// and P2.
    	byte[] addressBuffer = new byte[]{(byte)(address >> 8), (byte)address};
    	byte[] Data = Transmit(new byte[]{(byte)0x00, (byte)0x5C, addressBuffer[0], addressBuffer[1], (byte) 0x08},
    						   0x9000, 
    						   "READ BALANCE");
    	// Drops the last two response bytes and returns the rest.
    	byte[] ValueBytes = new byte[Data.length-2];
    	System.arraycopy(Data, 0, ValueBytes, 0, Data.length-2);
    	return ValueBytes;
    }
    
    private void parseTxnRecord(int Index, byte[] LogData)
    {
    	String record = String.format("",
    								  LogData[10],
    								  LogData[11],
    								  LogData[12],
    								  LogData[13]);
    	if(LogData[31] == 0x31 || LogData[31] == 0x51)
    		record += "";
    	else
    		record += "";
		byte[] valueBuffer = new byte[8];
		System.arraycopy(LogData, 32, valueBuffer, 0, 8);
		// Bytes 32 to 39 are parsed as decimal text; non-digit content raises
		// NumberFormatException.
		int value = Integer.parseInt(new String(valueBuffer));
		record += String.format("", value);
		// ReadICASH fills only indexes 1 to 4, so TxnLog[0] stays null.
		TxnLog[Index] = record;  		  
    }
    
    public void ReadICASH() throws SCException
    {
    	try
    	{
    		byte[] Data = ReadBalance(0x9507);
    		// The balance bytes must be ASCII decimal digits; a NumberFormatException here is not
    		// caught by the SCException handler below.
    		Balance = Integer.parseInt(new String(Data));
        	SelectPF();
    		SelectDF(0x7110);
    		SelectEF(0x7101);
    		Data = ReadRecord((byte)0x02, 0x50);
    		CardNumber = new String(Data);
    		SelectPF();
    		SelectDF(0x7011);
    		SelectEF(0x7003);
    		Data = ReadRecord((byte)0x01, 0x50);
    		String pointBuffer = String.format("",
    									 Data[4],
    									 Data[5],
    									 Data[6],
    									 Data[7]);
    		// Point is added to and never reset here, so a second call adds onto the previous
    		// total.
    		Point += Integer.parseInt(pointBuffer);
    		Data = ReadRecord((byte)0x02, 0x50);
   			pointBuffer = String.format("",
   					 				   Data[4],
   					 				   Data[5],
   					 				   Data[6],
   					 				   Data[7]);
    		Point += Integer.parseInt(pointBuffer);
    		SelectEF(0x7004);
    		Data = ReadRecord((byte)0x01, 0x50);
    		ValidToDate = String.format("",
    			     					Data[0],
    			     					Data[1],
    			     					Data[2],
    			     					Data[3]);
    		Data = ReadRecord((byte)0x02, 0x50);
    		ValidFromDate = String.format("",
    			     					  Data[0],
    			     					  Data[1],
    			     					  Data[2],
    			     					  Data[3]);
    		SelectEF(0x7009);
    		Data = ReadRecord((byte)0x01, 0x50);
    		parseTxnRecord(1, Data);
    		Data = ReadRecord((byte)0x02, 0x50);
    		parseTxnRecord(2, Data);
    		Data = ReadRecord((byte)0x03, 0x50);
    		parseTxnRecord(3, Data);
    		Data = ReadRecord((byte)0x04, 0x50);
    		parseTxnRecord(4, Data);
		}
		catch (SCException e)
		{
			// Prints the trace and rethrows, so callers still see the failure.
			e.printStackTrace();
			throw e;
		}
    }
}
