/*
 * Wraps one card's public data, read over NFC, so it can be passed between Android components as a
 * Parcelable and shown as label and value pairs. Callers pick a PublicDataKeys constant: getLabel
 * gives its English caption, and getValues gives its text. getValues relies on getActualValue for
 * the lookup and turns missing values, placeholder values and any thrown exception into an empty
 * string. Two optional file paths, one for a signature image and one for a face photo, travel with
 * the card data. writeToParcel and the Parcel constructor must keep the same field order: card
 * data, then signature path, then face photo path.
 */
package ObraNor;

import android.os.Parcel;
import android.os.Parcelable;

import com.mirorel.nboard.models.NFCHomeAddress;
import com.mirorel.nboard.models.NFCPublicData;
import com.mirorel.nboard.models.NFCWorkAddress;

import java.io.File;

public class NFCPublicDataModel implements Parcelable {

    /**
     * Source of every value, image and address this class returns. If it is null, getValues gives
     * "" for every key, but the byte-array and address getters throw NullPointerException.
     */
    private final NFCPublicData nfcPublicData;

    /**
     * Kept as a plain string so it can go through the Parcel directly; getSignatureFile turns it
     * into a File only when it is non-null.
     */
    private String signatureFilePath;

    /**
     * Handled the same way as signatureFilePath: stored as a string, written to the Parcel as a
     * string, and wrapped in a File only on request.
     */
    private String facePhotoFilePath;

    /**
     * Only the card data is set here; both file paths stay null, so getSignatureFile and
     * getFacePhotoFile return null.
     */
    public NFCPublicDataModel(NFCPublicData nfcPublicData) {
        this.nfcPublicData = nfcPublicData;
    }

    /**
     * Rebuilds an instance from a Parcel. Parcel reads are positional, so these three reads must
     * follow the exact order that writeToParcel uses, or each field receives another field's data.
     */
    protected NFCPublicDataModel(Parcel in) {
        // Passes NFCPublicData's own class loader so the nested Parcelable's class can be resolved
        // while unmarshalling.
        nfcPublicData = in.readParcelable(NFCPublicData.class.getClassLoader());
        signatureFilePath = in.readString();
        facePhotoFilePath = in.readString();
    }

    /**
     * Required by the Parcelable contract: Android finds this static field by name when it
     * recreates instances from a Parcel.
     */
    public static final Creator<NFCPublicDataModel> CREATOR = new Creator<NFCPublicDataModel>() {
        @Override
        public NFCPublicDataModel createFromParcel(Parcel in) {
            return new NFCPublicDataModel(in);
        }

        @Override
        public NFCPublicDataModel[] newArray(int size) {
            // Returns an array of the requested size with every slot null, as the Parcelable
            // contract expects for typed array reads.
            return new NFCPublicDataModel[size];
        }
    };

