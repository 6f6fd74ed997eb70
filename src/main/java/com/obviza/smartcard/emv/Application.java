package com.obviza.smartcard.emv;

import java.util.Date;

/**
 * One EMV application of a card, filled by TlvParser
 */
public class Application
{
	TagData aid;
	Dol pdol;
	Afl afl;
	AccountInfo accountInfo;
	Date expirationDate;
	String cardholderName;
	private boolean initialized = false;

	public TagData getAid()
	{
		return aid;
	}

	/** @return the PDOL, or null when the FCI has none */
	public Dol getPdol()
	{
		return pdol;
	}

	public Afl getAfl()
	{
		return afl;
	}

	/** @return the account, or null when no record gave a PAN */
	public AccountInfo getAccountInfo()
	{
		return accountInfo;
	}

	public Date getExpirationDate()
	{
		return expirationDate;
	}

	public String getCardholderName()
	{
		return cardholderName;
	}

	/** @return true once processing options were read */
	public boolean isInitialized()
	{
		return initialized;
	}

	public void setInitialized()
	{
		initialized = true;
	}
}
