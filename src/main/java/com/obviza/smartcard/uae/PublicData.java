/*
 * Parses a flat stream of tag-length-value records from the card's public data and keeps each
 * recognised value as a raw byte array. A value lands either in a field of this object or in the
 * HomeAddress or WorkAddress object it holds. ParseData walks the records and hands each tag and
 * value to getTagName, which stores the value and returns a label. ParseData uses that label to
 * append a readable line to a running dump string, then prints the dump. Values are kept
 * undecoded: getCardNumber converts its bytes to text and getIDNumber to hex, and toString returns
 * the dump.
 */
package com.obviza.smartcard.uae;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PublicData {

	private byte[] residencyType;

	private byte[] occupation;

	public byte[] FieldofStudy;

	private byte[] HomeAddress_SF3_DataSigned;

	public byte[] PlaceofStudyArabic;

	private byte[] WorkAddress_SF5_DataSigned;

	public byte[] MotherFullNameArabic;

	public byte[] HolderSignatureImage;

	private byte[] idType;

	private byte[] residencyNumber;

	public byte[] CardHolderData_SF7_Signature;

	public byte[] PlaceOfBirthArabic;

	public byte[] PassportCountryDescriptionEnglish;

	private byte[] sponsorName;

	public byte[] OccupationEnglish;

	public byte[] FieldofStudyEnglish;

	public byte[] FieldofStudyArabic;

	private byte[] photographyDataSigned;

	public byte[] MotherFullNameEnglish;

	public byte[] DegreeDescriptionArabic;

	private byte[] fullName;

	private byte[] arabicFullName;

	public byte[] QualificationLevelDescriptionArabic;

	public byte[] QualificationLevelDescriptionEnglish;

	public byte[] DateofGraduation;

	public byte[] SponsorUnifiedNumber;

	private byte[] sponsorNumber;

	private byte[] photographySignature;

	private byte[] arabicTitle;

	public byte[] PassportType;

	private byte[] maritalStatus;

	private byte[] moiRootCertificate;

	public byte[] CompanyNameArabic;

	public byte[] PassportIssueDate;

	private byte[] sex;

	public byte[] DegreeDescriptionEnglish;

	public byte[] CompanyNameEnglish;

	public byte[] OccupationArabic;

	public byte[] PassportNumber;

	/**
	 * No case in getTagName writes this field, and the same holds for husbandIDN, motherFirstName,
	 * arabicMotherFirstName and photographySignature, so each holds a value only after its setter
	 * is called.
	 */
	private byte[] familyID;

	private byte[] husbandIDN;

	private byte[] idNumber;

	private byte[] cardNumber;

	/**
	 * Stored from tag 0x6203. Its dump line is hex and, past 100 bytes, shows only the first 14
	 * bytes, but the field keeps every byte.
	 */
	private byte[] photography;

	public byte[] PassportCountryDescriptionArabic;

	public byte[] OccupationTypeArabic;

	public byte[] QualificationLevel;

	private byte[] issueDate;

	private byte[] expiryDate;

	private byte[] residencyExpiryDate;

	public byte[] PassportCountry;

	private byte[] sponsorType;

	public byte[] PlaceOfBirthEnglish;

	public byte[] OccupationField;

	private byte[] title;

	private byte[] nationality;

	private byte[] arabicNationality;

	private byte[] dateOfBirth;

	public byte[] PassportExpiryDate;

	private byte[] motherFirstName;

	private byte[] arabicMotherFirstName;

	public byte[] PlaceofStudyEnglish;

	public byte[] OccupationTypeEnglish;

	/**
	 * No tag case writes this field or HomeAddress_SF3_Signature, so they are set only through
	 * their setters, while the matching _DataSigned fields are filled from tags 0x6312 and 0x651e.
	 */
	private byte[] WorkAddress_SF5_Signature;

	private byte[] HomeAddress_SF3_Signature;

	/**
	 * getTagName writes address tags into these two objects, so replacing either one through its
	 * setter changes where later parses store address values.
	 */
	public WorkAddress WorkAddress = new WorkAddress();

	public HomeAddress HomeAddress = new HomeAddress();

	/**
	 * Collects the text from every ParseData call on this object and is never cleared, so parsing
	 * twice appends the second record list after the first.
	 */
	private String dump = "";

	// Hex dump; arrays longer than 100 bytes are truncated to the first 14 bytes
	private static String bytesToHex(byte[] t) {
		// Each byte becomes a space and two upper-case hex digits, so {0x0A, 0xFF} gives " 0A FF".
		// For a 250-byte array only 14 bytes are written, and the suffix reports 236 skipped.
		int len = t.length;
		if (len > 100) {
			len = 14;
		}
		String r = "";
		for (int i = 0; i < len; i++) {
			r += " " + String.format("%02X", t[i]);
		}
		if (t.length > 100) {
			r += " (" + (t.length - len) + " bytes skiped)";
		}

		return r;
	}

	/**
	 * Expects a 2-byte big-endian header tag and a 2-byte big-endian total length, followed by
	 * records of a 2-byte tag, a 2-byte length and that many value bytes. Each record's value is
	 * stored through getTagName as a side effect of building its dump line, and the whole dump is
	 * printed to standard output at the end.
	 */
	public void ParseData(byte[] offpublicdata) throws IOException {

		// ByteArrayInputStream.available returns the exact number of bytes left, which the length
		// check inside the loop relies on.
		InputStream in = new ByteArrayInputStream(offpublicdata);
		// Each two-byte value is built high byte first: bytes 7A 02 give 0x7A02. When the stream
		// is exhausted, read returns -1, and -1 << 8 makes the combined value negative.
		int headerTag = in.read() << 8 | in.read();
		int totalLength = in.read() << 8 | in.read();
		// The header tag is looked up with a null value and only its label is used; for the SF
		// container tags and 0x7A02 or 0x7A03 nothing is stored. If the input has fewer than four
		// bytes, totalLength comes out negative and the loop never runs.
		dump += String.format("%04X %s ", headerTag, getTagName(headerTag, null)) + String.format(" total %d bytes\n", totalLength);
		// Counts bytes consumed after the 4-byte header, so totalLength is compared against
		// records only, not against the header.
		int total = 0;
		// Every record adds at least 4 to total, so the loop ends. If the last record crosses
		// totalLength, total goes past it and the loop stops without error.
		while (total < totalLength) {
			// For bytes E1 01 00 03 followed by three value bytes, tagOff is 0xE101 and tagLen is
			// 3. total grows by 7, and the value is labelled IDNumber and stored in idNumber.
			int tagOff = (in.read() << 8 | in.read());
			int tagLen = (in.read() << 8 | in.read());
			// A negative tag or length means the stream ended inside a record header, and a length
			// beyond the remaining bytes means the value is cut short. Either way parsing stops
			// with an IOException, but fields and dump lines from earlier records stay set.
			if (tagOff < 0 || tagLen < 0 || tagLen > in.available()) {
				throw new IOException("Truncated public data");
			}
			// A fresh array per record means each stored field refers to its own array rather than
			// a buffer reused by later records.
			byte[] tagVal = new byte[tagLen];
			// Because available was checked above, a ByteArrayInputStream delivers all tagLen
			// bytes in this single read.
			in.read(tagVal, 0, tagLen);
			total += 4;
			total += tagLen;
			// Tags 0xAxxx and 0xExxx hold text, the rest is dumped as hex
			int tagType = tagOff & 0xf000;
			// Text tags are decoded with the platform default charset. Both branches must keep
			// calling getTagName with tagVal, since that call is what stores the value. Container
			// tags such as 0x7001 fall into the hex branch, so the records nested in their value
			// are not looked up on their own.
			if (tagType == 0xa000 || tagType == 0xe000) {
				dump += String.format("%s:%s", getTagName(tagOff, tagVal), new String(tagVal));
			} else {
				dump += String.format("%s:%s", getTagName(tagOff, tagVal), bytesToHex(tagVal));
			}
			dump += "\n";
		}

		System.out.println(dump);
	}

	/**
	 * Getters return the stored array itself, not a copy, so a caller changing its bytes changes
	 * this object's value. A field whose tag never appeared is returned as null.
	 */
	public byte[] getArabicFullName() {
		return arabicFullName;
	}

	public byte[] getArabicMotherFirstName() {
		return arabicMotherFirstName;
	}

	public byte[] getArabicNationality() {
		return arabicNationality;
	}

	public byte[] getArabicTitle() {
		return arabicTitle;
	}

	/**
	 * Returns the array stored from tag 0x6312, held in HomeAddress_SF3_DataSigned.
	 */
	public byte[] getCardHolderData_SF3_DataSigned() {
		return HomeAddress_SF3_DataSigned;
	}

	/**
	 * Returns a field that only its setter fills; parsing never writes it.
	 */
	public byte[] getCardHolderData_SF3_Signature() {
		return HomeAddress_SF3_Signature;
	}

	/**
	 * Returns the array stored from tag 0x651e, held in WorkAddress_SF5_DataSigned.
	 */
	public byte[] getCardHolderData_SF5_DataSigned() {
		return WorkAddress_SF5_DataSigned;
	}

	public byte[] getCardHolderData_SF5_Signature() {
		return WorkAddress_SF5_Signature;
	}

	public byte[] getCardHolderData_SF7_Signature() {
		return CardHolderData_SF7_Signature;
	}

	/**
	 * Builds a new String from the raw bytes with the platform default charset on each call; the
	 * value arrives under text tag 0xE102.
	 */
	public String getCardNumber() {
		return new String(cardNumber);
	}

	public byte[] getCompanyNameArabic() {
		return CompanyNameArabic;
	}

	public byte[] getCompanyNameEnglish() {
		return CompanyNameEnglish;
	}

	public byte[] getDateOfBirth() {
		return dateOfBirth;
	}

	public byte[] getDateofGraduation() {
		return DateofGraduation;
	}

	public byte[] getDegreeDescriptionArabic() {
		return DegreeDescriptionArabic;
	}

	public byte[] getDegreeDescriptionEnglish() {
		return DegreeDescriptionEnglish;
	}

	public byte[] getExpiryDate() {
		return expiryDate;
	}

	public byte[] getFamilyID() {
		return familyID;
	}

	public byte[] getFieldofStudy() {
		return FieldofStudy;
	}

	public byte[] getFieldofStudyArabic() {
		return FieldofStudyArabic;
	}

	public byte[] getFieldofStudyEnglish() {
		return FieldofStudyEnglish;
	}

	public byte[] getFullName() {
		return fullName;
	}

	public byte[] getHolderSignatureImage() {
		return HolderSignatureImage;
	}

	/**
	 * Returns the live object that getTagName writes into, so a later parse updates what the
	 * caller already holds.
	 */
	public HomeAddress getHomeAdress() {
		return HomeAddress;
	}

	public byte[] getHusbandIDN() {
		return husbandIDN;
	}

	/**
	 * Unlike getCardNumber, renders the bytes through bytesToHex: bytes 31 32 give " 31 32" with a
	 * leading space, although the dump shows the same tag 0xE101 as text. A value over 100 bytes
	 * is shortened to 14 bytes as in bytesToHex.
	 */
	public String getIDNumber() {
		return bytesToHex(idNumber);
	}

	public byte[] getIDType() {
		return idType;
	}

	public byte[] getIssueDate() {
		return issueDate;
	}

	public byte[] getMOIRootCertificate() {
		return moiRootCertificate;
	}

	public byte[] getMaritalStatus() {
		return maritalStatus;
	}

	public byte[] getMotherFirstName() {
		return motherFirstName;
	}

	public byte[] getMotherFullNameArabic() {
		return MotherFullNameArabic;
	}

	public byte[] getMotherFullNameEnglish() {
		return MotherFullNameEnglish;
	}

	public byte[] getNationality() {
		return nationality;
	}

	public byte[] getOccupation() {
		return occupation;
	}

	public byte[] getOccupationArabic() {
		return OccupationArabic;
	}

	public byte[] getOccupationEnglish() {
		return OccupationEnglish;
	}

	public byte[] getOccupationField() {
		return OccupationField;
	}

	public byte[] getOccupationTypeArabic() {
		return OccupationTypeArabic;
	}

	public byte[] getOccupationTypeEnglish() {
		return OccupationTypeEnglish;
	}

	public byte[] getPassportCountry() {
		return PassportCountry;
	}

	public byte[] getPassportCountryDescriptionArabic() {
		return PassportCountryDescriptionArabic;
	}

	public byte[] getPassportCountryDescriptionEnglish() {
		return PassportCountryDescriptionEnglish;
	}

	public byte[] getPassportExpiryDate() {
		return PassportExpiryDate;
	}

	public byte[] getPassportIssueDate() {
		return PassportIssueDate;
	}

	public byte[] getPassportNumber() {
		return PassportNumber;
	}

	public byte[] getPassportType() {
		return PassportType;
	}

	public byte[] getPhotography() {
		return photography;
	}

	public byte[] getPhotography_DataSigned() {
		return photographyDataSigned;
	}

	public byte[] getPhotography_Signature() {
		return photographySignature;
	}

	public byte[] getPlaceOfBirthArabic() {
		return PlaceOfBirthArabic;
	}

	public byte[] getPlaceOfBirthEnglish() {
		return PlaceOfBirthEnglish;
	}

	public byte[] getPlaceofStudyArabic() {
		return PlaceofStudyArabic;
	}

	public byte[] getPlaceofStudyEnglish() {
		return PlaceofStudyEnglish;
	}

	public byte[] getQualificationLevel() {
		return QualificationLevel;
	}

	public byte[] getQualificationLevelDescriptionArabic() {
		return QualificationLevelDescriptionArabic;
	}

	public byte[] getQualificationLevelDescriptionEnglish() {
		return QualificationLevelDescriptionEnglish;
	}

	public byte[] getResidencyExpiryDate() {
		return residencyExpiryDate;
	}

	public byte[] getResidencyNumber() {
		return residencyNumber;
	}

	public byte[] getResidencyType() {
		return residencyType;
	}

	public byte[] getSex() {
		return sex;
	}

	public byte[] getSponsorName() {
		return sponsorName;
	}

	public byte[] getSponsorNumber() {
		return sponsorNumber;
	}

	public byte[] getSponsorType() {
		return sponsorType;
	}

	public byte[] getSponsorUnifiedNumber() {
		return SponsorUnifiedNumber;
	}

	// Stores the value of a known tag and returns the tag's name
	public String getTagName(int tag, byte[] b) {
		// Every case that names a field overwrites it with b, so a tag seen twice keeps its last
		// value, and a null b sets a field of this class to null. Unknown tags store nothing and
		// return their hex code plus a tab: 0x1234 gives "1234\t".
		switch (tag) {
		// The home-address cases and the work-address cases return the same labels, such as
		// AddressTypeCode, so their dump lines are told apart only by their order.
		case 0x2201:
			HomeAddress.setAddressTypeCode(b);
			return "AddressTypeCode";
		case 0x2203:
			HomeAddress.setEmirateCode(b);
			return "EmirateCode";
		case 0x2206:
			HomeAddress.setCityCode(b);
			return "CityCode";
		case 0x220c:
			HomeAddress.setAreaCode(b);
			return "AreaCode";
		case 0x2316:
			WorkAddress.setAddressTypeCode(b);
			return "AddressTypeCode";
		case 0x231a:
			WorkAddress.setEmirateCode(b);
			return "EmirateCode";
		case 0x231d:
			WorkAddress.setCityCode(b);
			return "CityCode";
		case 0x2323:
			WorkAddress.setAreaCode(b);
			return "AreaCode";
		case 0x2515:
			occupation = b;
			return "Occupation";
		case 0x2516:
			maritalStatus = b;
			return "MaritalStatus";
		case 0x2518:
			sponsorType = b;
			return "SponsorType";
		case 0x2519:
			sponsorNumber = b;
			return "SponsorNumber";
		case 0x251b:
			residencyType = b;
			return "ResidencyType";
		case 0x2523:
			OccupationField = b;
			return "OccupationField";
		case 0x2527:
			PassportType = b;
			return "PassportType";
		case 0x252b:
			QualificationLevel = b;
			return "QualificationLevel";
		case 0x252e:
			FieldofStudy = b;
			return "FieldofStudy";
		case 0x4306:
			issueDate = b;
			return "IssueDate";
		case 0x4307:
			expiryDate = b;
			return "ExpiryDate";
		case 0x430f:
			dateOfBirth = b;
			return "DateOfBirth";
		case 0x451d:
			residencyExpiryDate = b;
			return "ResidencyExpiryDate";
		case 0x4529:
			PassportIssueDate = b;
			return "PassportIssueDate";
		case 0x452a:
			PassportExpiryDate = b;
			return "PassportExpiryDate";
		case 0x4531:
			DateofGraduation = b;
			return "DateofGraduation";
		case 0x6203:
			photography = b;
			return "Photography";
		case 0x6204:
			photographyDataSigned = b;
			return "Photography_DataSigned";
		case 0x6215:
			HomeAddress.setDataSignature(b);
			return "DataSignature";
		case 0x6312:
			HomeAddress_SF3_DataSigned = b;
			return "CardHolderData_SF3_DataSigned";
		case 0x632b:
			WorkAddress.setDataSignature(b);
			return "DataSignature";
		case 0x651e:
			WorkAddress_SF5_DataSigned = b;
			return "CardHolderData_SF5_DataSigned";
		case 0x661f:
			moiRootCertificate = b;
			return "MOIRootCertificate";
		case 0x6732:
			HolderSignatureImage = b;
			return "HolderSignatureImage";
		case 0x6733:
			CardHolderData_SF7_Signature = b;
			return "CardHolderData_SF7_Signature";
		// The SF and address container tags only return a label. ParseData dumps their whole value
		// as hex.
		case 0x7001:
			return "SF1";
		case 0x7002:
			return "SF2";
		case 0x7003:
			return "SF3";
		case 0x7005:
			return "SF5";
		case 0x7006:
			return "SF6";
		case 0x7007:
			return "SF7";
		case 0x7a02:
			return "HomeAddress";
		case 0x7a03:
			return "WorkAddress";
		case 0xa204:
			HomeAddress.setEmirateDescriptionArabic(b);
			return "EmirateDescriptionArabic";
		case 0xa207:
			HomeAddress.setCityDescriptionArabic(b);
			return "CityDescriptionArabic";
		case 0xa209:
			HomeAddress.setStreetArabic(b);
			return "StreetArabic";
		case 0xa20d:
			HomeAddress.setAreaDescriptionArabic(b);
			return "AreaDescriptionArabic";
		case 0xa20f:
			HomeAddress.setBuildingNameArabic(b);
			return "BuildingNameArabic";
		case 0xa308:
			arabicTitle = b;
			return "ArabicTitle";
		case 0xa309:
			arabicFullName = b;
			return "ArabicFullName";
		case 0xa30d:
			arabicNationality = b;
			return "ArabicNationality";
		case 0xa318:
			WorkAddress.setCompanyNameArabic(b);
			return "CompanyNameArabic";
		case 0xa31b:
			WorkAddress.setEmirateDescriptionArabic(b);
			return "EmirateDescriptionArabic";
		case 0xa31e:
			WorkAddress.setCityDescriptionArabic(b);
			return "CityDescriptionArabic";
		case 0xa321:
			WorkAddress.setStreetArabic(b);
			return "StreetArabic";
		case 0xa324:
			WorkAddress.setAreaDescriptionArabic(b);
			return "AreaDescriptionArabic";
		case 0xa326:
			WorkAddress.setBuildingNameArabic(b);
			return "BuildingNameArabic";
		case 0xa337:
			PlaceOfBirthArabic = b;
			return "PlaceOfBirthArabic";
		case 0xa510:
			MotherFullNameArabic = b;
			return "MotherFullNameArabic";
		case 0xa51a:
			sponsorName = b;
			return "SponsorName";
		case 0xa521:
			OccupationTypeArabic = b;
			return "OccupationTypeArabic";
		// 0xA524 and 0xE525 fill this object's company name fields, while 0xA318 and 0xE319 fill
		// the WorkAddress ones, and both pairs print the same dump labels.
		case 0xa524:
			CompanyNameArabic = b;
			return "CompanyNameArabic";
		case 0xa52c:
			DegreeDescriptionArabic = b;
			return "DegreeDescriptionArabic";
		case 0xa52f:
			PlaceofStudyArabic = b;
			return "PlaceofStudyArabic";
		case 0xa539:
			OccupationArabic = b;
			return "OccupationArabic";
		case 0xa53b:
			PassportCountryDescriptionArabic = b;
			return "PassportCountryDescriptionArabic";
		case 0xa53d:
			QualificationLevelDescriptionArabic = b;
			return "QualificationLevelDescriptionArabic";
		case 0xa53f:
			FieldofStudyArabic = b;
			return "FieldofStudyArabic";
		case 0xe101:
			idNumber = b;
			return "IDNumber";
		case 0xe102:
			cardNumber = b;
			return "CardNumber";
		case 0xe202:
			HomeAddress.setLocationCode(b);
			return "LocationCode";
		case 0xe205:
			HomeAddress.setEmirateDescriptionEnglish(b);
			return "EmirateDescriptionEnglish";
		case 0xe208:
			HomeAddress.setCityDescriptionEnglish(b);
			return "CityDescriptionEnglish";
		case 0xe20a:
			HomeAddress.setStreetEnglish(b);
			return "StreetEnglish";
		case 0xe20b:
			HomeAddress.setPOBox(b);
			return "POBox";
		case 0xe20e:
			HomeAddress.setAreaDescriptionEnglish(b);
			return "AreaDescriptionEnglish";
		case 0xe210:
			HomeAddress.setBuildingNameEnglish(b);
			return "BuildingNameEnglish";
		case 0xe211:
			HomeAddress.setFlatNo(b);
			return "FlatNo";
		case 0xe212:
			HomeAddress.setResidentPhoneNumber(b);
			return "ResidentPhoneNumber";
		case 0xe213:
			HomeAddress.setMobilePhoneNumber(b);
			return "MobilePhoneNumber";
		case 0xe214:
			HomeAddress.setEmail(b);
			return "Email";
		case 0xe305:
			idType = b;
			return "IDType";
		case 0xe30a:
			title = b;
			return "Title";
		case 0xe30b:
			fullName = b;
			return "FullName";
		case 0xe30c:
			sex = b;
			return "Sex";
		case 0xe30e:
			nationality = b;
			return "Nationality";
		case 0xe319:
			WorkAddress.setCompanyNameEnglish(b);
			return "CompanyNameEnglish";
		case 0xe31c:
			WorkAddress.setEmirateDescriptionEnglish(b);
			return "EmirateDescriptionEnglish";
		case 0xe31f:
			WorkAddress.setCityDescriptionEnglish(b);
			return "CityDescriptionEnglish";
		case 0xe320:
			WorkAddress.setStreetEnglish(b);
			return "StreetEnglish";
		case 0xe322:
			WorkAddress.setPOBox(b);
			return "POBox";
		case 0xe325:
			WorkAddress.setAreaDescriptionEnglish(b);
			return "AreaDescriptionEnglish";
		case 0xe327:
			WorkAddress.setBuildingNameEnglish(b);
			return "BuildingNameEnglish";
		case 0xe328:
			WorkAddress.setLandPhoneNo(b);
			return "LandPhoneNo";
		case 0xe329:
			WorkAddress.setMobilePhoneNumber(b);
			return "MobilePhoneNumber";
		case 0xe32a:
			WorkAddress.setEmail(b);
			return "Email";
		// E336 and E520 are labelled by their own code and keep no value. As 0xE000-range tags,
		// their bytes still appear as text in the dump.
		case 0xe336:
			return "E336";
		case 0xe338:
			PlaceOfBirthEnglish = b;
			return "PlaceOfBirthEnglish";
		case 0xe511:
			MotherFullNameEnglish = b;
			return "MotherFullNameEnglish";
		case 0xe517:
			SponsorUnifiedNumber = b;
			return "SponsorUnifiedNumber";
		case 0xe51c:
			residencyNumber = b;
			return "ResidencyNumber";
		case 0xe520:
			return "E520";
		case 0xe522:
			OccupationTypeEnglish = b;
			return "OccupationTypeEnglish";
		case 0xe525:
			CompanyNameEnglish = b;
			return "CompanyNameEnglish";
		case 0xe526:
			PassportNumber = b;
			return "PassportNumber";
		case 0xe528:
			PassportCountry = b;
			return "PassportCountry";
		case 0xe52d:
			DegreeDescriptionEnglish = b;
			return "DegreeDescriptionEnglish";
		case 0xe530:
			PlaceofStudyEnglish = b;
			return "PlaceofStudyEnglish";
		case 0xe53a:
			OccupationEnglish = b;
			return "OccupationEnglish";
		case 0xe53c:
			PassportCountryDescriptionEnglish = b;
			return "PassportCountryDescriptionEnglish";
		case 0xe53e:
			QualificationLevelDescriptionEnglish = b;
			return "QualificationLevelDescriptionEnglish";
		case 0xe540:
			FieldofStudyEnglish = b;
			return "FieldofStudyEnglish";
		}
		// Reached for any tag without a case, including the header tag when it is not a container
		// code.
		return String.format("%04X\t", tag);
	}

	public byte[] getTitle() {
		return title;
	}

	public WorkAddress getWorkAdress() {
		return WorkAddress;
	}

	/**
	 * Setters store the given array reference as is. A later ParseData call overwrites any field
	 * whose tag it meets.
	 */
	public void setArabicFullName(byte[] arabicFullName) {
		this.arabicFullName = arabicFullName;
	}

	public void setArabicMotherFirstName(byte[] arabicMotherFirstName) {
		this.arabicMotherFirstName = arabicMotherFirstName;
	}

	public void setArabicNationality(byte[] arabicNationality) {
		this.arabicNationality = arabicNationality;
	}

	public void setArabicTitle(byte[] arabicTitle) {
		this.arabicTitle = arabicTitle;
	}

	public void setCardHolderData_SF3_DataSigned(byte[] cardHolderData_SF3_DataSigned) {
		HomeAddress_SF3_DataSigned = cardHolderData_SF3_DataSigned;
	}

	public void setCardHolderData_SF3_Signature(byte[] cardHolderData_SF3_Signature) {
		this.HomeAddress_SF3_Signature = cardHolderData_SF3_Signature;
	}

	public void setCardHolderData_SF5_DataSigned(byte[] cardHolderData_SF5_DataSigned) {
		WorkAddress_SF5_DataSigned = cardHolderData_SF5_DataSigned;
	}

	public void setCardHolderData_SF5_Signature(byte[] cardHolderData_SF5_Signature) {
		this.WorkAddress_SF5_Signature = cardHolderData_SF5_Signature;
	}

	public void setCardHolderData_SF7_Signature(byte[] cardHolderData_SF7_Signature) {
		CardHolderData_SF7_Signature = cardHolderData_SF7_Signature;
	}

	public void setCardNumber(byte[] cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setCompanyNameArabic(byte[] companyNameArabic) {
		CompanyNameArabic = companyNameArabic;
	}

	public void setCompanyNameEnglish(byte[] companyNameEnglish) {
		CompanyNameEnglish = companyNameEnglish;
	}

	public void setDateOfBirth(byte[] dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public void setDateofGraduation(byte[] dateofGraduation) {
		DateofGraduation = dateofGraduation;
	}

	public void setDegreeDescriptionArabic(byte[] degreeDescriptionArabic) {
		DegreeDescriptionArabic = degreeDescriptionArabic;
	}

	public void setDegreeDescriptionEnglish(byte[] degreeDescriptionEnglish) {
		DegreeDescriptionEnglish = degreeDescriptionEnglish;
	}

	public void setExpiryDate(byte[] expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setFamilyID(byte[] familyID) {
		this.familyID = familyID;
	}

	public void setFieldofStudy(byte[] fieldofStudy) {
		FieldofStudy = fieldofStudy;
	}

	public void setFieldofStudyArabic(byte[] fieldofStudyArabic) {
		FieldofStudyArabic = fieldofStudyArabic;
	}

	public void setFieldofStudyEnglish(byte[] fieldofStudyEnglish) {
		FieldofStudyEnglish = fieldofStudyEnglish;
	}

	public void setFullName(byte[] fullName) {
		this.fullName = fullName;
	}

	public void setHolderSignatureImage(byte[] holderSignatureImage) {
		HolderSignatureImage = holderSignatureImage;
	}

	/**
	 * Replaces the object that getTagName writes home-address tags into; values already parsed
	 * into the old object are not moved across.
	 */
	public void setHomeAdress(HomeAddress homeAdress) {
		HomeAddress = homeAdress;
	}

	public void setHusbandIDN(byte[] husbandIDN) {
		this.husbandIDN = husbandIDN;
	}

	public void setIDNumber(byte[] iDNumber) {
		idNumber = iDNumber;
	}

	public void setIDType(byte[] iDType) {
		idType = iDType;
	}

	public void setIssueDate(byte[] issueDate) {
		this.issueDate = issueDate;
	}

	public void setMOIRootCertificate(byte[] moiRootCertificate) {
		this.moiRootCertificate = moiRootCertificate;
	}

	public void setMaritalStatus(byte[] maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public void setMotherFirstName(byte[] motherFirstName) {
		this.motherFirstName = motherFirstName;
	}

	public void setMotherFullNameArabic(byte[] motherFullNameArabic) {
		MotherFullNameArabic = motherFullNameArabic;
	}

	public void setMotherFullNameEnglish(byte[] motherFullNameEnglish) {
		MotherFullNameEnglish = motherFullNameEnglish;
	}

	public void setNationality(byte[] nationality) {
		this.nationality = nationality;
	}

	public void setOccupation(byte[] occupation) {
		this.occupation = occupation;
	}

	public void setOccupationArabic(byte[] occupationArabic) {
		OccupationArabic = occupationArabic;
	}

	public void setOccupationEnglish(byte[] occupationEnglish) {
		OccupationEnglish = occupationEnglish;
	}

	public void setOccupationField(byte[] occupationField) {
		OccupationField = occupationField;
	}

	public void setOccupationTypeArabic(byte[] occupationTypeArabic) {
		OccupationTypeArabic = occupationTypeArabic;
	}

	public void setOccupationTypeEnglish(byte[] occupationTypeEnglish) {
		OccupationTypeEnglish = occupationTypeEnglish;
	}

	public void setPassportCountry(byte[] passportCountry) {
		PassportCountry = passportCountry;
	}

	public void setPassportCountryDescriptionArabic(byte[] passportCountryDescriptionArabic) {
		PassportCountryDescriptionArabic = passportCountryDescriptionArabic;
	}

	public void setPassportCountryDescriptionEnglish(byte[] passportCountryDescriptionEnglish) {
		PassportCountryDescriptionEnglish = passportCountryDescriptionEnglish;
	}

	public void setPassportExpiryDate(byte[] passportExpiryDate) {
		PassportExpiryDate = passportExpiryDate;
	}

	public void setPassportIssueDate(byte[] passportIssueDate) {
		PassportIssueDate = passportIssueDate;
	}

	public void setPassportNumber(byte[] passportNumber) {
		PassportNumber = passportNumber;
	}

	public void setPassportType(byte[] passportType) {
		PassportType = passportType;
	}

	public void setPhotography(byte[] photography) {
		this.photography = photography;
	}

	public void setPhotography_DataSigned(byte[] photographyDataSigned2) {
		photographyDataSigned = photographyDataSigned2;
	}

	public void setPhotography_Signature(byte[] photographySignature2) {
		photographySignature = photographySignature2;
	}

	public void setPlaceOfBirthArabic(byte[] placeOfBirthArabic) {
		PlaceOfBirthArabic = placeOfBirthArabic;
	}

	public void setPlaceOfBirthEnglish(byte[] placeOfBirthEnglish) {
		PlaceOfBirthEnglish = placeOfBirthEnglish;
	}

	public void setPlaceofStudyArabic(byte[] placeofStudyArabic) {
		PlaceofStudyArabic = placeofStudyArabic;
	}

	public void setPlaceofStudyEnglish(byte[] placeofStudyEnglish) {
		PlaceofStudyEnglish = placeofStudyEnglish;
	}

	public void setQualificationLevel(byte[] qualificationLevel) {
		QualificationLevel = qualificationLevel;
	}

	public void setQualificationLevelDescriptionArabic(byte[] qualificationLevelDescriptionArabic) {
		QualificationLevelDescriptionArabic = qualificationLevelDescriptionArabic;
	}

	public void setQualificationLevelDescriptionEnglish(byte[] qualificationLevelDescriptionEnglish) {
		QualificationLevelDescriptionEnglish = qualificationLevelDescriptionEnglish;
	}

	public void setResidencyExpiryDate(byte[] residencyExpiryDate) {
		this.residencyExpiryDate = residencyExpiryDate;
	}

	public void setResidencyNumber(byte[] residencyNumber) {
		this.residencyNumber = residencyNumber;
	}

	public void setResidencyType(byte[] residencyType) {
		this.residencyType = residencyType;
	}

	public void setSex(byte[] sex) {
		this.sex = sex;
	}

	public void setSponsorName(byte[] sponsorName) {
		this.sponsorName = sponsorName;
	}

	public void setSponsorNumber(byte[] sponsorNumber) {
		this.sponsorNumber = sponsorNumber;
	}

	public void setSponsorType(byte[] sponsorType) {
		this.sponsorType = sponsorType;
	}

	public void setSponsorUnifiedNumber(byte[] sponsorUnifiedNumber) {
		SponsorUnifiedNumber = sponsorUnifiedNumber;
	}

	public void setTitle(byte[] title) {
		this.title = title;
	}

	/**
	 * Replaces the object that receives work-address tags; later parses write only into the new
	 * one.
	 */
	public void setWorkAdress(WorkAddress workAdress) {
		WorkAddress = workAdress;
	}

	/**
	 * Returns the dump accumulated by all ParseData calls so far, or an empty string before the
	 * first.
	 */
	@Override
	public String toString() {
		return dump;
	}
}
