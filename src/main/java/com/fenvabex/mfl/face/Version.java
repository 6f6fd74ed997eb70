/*
 * Parses a dotted major.minor.patch string into three shorts and keeps an expiry date string,
 * using "unavailable" when none is given.
 */
package com.fenvabex.mfl.face;

public class Version
{
	private final short major;
	private final short minor;
	private final short patch;

	private final String expiryDate;

	public Version(final String version, final String expirationDate)
	{
		// Needs at least three numeric parts: for example "2.10.3" gives 2, 10, 3. Fewer parts
		// throw ArrayIndexOutOfBoundsException, and values that are not shorts throw
		// NumberFormatException.
		String parts[] = version.split("\\.");
		major = Short.parseShort(parts[0]);
		minor = Short.parseShort(parts[1]);
		patch = Short.parseShort(parts[2]);
		if (expirationDate != null)
		{
			this.expiryDate = expirationDate;
		} else
		{
			this.expiryDate = "unavailable";
		}
	}

	public String getExpiryDate() { return expiryDate; }
	public short getMajor() { return major; }
	public short getMinor() { return minor; }
	public short getPatch() { return patch; }
}
