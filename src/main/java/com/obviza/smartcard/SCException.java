/*
 * Checked exception for the card classes, carrying an optional message and wrapped Exception
 * cause.
 */
package com.obviza.smartcard;

public class SCException extends Exception  
{
	private static final long serialVersionUID = -7466330288320126152L;

	public SCException()
	{
		super();
	}
	
	public SCException(String message)
	{
		super(message);
	}
	
	public SCException(String message, Exception e)
	{
		super(message, e);
	}
}
