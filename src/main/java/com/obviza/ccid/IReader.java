package com.obviza.ccid;

import com.obviza.smartcard.Card;
import com.obviza.smartcard.SCException;

import java.io.IOException;

/**
 * A smart card reader: the transport a Card sends its APDUs through
 */
public interface IReader
{
	/** start communication with the reader */
	void Open() throws SCException;

	/** end communication with the reader */
	void Close();

	/** read one message from the reader */
	byte[] Read() throws SCException;

	/** write one message to the reader */
	void Write(byte[] data) throws SCException;

	/** send a command APDU, return the response with its status word */
	byte[] Transmit(byte[] apdu) throws SCException;

	/** power the card in the first slot, return its ATR */
	byte[] ConnectCard(byte preferredProtocols) throws SCException;

	/** power the card in a slot, return its ATR */
	byte[] ConnectCard(int slot, byte preferredProtocols) throws SCException;

	/** connect the card and return it as an instance of the named Card class */
	Card ConnectCard(String cardClass, byte preferredProtocols) throws SCException, IOException;

	/** connect the card in a slot and return it as an instance of the named Card class */
	Card ConnectCard(String cardClass, int slot, byte preferredProtocols) throws SCException, IOException;

	/** power the card off */
	void DisConnectCard() throws SCException;

	/** wait for a card event */
	void WaitCardEvent(int event) throws SCException;

	/** is a card in the reader */
	boolean isCardPresent() throws SCException;

	/** set the log flags */
	void logLevel(int level);

	/** log one line */
	void logData(String data);
}
