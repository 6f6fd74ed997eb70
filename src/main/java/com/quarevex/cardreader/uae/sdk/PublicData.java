/*
 * Decodes a container of tag-length-value records into a readable text listing, and keeps each
 * record's raw bytes in a matching field. ParseData reads a 4-byte header and then walks the
 * records, passing each tag and value to getTagName. getTagName names the tag and assigns the
 * value to a field here or to the HomeAddress or WorkAddress object created in the constructor.
 * The getters turn the stored bytes into text: hex digits for some fields, comma-normalized text
 * for the full-name fields, plain decoded text for most others, or the array itself. The growing
 * listing is kept in parsedText and returned by both ParseData and toString.
 */
package com.quarevex.cardreader.uae.sdk;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PublicData {

    /**
     * Filled by getTagName from the work-address tags (0x2316 to 0x2323, 0x632B, 0xA318 to 0xA326,
     * 0xE319 to 0xE32A). Because the field has the same name as its type, WorkAddress.setX(...)
     * inside this class resolves to this field, not to a static method.
     */
    public WorkAddress WorkAddress;

    /**
     * Filled by getTagName from the home-address tags (0x2201 to 0x220C, 0x6215, 0xA204 to 0xA20F,
     * 0xE202 to 0xE214); the same field-over-type name resolution applies.
     */
    public HomeAddress HomeAddress;

    /**
     * These public byte fields start as null and are set by getTagName when their tag is parsed;
     * calling a String getter while its field is still null throws NullPointerException from new
     * String.
     */
    public byte[] CardHolderData_SF7_Signature;

    public byte[] DateofGraduation;

    public byte[] DegreeDescriptionArabic;

    public byte[] DegreeDescriptionEnglish;

    public byte[] FieldofStudy;

    public byte[] FieldofStudyArabic;

    public byte[] FieldofStudyEnglish;

    public byte[] HolderSignatureImage;

    public byte[] MotherFullNameArabic;

    public byte[] MotherFullNameEnglish;

    public byte[] OccupationArabic;

    public byte[] OccupationEnglish;

    public byte[] OccupationField;

    public byte[] OccupationTypeArabic;

    public byte[] OccupationTypeEnglish;

    public byte[] PassportCountry;

    public byte[] PassportCountryDescriptionArabic;

    public byte[] PassportCountryDescriptionEnglish;

    public byte[] PassportExpiryDate;

    public byte[] PassportIssueDate;

    public byte[] PassportNumber;

    public byte[] PassportType;

    public byte[] PlaceOfBirthArabic;

    public byte[] PlaceOfBirthEnglish;

    public byte[] PlaceofStudyArabic;

    public byte[] PlaceofStudyEnglish;

    public byte[] QualificationLevel;

    public byte[] QualificationLevelDescriptionArabic;

    public byte[] QualificationLevelDescriptionEnglish;

    public byte[] SponsorUnifiedNumber;

    public byte[] CompanyNameArabic;

    public byte[] CompanyNameEnglish;

    /**
     * Starts empty and is never cleared, so a second ParseData call appends to the first call's
     * output and returns the combined text.
     */
    private String parsedText = "";

    /**
     * The private fields below are written only in getTagName and read only through the getters;
     * each one holds the very buffer that ParseData allocated for its record.
     */
    private byte[] photographDataSigned;

    private byte[] cardHolderDataSF3DataSigned;

    private byte[] cardHolderDataSF5DataSigned;

    private byte[] photographSignature;

    private byte[] cardHolderDataSF3Signature;

    private byte[] cardHolderDataSF5Signature;

    private byte[] idNumber;

    private byte[] cardNumber;

    private byte[] photograph;

    private byte[] idType;

    private byte[] issueDate;

    private byte[] expiryDate;

    private byte[] arabicTitle;

    private byte[] arabicFullName;

    private byte[] title;

    private byte[] fullName;

    private byte[] sex;

    private byte[] arabicNationality;

    private byte[] nationality;

    private byte[] nationalityCode;

    private byte[] dateOfBirth;

    private byte[] arabicMotherFirstName;

    private byte[] motherFirstName;

    private byte[] occupation;

    private byte[] maritalStatus;

    private byte[] familyID;

    private byte[] moiRootCertificate;

    private byte[] husbandIDN;

    private byte[] sponsorType;

    private byte[] sponsorNumber;

    private byte[] residencyType;

    private byte[] residencyNumber;

    private byte[] residencyExpiryDate;

    private byte[] sponsorName;

    /**
     * Both address objects exist from construction, so getTagName can call their setters on the
     * first record without a null check.
     */
    public PublicData() {
        WorkAddress = new WorkAddress();
        HomeAddress = new HomeAddress();
    }

    /**
     * When s is exactly ",", it returns "". Otherwise each comma becomes a space, then one
     * left-to-right pass replaces each pair of spaces with one. Example: "A,,B" becomes "A  B" and
     * then "A B". For "A,,,B" the three spaces collapse only to two.
     */
    private static String normalizeName( String s ) {
        if( ",,".equals( s ) )
            return "";
        return s.replace( ",", " " ).replace( "  ", " " );
    }

    /**
     * Each byte becomes two uppercase hex digits. Arrays of up to 100 bytes are shown in full;
     * longer ones show only their first 14 bytes plus a count of the rest. For example, 250 bytes
     * give 28 hex digits followed by a note that 236 bytes were skipped. A null array throws
     * NullPointerException at data.length.
     */
    private static String hexDump( byte[] data ) {
        int limit = data.length;
        if( limit > 100 )
            limit = 14;
        String res = "";
        for( int i = 0; i < limit; i++ ) {
            res += String.format( "%02X", data[i] );
        }
        if( data.length > 100 )
            res += " (" + (data.length - limit) + " bytes skiped)";
        return res;
    }

    /**
     * All numbers are big-endian 16-bit values. The header is a tag and a total length; each
     * record is a tag, a length and then that many value bytes. The total covers only the records,
     * not the 4 header bytes, because offset starts at 0 after the header has been read. Output
     * lines are appended to parsedText, and the whole accumulated text is returned.
     */
    public String ParseData( byte[] container ) throws IOException {
        int offset = 0;
        int len;
        int tag;
        InputStream input = new ByteArrayInputStream(container);
        // Past the end of the stream read() returns -1, so a container shorter than 4 bytes yields
        // a negative total and the loop never runs. Example: header bytes 70 01 00 0A give
        // headerTag 0x7001 and total 10.
        int headerTag = input.read() << 8;
        headerTag |= input.read();
        int total = input.read() << 8;
        total |= input.read();
        // The header has no value buffer of its own, so getTagName receives null here; for the
        // 0x7001 to 0x7007 tags it only returns a name.
        parsedText += String.format( "%04X %s ", headerTag, getTagName( headerTag, null ) );
        parsedText += String.format( " total %d bytes\n", total );
        // Example: total 10 holding one record of length 6 gives offset 4 + 6 = 10, so the loop
        // ends after that record. The loop stops as soon as offset reaches or passes total.
        while( offset < total ) {
            tag = input.read() << 8;
            tag |= input.read();
            len = input.read() << 8;
            len |= input.read();
            // At the end of the stream the reads return -1, so len becomes negative and the loop
            // stops with what was parsed so far.
            if( len < 0 )
                break;
            // Each value is read whole into a new buffer, so any records nested inside a value are
            // not walked by this loop.
            byte[] buffer = new byte[len];
            // When the container ends early, the read can return fewer than len bytes; the rest of
            // the buffer stays zero, yet offset still advances by the full len.
            input.read( buffer, 0, len );
            // Counting the 4 tag and length bytes as well as the value keeps offset comparable
            // with total.
            offset += 2 + 2;
            offset += len;
            // tags in the 0xA000 and 0xE000 ranges hold text, the rest is dumped as hex
            if( (tag & 0xF000) == 0xA000 || (tag & 0xF000) == 0xE000 ) {
                // new String decodes with the platform default charset, and only the printed copy
                // passes through normalizeName.
                parsedText += String.format( "%s:%s", getTagName( tag, buffer ), normalizeName( new String( buffer ) ) );
            } else {
                parsedText += String.format( "%s:%s", getTagName( tag, buffer ), hexDump( buffer ) );
            }
            parsedText += "\n";
        }
        return parsedText;
    }

    /**
     * The full-name getters normalize commas like this one; most other String getters decode the
     * stored bytes as they are.
     */
    public String getArabicFullName() {
        return normalizeName(new String(arabicFullName));
    }

    public String getArabicMotherFirstName() {
        return new String(arabicMotherFirstName);
    }

    public String getArabicNationality() {
        return new String(arabicNationality);
    }

    public String getArabicTitle() {
        return new String(arabicTitle);
    }

    /**
     * Byte-array getters return the stored array itself, so a caller's edits change the value held
     * here.
     */
    public byte[] getCardHolderData_SF3_DataSigned() {
        return cardHolderDataSF3DataSigned;
    }

    public byte[] getCardHolderData_SF3_Signature() {
        return cardHolderDataSF3Signature;
    }

    public byte[] getCardHolderData_SF5_DataSigned() {
        return cardHolderDataSF5DataSigned;
    }

    public byte[] getCardHolderData_SF5_Signature() {
        return cardHolderDataSF5Signature;
    }

    public byte[] getCardHolderData_SF7_Signature() {
        return CardHolderData_SF7_Signature;
    }

    public String getCardNumber() {
        return new String(cardNumber);
    }

    public String getCompanyNameArabic() {
        return new String(CompanyNameArabic);
    }

    public String getCompanyNameEnglish() {
        return new String(CompanyNameEnglish);
    }

    /**
     * Returns hex digits of the raw bytes rather than decoded text; for example, bytes 0x01 0x02
     * give "0102". A field never set throws NullPointerException in hexDump.
     */
    public String getDateOfBirth() {
        return hexDump(dateOfBirth);
    }

    public String getDateofGraduation()  {
        return hexDump(DateofGraduation);
    }

    public String getDegreeDescriptionArabic() {
        return new String(DegreeDescriptionArabic);
    }

    public String getDegreeDescriptionEnglish() {
        return new String(DegreeDescriptionEnglish);
    }

    public String getExpiryDate() {
        return hexDump(expiryDate);
    }

    public String getFamilyID() {
        return new String(familyID);
    }

    public String getFieldofStudy() {
        return new String(FieldofStudy);
    }

    public String getFieldofStudyArabic() {
        return new String(FieldofStudyArabic);
    }

    public String getFieldofStudyEnglish() {
        return new String(FieldofStudyEnglish);
    }

    public String getFullName() {
        return normalizeName(new String(fullName));
    }

    public byte[] getHolderSignatureImage() {
        return HolderSignatureImage;
    }

    /**
     * Returns the same object that getTagName fills for the home-address tags.
     */
    public HomeAddress getHomeAdress() {
        return HomeAddress;
    }

    public String getHusbandIDN() {
        return new String(husbandIDN);
    }

    public String getIDNumber() {
        return new String(idNumber);
    }

    public String getIDType() {
        return new String(idType);
    }

    public String getIssueDate() {
        return hexDump(issueDate);
    }

    public byte[] getMOIRootCertificate() {
        return moiRootCertificate;
    }

    public String getMaritalStatus() {
        return new String(maritalStatus);
    }

    public String getMotherFirstName() {
        return new String(motherFirstName);
    }

    public String getMotherFullNameArabic() {
        return normalizeName(new String(MotherFullNameArabic));
    }

    public String getMotherFullNameEnglish() {
        return normalizeName(new String(MotherFullNameEnglish));
    }

    public String getNationality() {
        return new String(nationality);
    }

    public String getNationalityCode() {
        return new String(nationalityCode);
    }

    public String getOccupation() {
        return new String(occupation);
    }

    public String getOccupationArabic() {
        return new String(OccupationArabic);
    }

    public String getOccupationEnglish() {
        return new String(OccupationEnglish);
    }

    public String getOccupationField() {
        return new String(OccupationField);
    }

    public String getOccupationTypeArabic() {
        return new String(OccupationTypeArabic);
    }

    public String getOccupationTypeEnglish() {
        return new String(OccupationTypeEnglish);
    }

    public String getPassportCountry() {
        return new String(PassportCountry);
    }

    public String getPassportCountryDescriptionArabic() {
        return new String(PassportCountryDescriptionArabic);
    }

    public String getPassportCountryDescriptionEnglish() {
        return new String(PassportCountryDescriptionEnglish);
    }

    public String getPassportExpiryDate() {
        return hexDump(PassportExpiryDate);
    }

    public String getPassportIssueDate() {
        return hexDump(PassportIssueDate);
    }

    public String getPassportNumber() {
        return new String(PassportNumber);
    }

    public String getPassportType() {
        return new String(PassportType);
    }

    public byte[] getPhotograph() {
        return photograph;
    }

    public byte[] getPhotograph_DataSigned() {
        return photographDataSigned;
    }

    public byte[] getPhotograph_Signature() {
        return photographSignature;
    }

    public String getPlaceOfBirthArabic() {
        return new String(PlaceOfBirthArabic);
    }

    public String getPlaceOfBirthEnglish() {
        return new String(PlaceOfBirthEnglish);
    }

    public String getPlaceofStudyArabic() {
        return new String(PlaceofStudyArabic);
    }

    public String getPlaceofStudyEnglish() {
        return new String(PlaceofStudyEnglish);
    }

    public String getQualificationLevel() {
        return new String(QualificationLevel);
    }

    public String getQualificationLevelDescriptionArabic() {
        return new String(QualificationLevelDescriptionArabic);
    }

    public String getQualificationLevelDescriptionEnglish() {
        return new String(QualificationLevelDescriptionEnglish);
    }

    public String getResidencyExpiryDate() {
        return hexDump(residencyExpiryDate);
    }

    public String getResidencyNumber() {
        return new String(residencyNumber);
    }

    public String getResidencyType() {
        return new String(residencyType);
    }

    public String getSex() {
        return new String(sex);
    }

    public String getSponsorName() {
        return new String(sponsorName);
    }

    public String getSponsorNumber() {
        return new String(sponsorNumber);
    }

    public String getSponsorType() {
        return new String(sponsorType);
    }

    public String getSponsorUnifiedNumber() {
        return new String(SponsorUnifiedNumber);
    }

    // Names the tag and stores its value in the matching field.
    public String getTagName(int tag, byte[] value) {
        // Matches the exact 16-bit tag. A tag seen twice keeps the later value. The returned
        // string becomes the label before the colon in ParseData's output line.
        switch (tag) {
        // Home and work tags share labels: for example, 0x2201 and 0x2316 both print
        // "AddressTypeCode". Only the tag decides which address object receives the value.
        case 0x2201:
            HomeAddress.setAddressTypeCode(value);
            return "AddressTypeCode";

        case 0x2203:
            HomeAddress.setEmirateCode(value);
            return "EmirateCode";

        case 0x2206:
            HomeAddress.setCityCode(value);
            return "CityCode";

        case 0x220C:
            HomeAddress.setAreaCode(value);
            return "AreaCode";

        case 0x2316:
            WorkAddress.setAddressTypeCode(value);
            return "AddressTypeCode";

        case 0x231A:
            WorkAddress.setEmirateCode(value);
            return "EmirateCode";

        case 0x231D:
            WorkAddress.setCityCode(value);
            return "CityCode";

        case 0x2323:
            WorkAddress.setAreaCode(value);
            return "AreaCode";

        // Tags in the 0x2000 range fall outside the text ranges, so the listing prints their
        // values as hex even though their getters decode them as text.
        case 0x2515:
            occupation = value;
            return "Occupation";

        case 0x2516:
            maritalStatus = value;
            return "MaritalStatus";

        case 0x2518:
            sponsorType = value;
            return "SponsorType";

        case 0x2519:
            sponsorNumber = value;
            return "SponsorNumber";

        case 0x251B:
            residencyType = value;
            return "ResidencyType";

        case 0x2523:
            OccupationField = value;
            return "OccupationField";

        case 0x2527:
            PassportType = value;
            return "PassportType";

        case 0x252B:
            QualificationLevel = value;
            return "QualificationLevel";

        case 0x252E:
            FieldofStudy = value;
            return "FieldofStudy";

        // These 0x4000-range tags also print as hex in the listing, in line with the hexDump
        // getters that read them back.
        case 0x4306:
            issueDate = value;
            return "IssueDate";

        case 0x4307:
            expiryDate = value;
            return "ExpiryDate";

        case 0x430F:
            dateOfBirth = value;
            return "DateOfBirth";

        case 0x451D:
            residencyExpiryDate = value;
            return "ResidencyExpiryDate";

        case 0x4529:
            PassportIssueDate = value;
            return "PassportIssueDate";

        case 0x452A:
            PassportExpiryDate = value;
            return "PassportExpiryDate";

        case 0x4531:
            DateofGraduation = value;
            return "DateofGraduation";

        // The 0x6000-range values also print as hex; any value longer than 100 bytes shows only
        // its first 14 bytes in the listing.
        case 0x6203:
            photograph = value;
            return "Photograph";

        case 0x6204:
            photographDataSigned = value;
            return "Photograph_DataSigned";

        case 0x6215:
            HomeAddress.setDataSignature(value);
            return "DataSignature";

        case 0x6312:
            cardHolderDataSF3DataSigned = value;
            return "CardHolderData_SF3_DataSigned";

        case 0x632B:
            WorkAddress.setDataSignature(value);
            return "DataSignature";

        case 0x651E:
            cardHolderDataSF5DataSigned = value;
            return "CardHolderData_SF5_DataSigned";

        case 0x661F:
            moiRootCertificate = value;
            return "MOIRootCertificate";

        case 0x6732:
            HolderSignatureImage = value;
            return "HolderSignatureImage";

        case 0x6733:
            CardHolderData_SF7_Signature = value;
            return "CardHolderData_SF7_Signature";

        // The 0x7000-range tags here only name themselves; their values are not stored anywhere.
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

        case 0x7A02:
            return "HomeAddress";

        case 0x7A03:
            return "WorkAddress";

        // From here on the tags fall in the 0xA000 and 0xE000 text ranges. The listing shows them
        // through normalizeName, so commas print as spaces, while most of their getters decode the
        // bytes without that step.
        case 0xA204:
            HomeAddress.setEmirateDescriptionArabic(value);
            return "EmirateDescriptionArabic";

        case 0xA207:
            HomeAddress.setCityDescriptionArabic(value);
            return "CityDescriptionArabic";

        case 0xA209:
            HomeAddress.setStreetArabic(value);
            return "StreetArabic";

        case 0xA20D:
            HomeAddress.setAreaDescriptionArabic(value);
            return "AreaDescriptionArabic";

        case 0xA20F:
            HomeAddress.setBuildingNameArabic(value);
            return "BuildingNameArabic";

        case 0xA308:
            arabicTitle = value;
            return "ArabicTitle";

        case 0xA309:
            arabicFullName = value;
            return "ArabicFullName";

        case 0xA30D:
            arabicNationality = value;
            return "ArabicNationality";

        case 0xA318:
            WorkAddress.setCompanyNameArabic(value);
            return "CompanyNameArabic";

        case 0xA31B:
            WorkAddress.setEmirateDescriptionArabic(value);
            return "EmirateDescriptionArabic";

        case 0xA31E:
            WorkAddress.setCityDescriptionArabic(value);
            return "CityDescriptionArabic";

        case 0xA321:
            WorkAddress.setStreetArabic(value);
            return "StreetArabic";

        case 0xA324:
            WorkAddress.setAreaDescriptionArabic(value);
            return "AreaDescriptionArabic";

        case 0xA326:
            WorkAddress.setBuildingNameArabic(value);
            return "BuildingNameArabic";

        case 0xA337:
            PlaceOfBirthArabic = value;
            return "PlaceOfBirthArabic";

        case 0xA510:
            MotherFullNameArabic = value;
            return "MotherFullNameArabic";

        case 0xA51A:
            sponsorName = value;
            return "SponsorName";

        case 0xA521:
            OccupationTypeArabic = value;
            return "OccupationTypeArabic";

        // 0xA524 fills this object's CompanyNameArabic, while 0xA318 fills WorkAddress's field;
        // getCompanyNameArabic here reads only the 0xA524 value.
        case 0xA524:
            CompanyNameArabic = value;
            return "CompanyNameArabic";

        case 0xA52C:
            DegreeDescriptionArabic = value;
            return "DegreeDescriptionArabic";

        case 0xA52F:
            PlaceofStudyArabic = value;
            return "PlaceofStudyArabic";

        case 0xA539:
            OccupationArabic = value;
            return "OccupationArabic";

        case 0xA53B:
            PassportCountryDescriptionArabic = value;
            return "PassportCountryDescriptionArabic";

        case 0xA53D:
            QualificationLevelDescriptionArabic = value;
            return "QualificationLevelDescriptionArabic";

        case 0xA53F:
            FieldofStudyArabic = value;
            return "FieldofStudyArabic";

        case 0xE101:
            idNumber = value;
            return "IDNumber";

        case 0xE102:
            cardNumber = value;
            return "CardNumber";

        case 0xE202:
            HomeAddress.setLocationCode(value);
            return "LocationCode";

        case 0xE205:
            HomeAddress.setEmirateDescriptionEnglish(value);
            return "EmirateDescriptionEnglish";

        case 0xE208:
            HomeAddress.setCityDescriptionEnglish(value);
            return "CityDescriptionEnglish";

        case 0xE20A:
            HomeAddress.setStreetEnglish(value);
            return "StreetEnglish";

        case 0xE20B:
            HomeAddress.setPOBox(value);
            return "POBox";

        case 0xE20E:
            HomeAddress.setAreaDescriptionEnglish(value);
            return "AreaDescriptionEnglish";

        case 0xE210:
            HomeAddress.setBuildingNameEnglish(value);
            return "BuildingNameEnglish";

        case 0xE211:
            HomeAddress.setFlatNo(value);
            return "FlatNo";

        case 0xE212:
            HomeAddress.setResidentPhoneNumber(value);
            return "ResidentPhoneNumber";

        case 0xE213:
            HomeAddress.setMobilePhoneNumber(value);
            return "MobilePhoneNumber";

        case 0xE214:
            HomeAddress.setEmail(value);
            return "Email";

        case 0xE305:
            idType = value;
            return "IDType";

        case 0xE30A:
            title = value;
            return "Title";

        case 0xE30B:
            fullName = value;
            return "FullName";

        case 0xE30C:
            sex = value;
            return "Sex";

        case 0xE30E:
            nationalityCode = value;
            return "NationalityCode";

        case 0xE319:
            WorkAddress.setCompanyNameEnglish(value);
            return "CompanyNameEnglish";

        case 0xE31C:
            WorkAddress.setEmirateDescriptionEnglish(value);
            return "EmirateDescriptionEnglish";

        case 0xE31F:
            WorkAddress.setCityDescriptionEnglish(value);
            return "CityDescriptionEnglish";

        case 0xE320:
            WorkAddress.setStreetEnglish(value);
            return "StreetEnglish";

        case 0xE322:
            WorkAddress.setPOBox(value);
            return "POBox";

        case 0xE325:
            WorkAddress.setAreaDescriptionEnglish(value);
            return "AreaDescriptionEnglish";

        case 0xE327:
            WorkAddress.setBuildingNameEnglish(value);
            return "BuildingNameEnglish";

        case 0xE328:
            WorkAddress.setLandPhoneNo(value);
            return "LandPhoneNo";

        case 0xE329:
            WorkAddress.setMobilePhoneNumber(value);
            return "MobilePhoneNumber";

        case 0xE32A:
            WorkAddress.setEmail(value);
            return "Email";

        case 0xE336:
            nationality = value;
            return "Nationality";

        case 0xE338:
            PlaceOfBirthEnglish = value;
            return "PlaceOfBirthEnglish";

        case 0xE511:
            MotherFullNameEnglish = value;
            return "MotherFullNameEnglish";

        case 0xE517:
            SponsorUnifiedNumber = value;
            return "SponsorUnifiedNumber";

        case 0xE51C:
            residencyNumber = value;
            return "ResidencyNumber";

        // This tag gets a label, but its value is not kept.
        case 0xE520:
            return "E520";

        case 0xE522:
            OccupationTypeEnglish = value;
            return "OccupationTypeEnglish";

        case 0xE525:
            CompanyNameEnglish = value;
            return "CompanyNameEnglish";

        case 0xE526:
            PassportNumber = value;
            return "PassportNumber";

        case 0xE528:
            PassportCountry = value;
            return "PassportCountry";

        case 0xE52D:
            DegreeDescriptionEnglish = value;
            return "DegreeDescriptionEnglish";

        case 0xE530:
            PlaceofStudyEnglish = value;
            return "PlaceofStudyEnglish";

        case 0xE53A:
            OccupationEnglish = value;
            return "OccupationEnglish";

        case 0xE53C:
            PassportCountryDescriptionEnglish = value;
            return "PassportCountryDescriptionEnglish";

        case 0xE53E:
            QualificationLevelDescriptionEnglish = value;
            return "QualificationLevelDescriptionEnglish";

        case 0xE540:
            FieldofStudyEnglish = value;
            return "FieldofStudyEnglish";

        // For any other tag the label is its four hex digits and a tab, and the value is dropped.
        // For example, 0x1234 produces a line starting with "1234\t:".
        default:
            return String.format("%04X\t", tag);
        }
    }

    public String getTitle() {
        return new String(title);
    }

    public WorkAddress getWorkAdress() {
        return WorkAddress;
    }

    /**
     * Returns the accumulated listing, which is empty until ParseData has run.
     */
    @Override
    public String toString() {
        return parsedText;
    }
}
