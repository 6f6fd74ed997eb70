/*
 * Keeps the extra holder fields of a card record in memory. Each field is a raw byte array, except
 * the work and home addresses, which are held as their own objects. Every accessor overrides one
 * declared in PublicData, so code holding a PublicData reference to an instance reads and writes
 * these fields here. Values go in through the setters and come back out of the matching getters,
 * with no parsing, checking or conversion on the way. The class sets none of these fields when it
 * is constructed, so each getter returns null until its setter has run, and the calls may come in
 * any order.
 */
package com.obviza.smartcard.uae;

/**
 * Holds the additional public data of the card on top of {@link PublicData}.<br>
 * This class contains the access methods for all additional public data.<br>
 *
 */
public class PublicDataEx extends PublicData {

  
  /**
   * These fields hold whatever byte arrays the setters were given, by reference. Nothing in this
   * class inspects their layout or text encoding; that is left to the code that fills and reads
   * them.
   */
  private byte [] motherFullNameArabic;
  private byte [] motherFullNameEnglish;
  private byte [] placeOfBirthArabic;
  private byte [] placeOfBirthEnglish;
  private byte [] holderSignatureImage;
  private byte [] cardHolderDataSF7Signature;

  /**
   * Unlike the other fields, these are typed objects, so the address accessors pass a HomeAddress
   * or WorkAddress rather than bytes. The reference passed in is the same one that is returned.
   */
  private WorkAddress workAddress;
  private HomeAddress homeAddress;
   
  /**
   * Each Arabic and English pair here is stored as two independent fields. Setting one language
   * leaves the other as it was, which may be null.
   */
  private byte [] occupationArabic;
  private byte [] occupationEnglish;
  private byte [] occupationTypeArabic;
  private byte [] occupationTypeEnglish;
  private byte [] occupationField;
  private byte [] companyNameArabic;
  private byte [] companyNameEnglish;
  private byte [] sponsorUnifiedNumber;

  /**
   * Both passport dates are held as raw bytes. No date parsing, and no check of the issue date
   * against the expiry date, happens in this class.
   */
  private byte [] passportNumber;
  private byte [] passportType;
  private byte [] passportCountry;
  private byte [] passportCountryDescriptionArabic;
  private byte [] passportCountryDescriptionEnglish;
  private byte [] passportIssueDate;
  private byte [] passportExpiryDate;
 
  /**
   * The qualification level and field of study are each kept apart from their Arabic and English
   * descriptions. Setting a code does not touch its descriptions, and setting a description does
   * not touch its code.
   */
  private byte [] qualificationLevel;
  private byte [] qualificationLevelDescriptionArabic;
  private byte [] qualificationLevelDescriptionEnglish;
  private byte [] degreeDescriptionArabic;
  private byte [] degreeDescriptionEnglish;
  private byte [] fieldOfStudy;
  private byte [] fieldOfStudyArabic;
  private byte [] fieldOfStudyEnglish;
  private byte [] placeOfStudyArabic;
  private byte [] placeOfStudyEnglish;
  private byte [] dateOfGraduation;

    
  /**
   * Each getter returns the stored array itself, not a copy. A caller that writes into the result
   * therefore changes what later calls to the same getter return, and the result is null until the
   * matching setter has been called.
   */
  @Override
  public byte[] getCardHolderData_SF7_Signature() { return cardHolderDataSF7Signature; }

  @Override
  public byte[] getCompanyNameArabic() { return companyNameArabic; }

  @Override
  public byte[] getCompanyNameEnglish() { return companyNameEnglish; }

  @Override
  public byte[] getDateofGraduation() { return dateOfGraduation; }

  @Override
  public byte[] getDegreeDescriptionArabic() { return degreeDescriptionArabic; }

  @Override
  public byte[] getDegreeDescriptionEnglish() {return degreeDescriptionEnglish; }

  @Override
  public byte[] getFieldofStudy() { return fieldOfStudy; }

  @Override
  public byte[] getFieldofStudyArabic() { return fieldOfStudyArabic; }

  @Override
  public byte[] getFieldofStudyEnglish() { return fieldOfStudyEnglish; }
  
  @Override
  public byte[] getHolderSignatureImage() { return holderSignatureImage; }

  /**
   * Returns the HomeAddress last passed to setHomeAdress, or null if none has been passed yet.
   */
  @Override
  public HomeAddress getHomeAdress() { return homeAddress; }

  @Override
  public byte[] getMotherFullNameArabic() { return motherFullNameArabic; }

  @Override
  public byte[] getMotherFullNameEnglish() { return motherFullNameEnglish; }

  @Override
  public byte[] getOccupationArabic() { return occupationArabic; }

  @Override
  public byte[] getOccupationEnglish() { return occupationEnglish; }

  @Override
  public byte[] getOccupationField() { return occupationField; }

  @Override
  public byte[] getOccupationTypeArabic() { return occupationTypeArabic; }

  @Override
  public byte[] getOccupationTypeEnglish() { return occupationTypeEnglish; }

  @Override
  public byte[] getPassportCountry() { return passportCountry; }

  @Override
  public byte[] getPassportCountryDescriptionArabic() { return passportCountryDescriptionArabic; }

  @Override
  public byte[] getPassportCountryDescriptionEnglish() { return passportCountryDescriptionEnglish; }

  @Override
  public byte[] getPassportExpiryDate() { return passportExpiryDate; }

  @Override
  public byte[] getPassportIssueDate() { return passportIssueDate; }

