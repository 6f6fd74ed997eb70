package com.obviza.smartcard.emv;

/**
 * Primary account number of an application
 */
public class AccountInfo
{
	private final String accountNumber;

	AccountInfo(String accountNumber)
	{
		this.accountNumber = accountNumber;
	}

	public String getAccountNumber()
	{
		return accountNumber;
	}
}
