/*
 * Drives a paired Bluetooth NFC reader as a CcidReader over an RFCOMM socket. getReaders builds
 * one instance per bonded device whose name matches; Open or OpenEx connects the socket and loads
 * fixed CCID descriptor values, and Open then tries to power the RF field. Write frames each
 * command as 00 00 FF, payload, two's-complement checksum, 00. Read consumes a 6-byte status
 * packet, then collects a frame sized by bytes 4..7, drops its 3-byte prefix and verifies the
 * checksum. The three-argument Transmit wraps the inherited one and enforces the trailing status
 * word, and setEventListener forwards ACL connect and disconnect broadcasts to an Activity.
 */
package com.obviza.ccid;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.obviza.smartcard.Card;
import com.obviza.smartcard.SCException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BTNfcReader extends CcidReader  {
	
	/**
	 * Card-type bit flags; ConnectCard maps FELICA_424, FELICA_212 and ISO14443_B to codes 3, 2
	 * and 1, and every other value, combinations included, to 0.
	 */
	public static final int CARD_TYPE_A		        = 0x01;
    public static final int CARD_ISO14443_B	        = 0x02;
    public static final int CARD_FELICA_212			= 0x04;
    public static final int CARD_FELICA_424			= 0x08;
    public static final int CARD_B_P                = 0x10;
    public static final int CARD_PICO_PASS          = 0x20; 
    public static final int CARD_EMV_201            = 0x40;
    
    public BluetoothSocket socket = null;
	public BluetoothDevice device = null;
	public OutputStream   outputStream = null;
	public InputStream inputStream  = null;
	public BluetoothAdapter adapter = null;
	public String deviceName = "";
	/**
	 * Counted in 1 ms idle polls by getSlotStatusRaw and Read; only polls that find no data are
	 * counted and the counter is never reset, so this bounds the total idle time of one read.
	 */
	public int timeout = 1000; //milli seconds for I/O timeout
	/**
	 * Set by ConnectCard once deactivateCard succeeds; DisConnectCard sends its release command
	 * only while this is true.
	 */
	public boolean cardConnected = false;

	private BroadcastReceiver receiver = null;
	private BTEventListener listener = null;
	private Activity activity = null;
	/**
	 * Last SW1SW2 parsed by the three-argument Transmit, stored even when it does not match the
	 * expected value.
	 */
	private int statusWord = 0;
	private final int statusMaskHigh = 0xfffc;
	private final int statusMaskLow = 0xfffd;
	private final int statusMaskCode = 0xffb0;
	
	public BTNfcReader(BluetoothAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	/**
	 * Sums the first len bytes as signed values and returns 256 minus the sum as a byte, so data
	 * plus checksum totals 0 mod 256; for D4 02 the sum is -44 + 2 = -42, giving 298, which
	 * truncates to 0x2A, and 0xD4 + 0x02 + 0x2A = 256.
	 */
	private static byte twosComplementChecksum(byte[] data, int len) {
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum += data[i];
        }
        return (byte) (256 - checksum);
    }
	
	/**
	 * Requires setEventListener to have run, since listener starts as null.
	 */
	public static void notifyConnected(BTNfcReader reader)
    {
		
		reader.listener.onConnected();
    }
	
	/**
	 * sec picks a secure or insecure RFCOMM socket; retry is the number of extra connect attempts,
	 * so retry = 2 allows up to three socket.connect calls before an SCException is thrown.
	 */
	private void openConnection(boolean sec, int retry) throws SCException
    {
    	if(device == null){
    		throw new SCException("no BlueTooth Reader paired");
    		
    	}
    	
    	UUID uuid = UUID.fromString("");

    	try {
    		if (sec)
    		{
    			socket = device.createRfcommSocketToServiceRecord(uuid);
    		}
    		else
    		{
    			socket = device.createInsecureRfcommSocketToServiceRecord(uuid);    			
    		}
    		
	    } catch(IOException e){
	
	    	throw new SCException("createRfcommSocket fail: " + e.getMessage(), e);
	    }
	
	    // Discovery is cancelled before connecting because an ongoing Bluetooth discovery slows
	    // down connections.
	    adapter.cancelDiscovery();
	
	    while (true)
		{
	    	try {
				socket.connect();
				outputStream = socket.getOutputStream();
				inputStream  = socket.getInputStream();
				break;
			} catch (IOException e1) {
				if (retry == 0) {
					throw new SCException("Bluetooth connect fail: " + e1.getMessage(), e1);
				}
				retry--;
			} 
		}
    	
		// Fixed descriptor values are written into the inherited CCID fields only after both
		// streams are obtained.
		features        = 0x0004047E;
        maxMessageLength   = 0x0111;
        readTimeout     = 0x00FE;
        defaultClock    = 0x000e65;
        maxBaud         = 0x000cf080;
        logData("Bluetooth Opened");
    }
    
    /**
     * Sends nothing: it joins each byte's formatted text, each preceded by a space, into one
     * string for TestTDA.
     */
    private static String sendXfrBlock(byte[] block)
    {
        String output = "";
        for (int i = 0; i < block.length; i++)
        {
             output = output + " " + String.format("", block[i]);
        }
        return output;
    }
    
    /**
     * Unregistering removes the receiver for both filters it was registered with, so no further
     * connect events arrive until setEventListener runs again.
     */
    public static void notifyDisconnected(BTNfcReader reader)
    {
    	
    	reader.listener.onDisConnected();
    	reader.activity.unregisterReceiver(reader.receiver);
    }
	
    /**
     * Sends a fixed command and fails unless the reply ends in status 0x9000; Open tries it twice
     * and ignores both failures.
     */
    private byte[] powerRfField() throws SCException 
    {
            return Transmit(new byte[] { }, 0x9000, "RF Field");
    }
    
    private byte[] setParameter(byte param) throws SCException
    {
            return Transmit(new byte[] { }, 0x9000, "SetParameter");
    }
    
    /**
     * Reads exactly six bytes, one per read call, polling available() with 1 ms sleeps; the
     * timeout and any I/O error are rethrown as SCException, and the message shows timeout / 1000
     * in whole seconds, so 500 shows as 0.
     */
    private byte[] getSlotStatusRaw(int timeout) throws SCException
    {
    	byte[] b = new byte[6];
        int waitTime = 0;	
        int i = 0;
        
        try
        {
            while (true)
            {
                if (inputStream.available() > 0){
                	b[i] = (byte)inputStream.read();
                	i += 1;
                	if (i == 6) break;
                	continue;
                }
                	

                Thread.sleep(1);
                waitTime++;

                if (waitTime > timeout)
                    throw new Exception("read timeout (" + Integer.toString(timeout / 1000) + " seconds), \n");
            }

        } catch (Exception e ) {

            throw new SCException("read fail: " + e.getMessage(), e);
        }
        
        return b;
    }
    
    /**
     * Sends a fixed command requiring 0x9000; ConnectCard treats its success as the card being
     * connected.
     */
    private void deactivateCard(byte how) throws SCException
    {
            Transmit(new byte[] { }, 0x9000, "InActivateDeactivateCard");
    }
    
    /**
     * Returns an empty list when no devices are bonded or none match; each match gets its own
     * reader that shares the given adapter.
     */
    public static List<BTNfcReader> getReaders(BluetoothAdapter adapter)
    {
    	List<BTNfcReader> ccidList = new ArrayList<BTNfcReader>();
    	Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
    	if (pairedDevices.size() > 0) {

    		for (BluetoothDevice d : pairedDevices) {
    			String deviceName = d.getName();
    			
    			if (deviceName.equals("") || deviceName.equals("")) {
    				BTNfcReader b = new BTNfcReader(adapter);
    				b.setDevice(d);
    				deviceName = d.getName();
    				ccidList.add(b);
    			}
    		}
    	}
    	
    	return ccidList;
    }
    
    /**
     * True only when the command transmits and the status is 0x9000; any exception, a transport
     * failure included, yields false.
     */
    public boolean CheckPresence()
    {
            byte[] cmd = { };
            try
            {
                    Transmit(cmd, 0x9000, "Check Presence");
                    return true;
            } catch (Exception e) {
            	return false;
            }
    }
    
    /**
     * The config command goes out first, while the streams are still open, and its failure is only
     * printed; the closes share one try, so a failing close skips those after it.
     */
    @Override
    public void Close() {
		
		try {
	        Transmit(new byte[] { }, 0x9000, "HSU Config");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(outputStream != null) outputStream.close();
			if(inputStream != null) inputStream.close();
			if (socket != null) socket.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		logData("Bluetooth Closed");
    }
	
    
    /**
     * Example: CARD_FELICA_212 (0x04) maps to 2, while CARD_TYPE_A | CARD_ISO14443_B (0x03) maps
     * to 0. deactivateCard is tried twice and a second failure is swallowed, leaving cardConnected
     * unchanged; super.ConnectCard runs either way.
     */
    public Card ConnectCard(String readerName, int cardPresent) throws SCException, IOException {
        int cardType = cardPresent;
        if (cardType == CARD_FELICA_424)
            cardType = 3;
        else if (cardType == CARD_FELICA_212)
            cardType = 2;
        else if (cardType == CARD_ISO14443_B)
            cardType = 1;
        else
        	cardType = 0;
        
        try
        {
            deactivateCard((byte)cardType);
            cardConnected = true;
        } catch (Exception e) { 
        	try {
	        	deactivateCard((byte)cardType);
	        	cardConnected = true;
        	} catch (Exception e2) { }
        }
        
        return super.ConnectCard(readerName, 0, (byte) 3);
    }

    /**
     * If the release command throws, cardConnected stays true and PowerOff is not reached.
     */
    @Override
    public void DisConnectCard() throws SCException {
		
        if (cardConnected) {
        	Transmit(new byte[] { }, 0x9000, "InRelease");
        	cardConnected = false;
        }

        PowerOff();
	}
    
	/**
	 * SDK 10 and above uses the insecure socket and older versions the secure one, with no connect
	 * retries; Open can return with the RF field unpowered because both powerRfField failures are
	 * swallowed.
	 */
	@Override
	public void Open() throws SCException {

		if (Build.VERSION.SDK_INT >= 10)
			openConnection(false, 0);
		else
			openConnection(true, 0);
		
        try
        {
            powerRfField();
        } catch (Exception e) { 
        	try {
	            powerRfField();
        	} catch (Exception e2) { }
        }
	}
	
	/**
	 * Same socket choice as Open, but with caller-chosen retries and without powering the RF
	 * field.
	 */
	public void OpenEx(int retry) throws SCException {

		if (Build.VERSION.SDK_INT >= 10)
			openConnection(false, retry);
		else
			openConnection(true, retry);
	}
	
	@Override
    public byte[] Read() throws SCException 
    {
	
		try {
			// The status packet must arrive before the response frame; it is only logged, then
			// discarded.
			byte[] slotStatus = getSlotStatusRaw(timeout);
	    	if ((logFlags & LOG_CCID) == LOG_CCID) logBytes("", slotStatus);
		    
		    int curTimeout = timeout;
		    
			// The 384-byte buff caps the frame size, and each read is limited to the space left in
			// it, so the copy never overruns.
			byte[] buff = new byte[384];
			byte[] buff_tmp = new byte[256];
		    int returnLength, total = 0;
			int waitTime = 0;
		  
			// expected frame size; replaced by the length field (bytes 4..7) once the header is in
			int sz = 11;
		
			while (total < sz)
		    {
				
				if (inputStream.available() > 0){
					returnLength = inputStream.read(buff_tmp, 0, Math.min(buff_tmp.length, buff.length - total));
			        System.arraycopy(buff_tmp, 0, buff, total, returnLength);
			        total += returnLength;
			        if (total > 7) {
			        	// Little-endian 32-bit length in bytes 4..7, plus 14; for 05 00 00 00 the
			        	// loop expects 5 + 13 + 1 = 19 bytes, and it is recomputed after every
			        	// chunk once eight bytes are in.
			        	long frameLength = (long) ((buff[4] & 255) + (buff[5] << 8 & 65280) + (buff[6] << 16 & 16711680)) + ((long) (buff[7] & 255) << 24) + 13 + 1;
			        	if (frameLength > buff.length)
			        		throw new SCException("respond length exceeds buffer size");
			        	sz = (int) frameLength;
			        }
			        continue;
				}
				
			    Thread.sleep(1);
			    waitTime++;

			    if (waitTime > curTimeout)
			    {
			      throw new Exception("read timeout (" + Integer.toString(curTimeout / 1000) + " seconds), \n");
			    }
		    }
		    // Drops the first three bytes, so a 19-byte frame gives 16 bytes of data.
		    byte[] data = new byte[total - 3];
		    System.arraycopy(buff, 3, data, 0, data.length);
		    
		    // After logging, the last byte of data must equal the two's-complement checksum of all
		    // bytes before it.
		    if ((logFlags & LOG_CCID) == LOG_CCID) logBytes("", data);
		    		    
		    //check CRC
		    if ( twosComplementChecksum(data, data.length-1) != data[data.length-1] )
		        throw new SCException("respond CRC error");
		    	
		    return data; 
		
		} catch ( Exception e ) { 
			// Every failure, SCException included, is rewrapped with its message only.
			throw new SCException(e.getMessage());
		}
		
    }
	
    /**
     * Sets a parameter, waits 2 s, sends FF F4 followed by the six bytes in atr, then sets the
     * parameter again; if Transmit throws, the second setParameter is not run.
     */
    public String TestTDA() throws SCException 
    {
    	byte[] response;
        String result = "";
        
        setParameter((byte)56);
        try
        {
        	Thread.sleep(2000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        byte[] atr = new byte[] { 0x60, 0x00, 0x01, 0x6e, 0x00, 0x0f };
        byte[] cmd = new byte[atr.length + 2];
        cmd[0] = (byte)0xff;
        cmd[1] = (byte)0xf4;
        System.arraycopy(atr, 0, cmd, 2, atr.length);
        response = Transmit(cmd, 0x9000, "TDA Communication");
        setParameter((byte)48);
        result = result + "" + sendXfrBlock(response);
        return result;
    }
    
	/**
	 * A null info rethrows the inner exception unchanged; otherwise it is wrapped with info. The
	 * last two response bytes form SW1SW2, so a reply ending 90 00 yields 0x9000.
	 */
	public final byte[] Transmit(byte[] buffer, int resultStatus, String info) throws SCException {
        byte[] response;

        try
        {
            response = Transmit(buffer);
        }
        catch (SCException e)
        {
        	if (info == null)
                throw e;     
            else
            	throw new SCException(info + " transmit failed", e);
        }

        if (response == null || response.length < 2)
            throw new SCException(info + " SW1/2 not available");
        
        statusWord = ( response[response.length-2] & 0xFF ) << 8 | ( response[response.length-1] & 0xFF );

        if (statusWord != resultStatus)
        	throw new SCException(info + " SW1/2 error: " + String.format("", statusWord));

        return response;
    }
	
	/**
	 * The frame is five bytes longer than buffer, so a 2-byte command gives 7 bytes; the checksum
	 * covers only buffer, not the 00 00 FF prefix.
	 */
	@Override
    public void Write(byte[] buffer) throws SCException 
    {               
    	byte[] data = new byte[5+buffer.length];
	    data[0] = (byte)0x00;
	    data[1] = (byte)0x00;            
	    data[2] = (byte)0xff;
	    System.arraycopy(buffer, 0, data, 3, buffer.length);
	    data[data.length-2] = twosComplementChecksum(buffer, buffer.length);
	    data[data.length-1] = (byte)0x00;
		try {
	    	if ((logFlags & LOG_CCID) == LOG_CCID) logBytes("CMD:", data);
	    	outputStream.write(data);
			outputStream.flush();

		} catch (Exception e) {
			throw new SCException("write fail: " + e.getMessage(), e);
		}  
        
    }
    
    /**
     * Empty until setDevice runs.
     */
    public String getReaderName()
    {
      return deviceName;
    }
    
    @Override
    public boolean isCardPresent()
    {
      return CheckPresence();
    }
    
    /**
     * Empty and final, so logData calls in this class and its subclasses do nothing.
     */
    @Override
    public final void logData(String info) { }
	
	public void setDevice(BluetoothDevice device)
    {
		this.deviceName = device.getName();
		this.device     = device;
    }
	
	/**
	 * The activity must implement BTEventListener, otherwise the cast throws ClassCastException.
	 */
	public void setEventListener(Activity activity) {
		this.activity = activity;
		this.listener = (BTEventListener)activity;
		
		receiver = new BroadcastReceiver() {
	        @Override
	        public final void onReceive(Context context, Intent intent)
	        {
	            String action = intent.getAction();

	            // Only ACL_CONNECTED and ACL_DISCONNECTED are registered below, so the other
	            // branches never see their actions.
	            if ("android.bluetooth.device.action.FOUND".equals(action))
	            {
	                
	            }
	            else if ("android.bluetooth.device.action.ACL_CONNECTED".equals(action))
	            {
	            	BTNfcReader.notifyConnected(BTNfcReader.this);
	            }
	            else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action))
	            {
	                
	            }
	            else if ("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED".equals(action))
	            {

	            }
	            else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action))
	            {
	            	
	            	BTNfcReader.notifyDisconnected(BTNfcReader.this);
	            }
		}};		

	    IntentFilter filterOn  = new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED");
	    IntentFilter filterOff = new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED");
	
	    activity.registerReceiver(receiver, filterOn);
	    activity.registerReceiver(receiver, filterOff);
	}
}