    /**
     * Returns display text for a key. For example, a field stored as "-" comes back as "", while
     * "ABC" comes back unchanged. Every failure path ends in "", so callers never receive null
     * from this method.
     */
    public String getValues(PublicDataKeys key) {
        try {
            String value = getActualValue(key);
            // The matches are exact and case-sensitive. Variants such as "NULL", " - " or "--" are
            // not caught and pass through as real values.
            if (value == null || value.equals("null") || value.equals("-") || value.equals("_")) {
                return "";
            } else {
                return value;
            }
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Maps each key to a single getter on the card data, with no cleanup except for the English
     * full name. Cases that wrap the result in new String(...) build a String from the getter's
     * result; the others return it as is. Any key without a case, such as QualificationData, falls
     * to default and gives "".
     */
    private String getActualValue(PublicDataKeys key) {
        switch (key) {
            case IDNumber: {
                return nfcPublicData.getIDNumber();
            }
            case CardNumber: {
                return nfcPublicData.getCardNumber();
            }
            case IssueDate: {
                return nfcPublicData.getIssueDate();
            }
            case ExpiryDate: {
                return nfcPublicData.getExpiryDate();
            }
            case TitleArabic: {
                return new String(nfcPublicData.getTitleArabic());
            }
            case FullNameArabic: {
                return new String(nfcPublicData.getFullNameArabic());
            }
            case TitleEnglish: {
                return new String(nfcPublicData.getTitleEnglish());
            }
            case FullNameEnglish: {
                // Unlike the other name fields, the English full name is normalised by
                // getFullNameEnglish rather than returned raw.
                return getFullNameEnglish();
            }
            case Sex: {
                return new String(nfcPublicData.getSex());
            }
            case NationalityArabic: {
                return new String(nfcPublicData.getNationalityArabic());
            }
            case NationalityEnglish: {
                // This key reads getNationality, and its label in getLabel calls the value a
                // nationality code.
                return new String(nfcPublicData.getNationality());
            }
            case DateOfBirth: {
                return nfcPublicData.getDateOfBirth();
            }
            case MotherFullNameArabic: {
                return new String(nfcPublicData.getMotherFullNameArabic());
            }
            case MotherFullNameEnglish: {
                return new String(nfcPublicData.getMotherFullNameEnglish());
            }
            case Occupation: {
                // The plain Occupation key returns the occupation code; the Arabic and English
                // occupation text come from separate keys further down.
                return new String(nfcPublicData.getOccupationCode());
            }
            case MaritalStatus: {
                return nfcPublicData.getMaritalStatus();
            }
            case HusbandsIDNCode: {
                return new String(nfcPublicData.getHusbandsIDNCode());
            }
            case SponsorType: {
                return nfcPublicData.getSponsorType();
            }
            case SponsorNumber: {
                return nfcPublicData.getSponsorNumber();
            }
            case SponsorUnifiedNumber: {
                return nfcPublicData.getSponsorUnifiedNumber();
            }
            case SponsorName: {
                return new String(nfcPublicData.getSponsorName());
            }
            case ResidencyType: {
                return nfcPublicData.getResidencyType();
            }
            case ResidencyNumber: {
                return new String(nfcPublicData.getResidencyNumber());
            }
            case ResidencyExpiryDate: {
                return new String(nfcPublicData.getResidencyExpiryDate());
            }
            case IDType: {
                return new String(nfcPublicData.getIDType());
            }
            case FamilyID: {
                return new String(nfcPublicData.getFamilyID());
            }
            case PassportNumber: {
                return new String(nfcPublicData.getPassportNumber());
            }
            case PassportType: {
                return nfcPublicData.getPassportType();
            }
            case PassportCountryDescriptionArabic: {
                return new String(nfcPublicData.getPassportCountryDescriptionArabic());
            }
            case PassportCountryDescriptionEnglish: {
                return new String(nfcPublicData.getPassportCountryDescriptionEnglish());
            }
            case PassportIssueDate: {
                return nfcPublicData.getPassportIssueDate();
            }
            case PassportExpiryDate: {
                return nfcPublicData.getPassportExpiryDate();
            }
            case PlaceOfBirthArabic: {
                return new String(nfcPublicData.getPlaceOfBirthArabic());
            }
            case PlaceOfBirthEnglish: {
                return new String(nfcPublicData.getPlaceOfBirthEnglish());
            }
            case QualificationLevelCode: {
                // QualificationLevelCode reads getQualificationLevel, and getLabel presents it as
                // a code.
                return nfcPublicData.getQualificationLevel();
            }
            case QualificationLevelDescriptionArabic: {
                return new String(nfcPublicData.getQualificationLevelDescriptionArabic());
            }
            case QualificationLevelDescriptionEnglish: {
                return new String(nfcPublicData.getQualificationLevelDescriptionEnglish());
            }
            case DegreeDescriptionArabic: {
                return new String(nfcPublicData.getDegreeDescriptionArabic());
            }
            case DegreeDescriptionEnglish: {
                return new String(nfcPublicData.getDegreeDescriptionEnglish());
            }
            case FieldofStudy: {
                return nfcPublicData.getFieldofStudy();
            }
            case FieldofStudyArabic: {
                return new String(nfcPublicData.getFieldofStudyArabic());
            }
            case FieldofStudyEnglish: {
                return new String(nfcPublicData.getFieldofStudyEnglish());
            }
            case PlaceofStudyArabic: {
                return new String(nfcPublicData.getPlaceofStudyArabic());
            }
            case PlaceofStudyEnglish: {
                return new String(nfcPublicData.getPlaceofStudyEnglish());
            }
            case DateofGraduation: {
                return nfcPublicData.getDateofGraduation();
            }
            case OccupationArabic: {
                return new String(nfcPublicData.getOccupationArabic());
            }
            case OccupationEnglish: {
                return new String(nfcPublicData.getOccupationEnglish());
            }
            case OccupationField: {
                return nfcPublicData.getOccupationField();
            }
            case OccupationTypeArabic: {
                return new String(nfcPublicData.getOccupationTypeArabic());
            }
            case OccupationTypeEnglish: {
                return new String(nfcPublicData.getOccupationTypeEnglish());
            }
            case CompanyNameArabic: {
                return new String(nfcPublicData.getCompanyNameArabic());
            }
            case CompanyNameEnglish: {
                return new String(nfcPublicData.getCompanyNameEnglish());
            }
            case HomeAddress_EmirateDescriptionEnglish: {
                // Every home-address case dereferences getNFCHomeAddress() directly. A card
                // without a home address therefore throws here, and getValues reports "".
                return new String(nfcPublicData.getNFCHomeAddress().getEmirateDescriptionEnglish());
            }
            case HomeAddress_EmirateDescriptionArabic: {
                return new String(nfcPublicData.getNFCHomeAddress().getEmirateDescriptionArabic());
            }
            case HomeAddress_EmirateCode: {
                return nfcPublicData.getNFCHomeAddress().getEmirateCode();
            }
            case HomeAddress_CityCode: {
                return nfcPublicData.getNFCHomeAddress().getCityCode();
            }
            case HomeAddress_CityDescriptionEnglish: {
                return new String(nfcPublicData.getNFCHomeAddress().getCityDescriptionEnglish());
            }
            case HomeAddress_CityDescriptionArabic: {
                return new String(nfcPublicData.getNFCHomeAddress().getCityDescriptionArabic());
            }
            case HomeAddress_StreetEnglish: {
                return new String(nfcPublicData.getNFCHomeAddress().getStreetEnglish());
            }
            case HomeAddress_StreetArabic: {
                return new String(nfcPublicData.getNFCHomeAddress().getStreetArabic());
            }
            case HomeAddress_AreaDescriptionEnglish: {
                return new String(nfcPublicData.getNFCHomeAddress().getAreaDescriptionEnglish());
            }
            case HomeAddress_AreaDescriptionArabic: {
                return new String(nfcPublicData.getNFCHomeAddress().getAreaDescriptionArabic());
            }
            case HomeAddress_BuildingNameEnglish: {
                return new String(nfcPublicData.getNFCHomeAddress().getBuildingNameEnglish());
            }
            case HomeAddress_BuildingNameArabic: {
                return new String(nfcPublicData.getNFCHomeAddress().getBuildingNameArabic());
            }
            case HomeAddress_AreaCode: {
                return nfcPublicData.getNFCHomeAddress().getAreaCode();
            }
            case HomeAddress_FlatNo: {
                return new String(nfcPublicData.getNFCHomeAddress().getFlatNo());
            }
            case HomeAddress_AddressTypeCode: {
                return nfcPublicData.getNFCHomeAddress().getAddressTypeCode();
            }
            case HomeAddress_LocationCode: {
                return new String(nfcPublicData.getNFCHomeAddress().getLocationCode());
            }
            case HomeAddress_ResidentPhoneNumber: {
                return new String(nfcPublicData.getNFCHomeAddress().getResidentPhoneNumber());
            }
            case HomeAddress_MobilePhoneNumber: {
                return new String(nfcPublicData.getNFCHomeAddress().getMobilePhoneNumber());
            }
            case HomeAddress_POBox: {
                return new String(nfcPublicData.getNFCHomeAddress().getPOBox());
            }
            case HomeAddress_Email: {
                return new String(nfcPublicData.getNFCHomeAddress().getEmail());
            }
            // Reached only by keys that have no case above. Currently that is QualificationData,
            // which does have a label in getLabel.
            default: {
                return "";
            }
        }
    }

    /**
     * Normalises comma-separated name parts in three regex passes. Example: "A,,B,C" becomes "A
     * B,C", then "A B, C", then stays "A B, C". Leading or trailing spaces are not trimmed, so
     * ",,A" ends up as " A".
     */
    private String getFullNameEnglish() {
        String fullName = new String(nfcPublicData.getFullNameEnglish());
        // Runs of two or more commas are replaced first, so that an empty name part leaves a
        // single space instead of ", ,".
        fullName = fullName.replaceAll(",{2,}", " ");
        // Each remaining single comma gets a following space. This can create a double space where
        // the input already had one, for example "A, B" becoming "A,  B".
        fullName = fullName.replaceAll(",", ", ");
        // Collapses any whitespace run, including runs created by the two steps above, to a single
        // space. In the example, "A,  B" becomes "A, B".
        fullName = fullName.replaceAll("\\s+"," ");
        return fullName;
    }

    /**
     * Builds a string from the second character of each space-separated token of the ID number,
     * skipping tokens shorter than two characters. Example: "a1 b2 c" splits into "a1", "b2" and
     * "c", which yields "12".
     */
    private String getIDNumber() {
        try {
            String[] array = nfcPublicData.getIDNumber().split(" ");
            StringBuilder stringBuilder = new StringBuilder();
            for (String aStr : array) {
                if (aStr.length() >= 2) {
                    stringBuilder.append(aStr.substring(1, 2));
                }
            }
            return stringBuilder.toString();
        } catch (Exception exc) {
            exc.printStackTrace();
            return nfcPublicData.getIDNumber();
        }
    }


    /**
     * Returns the English caption shown beside the value of the same key. Any key without a case
     * returns "". QualificationData has a caption here even though getActualValue gives it no
     * value.
     */
    public String getLabel(PublicDataKeys key) {
        switch (key) {
            case IDNumber: {
                return "ID Number (IDN)";
            }
            case CardNumber: {
                return "Card Number (CN)";
            }
            case IssueDate: {
                return "Issue Date";
            }
            case ExpiryDate: {
                return "Expiry Date";
            }
            case TitleArabic: {
                return "Title (Arabic)";
            }
            case FullNameArabic: {
                return "Full Name (Arabic)";
            }
            case TitleEnglish: {
                return "Title (English)";
            }
            case FullNameEnglish: {
                return "Full Name (English)";
            }
            case Sex: {
                return "Sex";
            }
            case NationalityArabic: {
                return "Nationality (Arabic)";
            }
            case NationalityEnglish: {
                return "Nationality Code (English)";
            }
            case Occupation: {
                return "Occupation Code";
            }
            case DateOfBirth: {
                return "Date of Birth";
            }
            case MotherFullNameArabic: {
                return "Mother's Full Name (Arabic)";
            }
            case MotherFullNameEnglish: {
                return "Mother's Full Name (English)";
            }
            case MaritalStatus: {
                return "Marital Status Code";
            }
            case HusbandsIDNCode: {
                return "Husband's IDN";
            }
            case SponsorType: {
                return "Sponsor's Type Code";
            }
            case SponsorNumber: {
                return "Sponsor Number";
            }
            case SponsorUnifiedNumber: {
                return "Sponsor's Unified Number";
            }
            case SponsorName: {
                return "Sponsor's Name";
            }
            case ResidencyType: {
                return "Residency type Code";
            }
            case ResidencyNumber: {
                return "Residency Number";
            }
            case ResidencyExpiryDate: {
                return "Residency Expiry Date";
            }
            case IDType: {
                return "ID Type of Document";
            }
            case FamilyID: {
                return "Family ID";
            }
            case PassportNumber: {
                return "Passport Number";
            }
            case PassportType: {
                return "Passport Type (Code)";
            }
            case PassportCountryDescriptionArabic: {
                return "Passport country description (Arabic)";
            }
            case PassportCountryDescriptionEnglish: {
                return "Passport country description (English)";
            }
            case PassportIssueDate: {
                return "Passport issue Date";
            }
            case PassportExpiryDate: {
                return "Passport Expiry Date";
            }
            case PlaceOfBirthArabic: {
                return "Place of Birth (Arabic)";
            }
            case PlaceOfBirthEnglish: {
                return "Place of Birth (English)";
            }
            case QualificationData: {
                return "Qualification Data";
            }
            case QualificationLevelCode: {
                return "Qualification Level (Code)";
            }
            case QualificationLevelDescriptionArabic: {
                return "Qualification Level Description (Arabic)";
            }
            case QualificationLevelDescriptionEnglish: {
                return "Qualification Level Description (English)";
            }
            case DegreeDescriptionArabic: {
                return "Degree Description (Arabic)";
            }
            case DegreeDescriptionEnglish: {
                return "Degree Description (English)";
            }
            case FieldofStudy: {
                return "Field of Study (Code)";
            }
            case FieldofStudyArabic: {
                return "Field of Study (Arabic)";
            }
            case FieldofStudyEnglish: {
                return "Field of Study (English)";
            }
            case PlaceofStudyArabic: {
                return "Place of Study (Arabic)";
            }
            case PlaceofStudyEnglish: {
                return "Place of Study (English)";
            }
            case DateofGraduation: {
                return "Date of Graduation";
            }
            case OccupationArabic: {
                return "Occupation Type (Arabic)";
            }
            case OccupationEnglish: {
                return "Occupation Type (English)";
            }
            case OccupationField: {
                return "Occupation Field (Code)";
            }
            case OccupationTypeArabic: {
                return "Occupation (Arabic)";
            }
            case OccupationTypeEnglish: {
                return "Occupation (English)";
            }
            case CompanyNameArabic: {
                return "Company Name (Arabic)";
            }
            case CompanyNameEnglish: {
                return "Company Name (English)";
            }
            case HomeAddress_EmirateDescriptionEnglish: {
                return "Emirate Desc.";
            }
            case HomeAddress_EmirateDescriptionArabic: {
                return "Emirate Desc.(Arab)";
            }
            case HomeAddress_EmirateCode: {
                return "Emirate Code";
            }
            case HomeAddress_CityCode: {
                return "City Code";
            }
            case HomeAddress_CityDescriptionEnglish: {
                return "City Desc. (Eng)";
            }
            case HomeAddress_CityDescriptionArabic: {
                return "City Desc. (Arab)";
            }
            case HomeAddress_StreetEnglish: {
                return "Street";
            }
            case HomeAddress_StreetArabic: {
                return "Street (Arabic)";
            }
            case HomeAddress_AreaDescriptionEnglish: {
                return "Area Desc.";
            }
            case HomeAddress_AreaDescriptionArabic: {
                return "Area Desc. (Arab)";
            }
            case HomeAddress_BuildingNameEnglish: {
                return "Building";
            }
            case HomeAddress_BuildingNameArabic: {
                return "Building (Arabic)";
            }
            case HomeAddress_AreaCode: {
                return "Area Code";
            }
            case HomeAddress_FlatNo: {
                return "Flat Number";
            }
            case HomeAddress_AddressTypeCode: {
                return "Address Type Code";
            }
            case HomeAddress_LocationCode: {
                return "Location Code";
            }
            case HomeAddress_ResidentPhoneNumber: {
                return "Resident Phone Number";
            }
            case HomeAddress_MobilePhoneNumber: {
                return "Mobile Phone Number";
            }
            case HomeAddress_POBox: {
                return "PO Box";
            }
            case HomeAddress_Email: {
                return "Email";
            }
            // Keeps the contract of returning "" rather than null for any key without a caption.
            default: {
                return "";
            }
        }
    }

    /**
     * Returns whatever byte array the card data holds, without going through the empty-string
     * handling of getValues.
     */
    public byte[] getPhotoGraphy() {
       return nfcPublicData.getPhotoGraphy();
    }

    /**
     * Same direct pass-through as getPhotoGraphy, here for the holder's signature image bytes.
     */
    public byte[] getHolderSignatureImage() {
        return nfcPublicData.getHolderSignatureImage();
    }

    /**
     * Returns the card's home-address object as is; the same object feeds every HomeAddress_ key
     * in getActualValue.
     */
    public NFCHomeAddress getNFCHomeAddress() {
        return nfcPublicData.getNFCHomeAddress();
    }

    /**
     * The work address is exposed only here; no key in getActualValue reads from it.
     */
    public NFCWorkAddress getNFCWorkAddress() {
        return nfcPublicData.getNFCWorkAddress();
    }

    /**
     * Null while no signature path is set.
     */
    public File getSignatureFile() {
        // Builds a new File object on each call from the stored path. Creating a File does not
        // check that the file exists, so callers must check that themselves.
        return signatureFilePath == null ? null : new File(signatureFilePath);
    }

    /**
     * Null while no face photo path is set.
     */
    public File getFacePhotoFile() {
        // Works the same way as getSignatureFile: a new File per call, and no existence check.
        return facePhotoFilePath == null ? null : new File(facePhotoFilePath);
    }

    @Override
    public int describeContents() {
        // Nothing in this object needs special content flags such as file descriptors, so it
        // reports 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match the Parcel constructor. Either path may be null; writeString
        // and readString carry a null through as null.
        out.writeParcelable(nfcPublicData, flags);
        out.writeString(signatureFilePath);
        out.writeString(facePhotoFilePath);
    }

}
