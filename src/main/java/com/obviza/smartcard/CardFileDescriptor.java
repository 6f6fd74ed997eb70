/*
 * Parses a raw descriptor byte array into wrapper objects and summary fields in one pass started
 * by the constructor. Byte 0 is the header, and the upper nibble of byte 1 is a bitmap saying
 * which of up to four parameter bytes follow; a present fourth byte becomes the next bitmap and
 * opens another section. After the sections, the low nibble of byte 1 gives a count of extra
 * bytes, and the last array byte is taken as trailer when any section type was nonzero.
 */
package com.obviza.smartcard;

public final class CardFileDescriptor 
{
	/*- - - - - - - - - - 
	 * INTERNALS 
	 - - - - - - - - - -*/
	public static String[] nibbleBits = 
	{
		"0000", "0001", "0010", "0011",
		"0100", "0101", "0110", "0111",
		"1000", "1001", "1010", "1011",
		"1100", "1101", "1110", "1111"
	};
	
	private byte[] rawBytes;
	
	public DescriptorByte headerByte;
	public DescriptorByte lengthByte;	
	public DescriptorByte firstParams[];
	public DescriptorByte secondParams[];
	public DescriptorByte thirdParams[];
	public DescriptorByte fourthParams[];
	public DescriptorByte extraBytes[];
	public DescriptorByte trailerByte;
	
	private byte lastType;
	public byte typeCode;
	public byte flags;
	public boolean enabled;
	public int maxLength;
	public int maxBlocks;
	public byte maxRecord;
	public byte upperNibble;
	public byte lowerNibble;
	public byte writeFlag;

	/**
	 * Defaults are set first, so maxRecord stays 32 and writeFlag stays 1 unless a later section
	 * overrides them; the array must hold at least two bytes.
	 */
	public CardFileDescriptor(byte[] descriptour) 
	{
		rawBytes = null;
		headerByte = null;
		lengthByte = null;
		firstParams = new DescriptorByte[5];
		secondParams = new DescriptorByte[5];
		thirdParams = new DescriptorByte[5];
		fourthParams = new DescriptorByte[5];
		extraBytes = null;
		trailerByte = null;
		lastType = 0;
		typeCode = 0;
		flags = 0;
		enabled = false;
		maxLength = 0;
		maxBlocks = 0;
		maxRecord = 32;
		upperNibble = 0;
		lowerNibble = 0;
		writeFlag = 1;
		
		rawBytes = descriptour;
		parseStructure(descriptour);
	}
	
