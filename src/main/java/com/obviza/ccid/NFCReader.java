package com.obviza.ccid;

import android.app.PendingIntent;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;

import com.obviza.smartcard.Card;
import com.obviza.smartcard.SCException;

import java.io.IOException;

/**
 *   NFC reader implement
 */
public class NFCReader implements IReader
{
	private NfcAdapter adapter =null;
	private IsoDep isoDep;
	private PendingIntent pendingIntent;
	/**
	 * is card present in termial
	 * */
	public boolean isCardPresent() {
		return false;
	}
	/**
	 * bit mask to log level
	 */
    private int logMask = 0;
    
    /**
     * log flag: log IO message
     */
    public static int LOG_INFO = 1;
    
    /**
     * log flag: log apdu message
     */
    public static int LOG_APDU = 1<<1;
    
	public NFCReader(IsoDep isodep) {
       this.isoDep = isodep;		
	}  	 

	public NFCReader (PendingIntent intent ,NfcAdapter adt) {
       this.pendingIntent = intent;
       this.adapter = adt;
	}
	/**
	 * close card
	 * @return void
	 */
	public void Close() {
		try {
			isoDep.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
     * Not supported by this reader
     * @return always null
     * */
	public byte[] ConnectCard(byte dwPreferredProtocols) {
		return null ;
	}
	  /**
     * Connect a card that match type
     * */
	public Card ConnectCard(String cardType,byte pol) throws SCException, IOException {
        byte[] history = isoDep.getHistoricalBytes();
        if (history == null) {
            history = new byte[0];
        }

        // build an ATR from the historical bytes; the last byte is the TCK checksum
        byte[] atr = new byte[5 + history.length];
        atr[0] = 0x3B;
        // T0 sets the TD1-present bit and K, the count of historical bytes; K is a nibble, so this
        // layout holds for 0 to 15 of them.
        atr[1] = (byte)(0x80 | (byte)(history.length));
        // TD1 announces TD2 and protocol T=0; TD2 below gives T=1 and ends the interface bytes.
        atr[2] = (byte)0x80;
        atr[3] = 0x01;
        System.arraycopy(history, 0, atr, 4, history.length);
        // TCK is the XOR of T0 through the last historical byte; 0x81 folds in TD1 and TD2. With 3
        // historical bytes the ATR is 8 bytes long and T0 is 0x83.
        int tck = 0x81 ^ (0x80 | history.length);
        for (int i=0; i< history.length; i++) {
            tck ^= history[i]&0xFF;
        }
        atr[atr.length-1]=(byte) tck;
        Card card =null;
		try {
			// cardType must name a Card subclass with an accessible no-argument constructor.
			card=(Card)Class.forName(cardType).newInstance();
		} catch (ClassNotFoundException e) {
			 throw new SCException("class not found",e);
		} catch (InstantiationException e) {
			throw new SCException("instantiation fail",e);
		} catch (IllegalAccessException e) {
			throw new SCException("illegal access",e);
		}
		card.AttachReader(this);
		// A card that rejects the built ATR is discarded with an exception, never returned.
		if (!card.IdentifyCard(atr)) {
			throw new SCException("this card is not "+cardType);
		}
		return card;
	}
	 
	/**
	 * is card event happen
	 * */
	public void WaitCardEvent(int millisec) {		
	}
	/**
	 * start communication with the reader
	 * @return void
	 */
	public void Open() throws SCException {
		// Connect and timeout run only once; a later Open on a live link changes nothing.
		if (isoDep.isConnected()) return;		
			try {
				isoDep.connect();
				// Transceive timeout, in milliseconds.
				isoDep.setTimeout(10000);							
			} catch (IOException e) {
					e.printStackTrace();
					throw new SCException(e.getMessage());
			}		
	}
	
	/**
	 * Not supported by this reader
	 * */
	public byte[] Read() {
		return null;
	}
	/**
	 * The interface for application to call
	 * */
	public byte[] Transmit(byte[] cmd_apdu)
			throws SCException {	
		if ((logMask & LOG_APDU) == LOG_APDU) {
			toHexString(cmd_apdu);
		}
		byte[] recieve;
		try {
			recieve=isoDep.transceive(cmd_apdu);
		} catch (IOException e) {
			throw new SCException("transmit fail",e);			
		}
		if ((logMask & LOG_APDU) == LOG_APDU) {
			toHexString(recieve);
		}

		return recieve;
	}
	
	/**
	 * Not supported by this reader
	 * */
	public void Write(byte[] cmd_apdu) {			
	}
	
	 /**
     * logging hook; does nothing for this reader
     * */
    public final void logData(String data) {
    }
    /**
     * Debug level
     * */
    public void logLevel(int level) {
        // Replaces the whole mask; LOG_INFO | LOG_APDU (3) enables both.
        logMask = level;
    }
/**
 * convert byte array to hex string
 * @param bytes source data
 * @return string object that present hex data
 */
	private  static String toHexString(byte[] bytes) {
		String hex = "";
		for(int i =0 ; i< bytes.length; i++)
		{
			hex += " "+String.format("%02X", bytes[i]);
		}
		return hex;
	}
	public void DisConnectCard(){		
	}
	
	 public byte[] ConnectCard(int io,byte dwPreferredProtocols) {
		 return null;
	 }
	 public Card ConnectCard(String cardType,int type,byte feature){
		 return null;
	 }
	 
}
