/*
 * Stores one home address as raw byte arrays that callers fill through the setters, one field at a
 * time and in any order. The string getters turn each stored array into text with new
 * String(byte[]), which uses the platform default charset. The data signature is the one field
 * handed back as raw bytes. No field is validated, copied or filled in by this class, so what a
 * getter returns depends entirely on what the matching setter last received.
 */
package com.quarevex.cardreader.uae.sdk;

public class HomeAddress {
    /**
     * Every field stays null until its setter runs, and afterwards holds the caller's own array
     * reference.
     */
    private byte[] addressTypeCode;
    private byte[] emirateCode;
    private byte[] locationCode;
    private byte[] cityCode;
    private byte[] emirateDescriptionEnglish;
    private byte[] cityDescriptionEnglish;
    private byte[] streetEnglish;
    private byte[] areaCode;
    private byte[] pobox;
    private byte[] areaDescriptionEnglish;
    private byte[] buildingNameEnglish;
    private byte[] flatNo;
    private byte[] residentPhoneNumber;
    private byte[] mobilePhoneNumber;
    private byte[] email;
    private byte[] emirateDescriptionArabic;
    private byte[] cityDescriptionArabic;
    private byte[] streetArabic;
    private byte[] areaDescriptionArabic;
    private byte[] buildingNameArabic;
    /**
     * This is the only field that no getter decodes into text.
     */
    private byte[] dataSignature;

    /**
     * Leaves every field null, so each String getter throws NullPointerException from the String
     * constructor until its setter has been called.
     */
    public HomeAddress() {
    }

    public String getAddressTypeCode() {
        // The default charset decodes the bytes the same way for every String getter, so Arabic
        // fields read correctly only when that charset matches the encoding of the stored bytes.
        return new String(this.addressTypeCode);
    }

    public String getAreaCode() {
        return new String(this.areaCode);
    }

    public String getAreaDescriptionArabic() {
        return new String(this.areaDescriptionArabic);
    }

    public String getAreaDescriptionEnglish() {
        return new String(this.areaDescriptionEnglish);
    }

    public String getBuildingNameArabic() {
        return new String(this.buildingNameArabic);
    }

    public String getBuildingNameEnglish() {
        return new String(this.buildingNameEnglish);
    }

    public String getCityCode() {
        return new String(this.cityCode);
    }

    public String getCityDescriptionArabic() {
        return new String(this.cityDescriptionArabic);
    }

    public String getCityDescriptionEnglish() {
        return new String(this.cityDescriptionEnglish);
    }

    public byte[] getDataSignature() {
        // Returns the stored array itself rather than a copy, so any change the caller makes to it
        // also changes this object's signature.
        return this.dataSignature;
    }

    public String getEmail() {
        return new String(this.email);
    }

    public String getEmirateCode() {
        return new String(this.emirateCode);
    }

    public String getEmirateDescriptionArabic() {
        return new String(this.emirateDescriptionArabic);
    }

    public String getEmirateDescriptionEnglish() {
        return new String(this.emirateDescriptionEnglish);
    }

    public String getFlatNo() {
        return new String(this.flatNo);
    }

    public String getLocationCode() {
        return new String(this.locationCode);
    }

    public String getMobilePhoneNumber() {
        return new String(this.mobilePhoneNumber);
    }

    public String getPOBox() {
        return new String(this.pobox);
    }

    public String getResidentPhoneNumber() {
        return new String(this.residentPhoneNumber);
    }

    public String getStreetArabic() {
        return new String(this.streetArabic);
    }

    public String getStreetEnglish() {
        return new String(this.streetEnglish);
    }

    /**
     * Setters keep the given reference without copying, so a caller that later edits its array
     * changes what the getter decodes. Passing null puts the field back into the unset state.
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

    /**
     * The signature is stored exactly like the text fields, and nothing here checks it against the
     * other fields.
     */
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

    public void setFlatNo(byte[] flatNo) {
        this.flatNo = flatNo;
    }

    public void setLocationCode(byte[] locationCode) {
        this.locationCode = locationCode;
    }

    public void setMobilePhoneNumber(byte[] mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setPOBox(byte[] pobox) {
        this.pobox = pobox;
    }

    public void setResidentPhoneNumber(byte[] residentPhoneNumber) {
        this.residentPhoneNumber = residentPhoneNumber;
    }

    public void setStreetArabic(byte[] streetArabic) {
        this.streetArabic = streetArabic;
    }

    /**
     * Like every other setter, this one checks neither length nor content, so an empty array makes
     * the getter return an empty string.
     */
    public void setStreetEnglish(byte[] streetEnglish) {
        this.streetEnglish = streetEnglish;
    }
}