  @Override
  public byte[] getPassportNumber() { return passportNumber; }

  @Override
  public byte[] getPassportType() { return passportType; }

  @Override
  public byte[] getPlaceOfBirthArabic() { return placeOfBirthArabic; }

  @Override
  public byte[] getPlaceOfBirthEnglish() { return placeOfBirthEnglish; }

  @Override
  public byte[] getPlaceofStudyArabic() { return placeOfStudyArabic; }

  @Override
  public byte[] getPlaceofStudyEnglish() { return placeOfStudyEnglish; }

  @Override
  public byte[] getQualificationLevel() { return qualificationLevel; }

  @Override
  public byte[] getQualificationLevelDescriptionArabic() { return qualificationLevelDescriptionArabic; }

  @Override
  public byte[] getQualificationLevelDescriptionEnglish() { return qualificationLevelDescriptionEnglish; }

  @Override
  public byte[] getSponsorUnifiedNumber() { return sponsorUnifiedNumber; }

  /**
   * Returns the WorkAddress last passed to setWorkAdress, or null if none has been passed yet.
   */
  @Override
  public WorkAddress getWorkAdress() { return workAddress; }


  
  /**
   * Each setter keeps the caller's array reference as is, so later changes the caller makes to
   * that array show through the getter. Passing null clears the field, and a second call simply
   * replaces the earlier value.
   */
  @Override
  public void setCardHolderData_SF7_Signature(final byte[] data) { this.cardHolderDataSF7Signature = data; }

  @Override
  public void setCompanyNameArabic(final byte[] data) { this.companyNameArabic = data; }
  
  @Override
  public void setCompanyNameEnglish(final byte[] data) { this.companyNameEnglish = data; }
  
  @Override
  public void setDateofGraduation(final byte[] data) { this.dateOfGraduation = data; }
    
  @Override
  public void setDegreeDescriptionArabic(final byte[] data) { this.degreeDescriptionArabic = data; }
  
  @Override
  public void setDegreeDescriptionEnglish(final byte[] data) { this.degreeDescriptionEnglish = data; }

  @Override
  public void setFieldofStudy(final byte[] data) { this.fieldOfStudy = data; }

  @Override
  public void setFieldofStudyArabic(final byte[] data) { this.fieldOfStudyArabic = data; }

  @Override
  public void setFieldofStudyEnglish(final byte[] data) { this.fieldOfStudyEnglish = data; }
  
  @Override
  public void setHolderSignatureImage(final byte[] data) { this.holderSignatureImage = data; }
  
  /**
   * Replaces any earlier HomeAddress. Null is accepted, and getHomeAdress then returns null.
   */
  @Override
  public void setHomeAdress( final HomeAddress data ) { this.homeAddress = data; }  
   
  @Override
  public void setMotherFullNameArabic(final byte[] data) { this.motherFullNameArabic = data; }
  
  @Override
  public void setMotherFullNameEnglish(final byte[] data) { this.motherFullNameEnglish = data; }
  
  @Override
  public void setOccupationArabic(final byte[] data) { this.occupationArabic = data; }

  @Override
  public void setOccupationEnglish(final byte[] data) { this.occupationEnglish = data; }

  @Override
  public void setOccupationField(final byte[] data) { this.occupationField = data; }

  @Override
  public void setOccupationTypeArabic(final byte[] data) { this.occupationTypeArabic = data; }

  @Override
  public void setOccupationTypeEnglish(final byte[] data) { this.occupationTypeEnglish = data; }

  @Override
  public void setPassportCountry(final byte[] data) { this.passportCountry = data; }
  
  @Override
  public void setPassportCountryDescriptionArabic(final byte[] data) { this.passportCountryDescriptionArabic = data; }

  @Override
  public void setPassportCountryDescriptionEnglish(final byte[] data) { this.passportCountryDescriptionEnglish = data; }

  @Override
  public void setPassportExpiryDate(final byte[] data) { this.passportExpiryDate = data; }

  @Override
  public void setPassportIssueDate(final byte[] data) { this.passportIssueDate = data; }

  @Override
  public void setPassportNumber(final byte[] data) { this.passportNumber = data; }
  
  @Override
  public void setPassportType(final byte[] data) { this.passportType = data; }

  @Override
  public void setPlaceOfBirthArabic(final byte[] data) { this.placeOfBirthArabic = data; }
  
  @Override
  public void setPlaceOfBirthEnglish(final byte[] data) { this.placeOfBirthEnglish = data; }

  @Override
  public void setPlaceofStudyArabic(final byte[] data) { this.placeOfStudyArabic = data; }

  @Override
  public void setPlaceofStudyEnglish(final byte[] data) { this.placeOfStudyEnglish = data; }

  @Override
  public void setQualificationLevel(final byte[] data) { this.qualificationLevel = data; }
  
  @Override
  public void setQualificationLevelDescriptionArabic(final byte[] data) { this.qualificationLevelDescriptionArabic = data; }

  @Override
  public void setQualificationLevelDescriptionEnglish(final byte[] data) { this.qualificationLevelDescriptionEnglish = data; }
  
  @Override
  public void setSponsorUnifiedNumber(final byte[] data) { this.sponsorUnifiedNumber = data; }
 
  /**
   * Like every setter here, this one does no checks. Whatever WorkAddress is passed, null
   * included, is exactly what getWorkAdress returns next.
   */
  @Override
  public void setWorkAdress(final WorkAddress data) { this.workAddress = data; }

}//CLASS
