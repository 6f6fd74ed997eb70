package com.obviza.smartcard.b;

/**
 * A block exchange with the reader failed
 */
public class ExchangeException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ExchangeException(String message)
	{
		super(message);
	}
}