	private void parseStructure(byte[] d)
	{
		// Each present parameter advances currentByte before reading, so the first parameter read
		// is d[2]; sections are stored from array index 1 upward.
		int currentByte = 1;
		int section = 1;
		headerByte = new DescriptorByte(d[0]);
		lengthByte = new DescriptorByte(d[1]);
		byte firstByte = d[1];
		boolean trailerByteFound = false;

		while (currentByte < d.length)
		{
			// Upper nibble tells which parameter bytes of this section follow
			byte bitmap = (byte)((firstByte >> 4) & 0xF);
	
			/*** Section parsing ***/
			//First params section
			if ((bitmap & 0x1) > 0)
			{
				currentByte++;
				firstParams[section] = new DescriptorByte(d[currentByte]);
				int[] maxLengthList = new int[]
				{
					372, 372, 558, 744,
					1116, 1488, 1860, 0,
					0, 512, 768, 1024,
					1536, 2048, 0, 0
				};
				int[] maxBlocksList = new int[]
				{
					0, 1, 2, 4,
					8, 16, 32, 0,
					12, 20, 0, 0,
					0, 0, 0, 0
				};
				if (section == 1)
				{
					// Both names read the same byte: its upper nibble indexes maxLengthList and
					// its lower nibble maxBlocksList, so 0x13 gives maxLength 372 and maxBlocks 4.
					byte recordLenByte = firstParams[1].value;
					byte blocksNumByte = firstParams[1].value;
					maxLength = maxLengthList[(recordLenByte >> 4) & 0xF];
					maxBlocks = maxBlocksList[(blocksNumByte & 0xF)];
				}
				else if (section == 2)
				{
					// When this nibble is 0 or 1, section 2 assigns flags outright, dropping bits
					// OR-ed in by section 1's fourth byte.
					int fileTypeCode = firstParams[2].value & 0xF;
					if (fileTypeCode == (0x00))
					{
						flags = 0x01;
						typeCode = 0x01;
					}
					else if (fileTypeCode == (0x01))
					{
						flags = 0x02;
						typeCode = 0x02;
					}
				}
				else if ((section > 2) && (lastType == 0x01))
					maxRecord = firstParams[section].value;
			}
	
			//Second params section
			if ((bitmap & 0x2) > 0)
			{
				currentByte++;
				secondParams[section] = new DescriptorByte(d[currentByte]);
				// lastType still holds the previous section's type here, since it is updated only
				// after the fourth byte, so maxRecord and the nibble pair change only after a
				// section declaring type 0x01.
				if ((section > 2) && (lastType == 0x01))
				{
					upperNibble = (byte)((secondParams[section].value >> 4) & 0xF);
					lowerNibble = (byte)(secondParams[section].value & 0xF);
				}
			}
	
			//Third params section
			if ((bitmap & 0x4) > 0)
			{
				currentByte++;
				thirdParams[section] = new DescriptorByte(d[currentByte]);
				// Only sections 3 and later touch writeFlag: 0x01 clears it, 0x00 sets it, any
				// other value leaves it.
				if ((section != 1) && (section > 2))
				{
					if (thirdParams[section].value == 0x01)
						writeFlag = 0;
					else if (thirdParams[section].value == 0x00)
						writeFlag = 1;
				}
			}
	
			//Fourth params section
			if ((bitmap & 0x8) > 0)
			{
				currentByte++;
				// The fourth byte doubles as the bitmap for the next pass; without it the loop
				// breaks and section parsing ends.
				firstByte = d[currentByte];
				fourthParams[section] = new DescriptorByte(firstByte);
				byte fileTypeCode = (byte)(fourthParams[section].value & 0xF);
				if (section == 1)
				{
					if (fileTypeCode == 0x00)
						typeCode = 0x01;
					else if (fileTypeCode == 0x01)
						typeCode = 0x02;
				}
				//Apply types
				if (fileTypeCode == 0x00)
					flags |= 0x01;
				else if (fileTypeCode == 0x01)
					flags |= 0x02;
				else if (fileTypeCode == 0x0F)
					flags |= 0x08;			
				//Save type and check
				lastType = (byte)(fourthParams[section].value & 0xF);
				if (lastType != 0x00)
					trailerByteFound = true;
				section++;
			}
			else break;
		}
	
		//Default type when none was found
		if (typeCode == 0)
		{
			// Falls back to type 0x01 when neither section 1's fourth byte nor section 2's first
			// byte set a type.
			typeCode = 0x01;
			flags |= 0x01;
		}
	
		//Extra bytes
		int noBytes = lengthByte.value & 0xF;
		// Extra bytes start right after the last parameter read: low nibble 2 with currentByte 5
		// reads d[6] and d[7].
		extraBytes = new DescriptorByte[noBytes];
		for (int bytes = 0; bytes < noBytes; bytes++)
		{
			extraBytes[bytes] = new DescriptorByte(d[currentByte + 1 + bytes]);
		}
	
		if (trailerByteFound)
			trailerByte = new DescriptorByte(d[d.length - 1]);
	}
	
	/*- - - - - - - - - - 
	 * INTERNAL CLASSES 
	 - - - - - - - - - -*/
	
	public final class DescriptorByte
	{
		public byte value;

		public DescriptorByte(byte value)
		{
			this.value = value;
		}

		@Override
		public final String toString()
		{
			String bitString = "";
			
			return String.format(bitString, value);
		}
	}
}
