/*
 * Holds the raw byte arrays of one home address record: paired English and Arabic text for
 * emirate, city, area, street and building, plus codes, contact fields and a signature. Each field
 * is read and written only through its own getter and setter, which return and store the array
 * reference as given, with no copying, checking or conversion. Nothing ties the fields together,
 * so a record can be filled in any order and left partly empty.
 */
package com.obviza.smartcard.uae;

/**
 * There is no declared constructor, so a new instance starts with every field null until its
 * setter is called.
 */
public class HomeAddress {

    /**
     * Every field holds bytes exactly as supplied and no character set is applied here, so turning
     * a name or description into text is left to the caller.
     */
    private byte[] addressTypeCode;
    private byte[] emirateCode;
    private byte[] emirateDescriptionEnglish;
    private byte[] emirateDescriptionArabic;
    private byte[] cityCode;
    private byte[] cityDescriptionEnglish;
    private byte[] cityDescriptionArabic;
    private byte[] areaCode;
    private byte[] areaDescriptionEnglish;
    private byte[] areaDescriptionArabic;
    private byte[] streetEnglish;
    private byte[] streetArabic;
    private byte[] buildingNameEnglish;
    private byte[] buildingNameArabic;
    private byte[] poBox;
    private byte[] flatNo;
    private byte[] locationCode;
    private byte[] residentPhoneNumber;
    private byte[] mobilePhoneNumber;
    private byte[] email;
    /**
     * Stored like the other fields; this class never computes it or checks it against the other
     * bytes.
     */
    private byte[] dataSignature;

    /**
     * Returns the stored reference itself, or null if it was never set, so writing into the
     * returned array also changes the array held here.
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

    /**
     * Returns whatever array was last passed to setDataSignature, with no verification against the
     * address fields.
     */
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

    public byte[] getFlatNo() {
        return flatNo;
    }

    public byte[] getLocationCode() {
        return locationCode;
    }

    public byte[] getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    /**
     * Pairs with setPOBox; both use the capitalized POBox spelling while the field is poBox.
     */
    public byte[] getPOBox() {
        return poBox;
    }

    public byte[] getResidentPhoneNumber() {
        return residentPhoneNumber;
    }

    public byte[] getStreetArabic() {
        return streetArabic;
    }

    public byte[] getStreetEnglish() {
        return streetEnglish;
    }

    /**
     * Keeps the caller's array rather than a copy, so the caller's later edits to it show through
     * the getter; null and arrays of any length, including empty, are accepted.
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

    public void setPOBox(byte[] poBox) {
        this.poBox = poBox;
    }

    public void setResidentPhoneNumber(byte[] residentPhoneNumber) {
        this.residentPhoneNumber = residentPhoneNumber;
    }

    public void setStreetArabic(byte[] streetArabic) {
        this.streetArabic = streetArabic;
    }

    /**
     * Like every setter here, it replaces any earlier value outright and returns nothing.
     */
    public void setStreetEnglish(byte[] streetEnglish) {
        this.streetEnglish = streetEnglish;
    }
}
