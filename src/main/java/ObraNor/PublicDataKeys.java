/*
 * Lists every piece of card public data that NFCPublicDataModel can label or look up. It also
 * splits the home-address keys into two groups for callers.
 */
package ObraNor;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * NFCPublicDataModel switches on these constants. A new constant needs a case in both
 * getActualValue and getLabel, or each method returns "" for it.
 */
public enum PublicDataKeys {

    IDNumber,
    CardNumber,
    IssueDate,
    ExpiryDate,


    TitleArabic,
    FullNameArabic,
    TitleEnglish,
    FullNameEnglish,
    Sex,
    NationalityArabic,
    NationalityEnglish,
    DateOfBirth,
    MotherFullNameArabic,
    MotherFullNameEnglish,
    Occupation,
    MaritalStatus,
    HusbandsIDNCode,
    SponsorType,
    SponsorUnifiedNumber,
    SponsorNumber,
    SponsorName,
    ResidencyType,
    ResidencyNumber,
    ResidencyExpiryDate,
    IDType,
    FamilyID,
    PassportNumber,
    PassportType,
    PassportCountryDescriptionArabic,
    PassportCountryDescriptionEnglish,
    PassportIssueDate,
    PassportExpiryDate,
    PlaceOfBirthArabic,
    PlaceOfBirthEnglish,
    QualificationData,
    QualificationLevelCode,
    QualificationLevelDescriptionArabic,
    QualificationLevelDescriptionEnglish,
    DegreeDescriptionArabic,
    DegreeDescriptionEnglish,
    FieldofStudy,
    FieldofStudyArabic,
    FieldofStudyEnglish,
    PlaceofStudyArabic,
    PlaceofStudyEnglish,
    DateofGraduation,
    OccupationArabic,
    OccupationEnglish,
    OccupationField,
    OccupationTypeArabic,
    OccupationTypeEnglish,
    CompanyNameArabic,
    CompanyNameEnglish,
    HomeAddress_EmirateDescriptionEnglish,
    HomeAddress_EmirateDescriptionArabic,
    HomeAddress_EmirateCode,
    HomeAddress_CityCode,
    HomeAddress_CityDescriptionEnglish,
    HomeAddress_CityDescriptionArabic,
    HomeAddress_StreetEnglish,
    HomeAddress_StreetArabic,
    HomeAddress_AreaDescriptionEnglish,
    HomeAddress_AreaDescriptionArabic,
    HomeAddress_BuildingNameArabic,
    HomeAddress_BuildingNameEnglish,
    HomeAddress_AreaCode,
    HomeAddress_FlatNo,
    HomeAddress_AddressTypeCode,
    HomeAddress_LocationCode,
    HomeAddress_ResidentPhoneNumber,
    HomeAddress_MobilePhoneNumber,
    HomeAddress_POBox,
    HomeAddress_Email;

    /**
     * Returns a new, mutable list holding the mobile phone and email keys. Callers may change it
     * without affecting later calls.
     */
    public static ArrayList<PublicDataKeys> getAllPrimaryKeys() {
        PublicDataKeys[] primaryKeys = {
                HomeAddress_MobilePhoneNumber,
                HomeAddress_Email
        };
        return new ArrayList<>(Arrays.asList(primaryKeys));
    }

    /**
     * Returns a new list of the other eighteen home-address keys, in this array's order, which
     * swaps the building-name pair relative to the declaration. Together with getAllPrimaryKeys it
     * covers every HomeAddress_ constant exactly once.
     */
    public static ArrayList<PublicDataKeys> getAllSecondaryKeys() {
        PublicDataKeys[] primaryKeys = {
                HomeAddress_EmirateDescriptionEnglish,
                HomeAddress_EmirateDescriptionArabic,
                HomeAddress_EmirateCode,
                HomeAddress_CityCode,
                HomeAddress_CityDescriptionEnglish,
                HomeAddress_CityDescriptionArabic,
                HomeAddress_StreetEnglish,
                HomeAddress_StreetArabic,
                HomeAddress_AreaDescriptionEnglish,
                HomeAddress_AreaDescriptionArabic,
                HomeAddress_BuildingNameEnglish,
                HomeAddress_BuildingNameArabic,
                HomeAddress_AreaCode,
                HomeAddress_FlatNo,
                HomeAddress_AddressTypeCode,
                HomeAddress_LocationCode,
                HomeAddress_ResidentPhoneNumber,
                HomeAddress_POBox
        };
        return new ArrayList<>(Arrays.asList(primaryKeys));
    }

}
