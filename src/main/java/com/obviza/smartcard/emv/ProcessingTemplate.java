package com.obviza.smartcard.emv;

/**
 * A value from the PSE's FCI proprietary template
 */
public class ProcessingTemplate
{
	private final ByteUtil2 value;

	public ProcessingTemplate(ByteUtil2 value)
	{
		this.value = value;
	}
}
