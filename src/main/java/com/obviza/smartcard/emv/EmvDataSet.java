package com.obviza.smartcard.emv;

/**
 * What the FCI of the Payment System Environment gives
 */
public class EmvDataSet
{
	private byte[] dfName;
	private ProcessingTemplate processingTemplate;
	private TagData tagData;
	private ByteUtil2 sfi;

	public EmvDataSet()
	{
	}

	public void setDfName(byte[] dfName)
	{
		this.dfName = dfName;
	}

	public void setProcessingTemplate(ProcessingTemplate processingTemplate)
	{
		this.processingTemplate = processingTemplate;
	}

	public void setTagData(TagData tagData)
	{
		this.tagData = tagData;
	}

	public void setSfi(ByteUtil2 sfi)
	{
		this.sfi = sfi;
	}

	/** SFI of the directory file */
	public ByteUtil2 getSfi()
	{
		return sfi;
	}
}
