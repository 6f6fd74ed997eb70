/*
 * Holds the fields of a work address as raw byte arrays: paired Arabic and English text for
 * company, emirate, city, street, area and building, several codes, phone numbers, email and a
 * data signature. Each field has one getter and one setter that store and return the array
 * reference as given, with no copying, decoding or checks. All fields stay null until set, and a
 * caller that changes an array after passing it in also changes what the getters return.
 */
package com.obviza.smartcard.uae;

/**
 * No constructor is declared, so the default one leaves every field null.
 */
public class WorkAddress {
	/**
	 * Code fields are kept as bytes, like the text fields; nothing here turns them into numbers or
	 * strings.
	 */
	private byte[] addressTypeCode;
	private byte[] locationCode;
	private byte[] companyNameArabic;
	private byte[] companyNameEnglish;
	private byte[] emirateCode;
	/**
	 * Arabic and English variants of the same item are separate fields and are set independently.
	 */
	private byte[] emirateDescriptionArabic;
	private byte[] emirateDescriptionEnglish;
	private byte[] cityCode;
	private byte[] cityDescriptionArabic;
	private byte[] cityDescriptionEnglish;
	private byte[] streetArabic;
	private byte[] streetEnglish;
	private byte[] pOBox;
	private byte[] areaCode;
	private byte[] areaDescriptionArabic;
	private byte[] areaDescriptionEnglish;
	private byte[] buildingNameArabic;
	private byte[] buildingNameEnglish;
	private byte[] landPhoneNo;
	private byte[] mobilePhoneNumber;
	private byte[] email;
	/**
	 * The signature is stored as given; nothing in this class checks it against the other fields.
	 */
	private byte[] dataSignature;

	/**
	 * Getters return the stored array itself, so writing into the result changes this object.
	 */
	public byte[] getAddressTypeCode() {
		return addressTypeCode;
	}

	public byte[] getAreaCode() {
		return areaCode;
	}

	public byte[] getAreaDescriptionArabic() {
		return areaDescriptionArabic;
	}

	public byte[] getAreaDescriptionEnglish() {
		return areaDescriptionEnglish;
	}

	public byte[] getBuildingNameArabic() {
		return buildingNameArabic;
	}

	public byte[] getBuildingNameEnglish() {
		return buildingNameEnglish;
	}

	public byte[] getCityCode() {
		return cityCode;
	}

	public byte[] getCityDescriptionArabic() {
		return cityDescriptionArabic;
	}

	public byte[] getCityDescriptionEnglish() {
		return cityDescriptionEnglish;
	}

	public byte[] getCompanyNameArabic() {
		return companyNameArabic;
	}

	public byte[] getCompanyNameEnglish() {
		return companyNameEnglish;
	}

	public byte[] getDataSignature() {
		return dataSignature;
	}

	public byte[] getEmail() {
		return email;
	}

	public byte[] getEmirateCode() {
		return emirateCode;
	}

	public byte[] getEmirateDescriptionArabic() {
		return emirateDescriptionArabic;
	}

	public byte[] getEmirateDescriptionEnglish() {
		return emirateDescriptionEnglish;
	}

	public byte[] getLandPhoneNo() {
		return landPhoneNo;
	}

	public byte[] getLocationCode() {
		return locationCode;
	}

	public byte[] getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public byte[] getPOBox() {
		return pOBox;
	}

	public byte[] getStreetArabic() {
		return streetArabic;
	}

	public byte[] getStreetEnglish() {
		return streetEnglish;
	}

	/**
	 * Setters accept null and replace any earlier array without copying it.
	 */
	public void setAddressTypeCode(byte[] addressTypeCode) {
		this.addressTypeCode = addressTypeCode;
	}

	public void setAreaCode(byte[] areaCode) {
		this.areaCode = areaCode;
	}

	public void setAreaDescriptionArabic(byte[] areaDescriptionArabic) {
		this.areaDescriptionArabic = areaDescriptionArabic;
	}

	public void setAreaDescriptionEnglish(byte[] areaDescriptionEnglish) {
		this.areaDescriptionEnglish = areaDescriptionEnglish;
	}

	public void setBuildingNameArabic(byte[] buildingNameArabic) {
		this.buildingNameArabic = buildingNameArabic;
	}

	public void setBuildingNameEnglish(byte[] buildingNameEnglish) {
		this.buildingNameEnglish = buildingNameEnglish;
	}

	public void setCityCode(byte[] cityCode) {
		this.cityCode = cityCode;
	}

	public void setCityDescriptionArabic(byte[] cityDescriptionArabic) {
		this.cityDescriptionArabic = cityDescriptionArabic;
	}

	public void setCityDescriptionEnglish(byte[] cityDescriptionEnglish) {
		this.cityDescriptionEnglish = cityDescriptionEnglish;
	}

	public void setCompanyNameArabic(byte[] companyNameArabic) {
		this.companyNameArabic = companyNameArabic;
	}

	public void setCompanyNameEnglish(byte[] companyNameEnglish) {
		this.companyNameEnglish = companyNameEnglish;
	}

	public void setDataSignature(byte[] dataSignature) {
		this.dataSignature = dataSignature;
	}

	public void setEmail(byte[] email) {
		this.email = email;
	}

	public void setEmirateCode(byte[] emirateCode) {
		this.emirateCode = emirateCode;
	}

	public void setEmirateDescriptionArabic(byte[] emirateDescriptionArabic) {
		this.emirateDescriptionArabic = emirateDescriptionArabic;
	}

	public void setEmirateDescriptionEnglish(byte[] emirateDescriptionEnglish) {
		this.emirateDescriptionEnglish = emirateDescriptionEnglish;
	}

	public void setLandPhoneNo(byte[] landPhoneNo) {
		this.landPhoneNo = landPhoneNo;
	}

	public void setLocationCode(byte[] locationCode) {
		this.locationCode = locationCode;
	}

	public void setMobilePhoneNumber(byte[] mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

	public void setPOBox(byte[] pOBox) {
		this.pOBox = pOBox;
	}

	public void setStreetArabic(byte[] streetArabic) {
		this.streetArabic = streetArabic;
	}

	/**
	 * Like every other setter here, this can be called any number of times, and the last array
	 * passed is the one kept.
	 */
	public void setStreetEnglish(byte[] streetEnglish) {
		this.streetEnglish = streetEnglish;
	}

}
