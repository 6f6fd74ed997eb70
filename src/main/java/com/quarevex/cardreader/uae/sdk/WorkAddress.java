/*
 * Holds the raw byte values of one set of work-address records, each set through a setter. Each
 * value is read back either as the same array or as text decoded with the platform default
 * charset. Values are stored as given, with no copy or check, and a String getter whose field was
 * never set throws NullPointerException from new String.
 */
package com.quarevex.cardreader.uae.sdk;

public class WorkAddress {

    /**
     * Each field stays null until its setter runs. PublicData.getTagName calls these setters as it
     * meets the matching work-address tags, so a repeated tag overwrites the earlier value.
     */
    private byte[] addressTypeCode;

    private byte[] locationCode;

    private byte[] companyNameArabic;

    private byte[] companyNameEnglish;

    private byte[] email;

    private byte[] emirateCode;

    private byte[] emirateDescriptionArabic;

    private byte[] emirateDescriptionEnglish;

    private byte[] cityCode;

    private byte[] cityDescriptionArabic;

    private byte[] cityDescriptionEnglish;

    private byte[] streetArabic;

    private byte[] streetEnglish;

    private byte[] poBox;

    private byte[] landPhoneNo;

    private byte[] mobilePhoneNumber;

    private byte[] areaCode;

    private byte[] areaDescriptionArabic;

    private byte[] areaDescriptionEnglish;

    private byte[] buildingNameArabic;

    private byte[] buildingNameEnglish;

    /**
     * The signature is kept as raw bytes and only returned as an array; no getter turns it into
     * text.
     */
    private byte[] dataSignature;

    /**
     * String getters decode the whole stored array and do no trimming or comma handling, unlike
     * PublicData's full-name getters.
     */
    public String getAddressTypeCode() {
        return new String(addressTypeCode);
    }

    public String getAreaCode() {
        return new String(areaCode);
    }

    public String getAreaDescriptionArabic() {
        return new String(areaDescriptionArabic);
    }

    public String getAreaDescriptionEnglish() {
        return new String(areaDescriptionEnglish);
    }

    public String getBuildingNameArabic() {
        return new String(buildingNameArabic);
    }

    public String getBuildingNameEnglish() {
        return new String(buildingNameEnglish);
    }

    public String getCityCode() {
        return new String(cityCode);
    }

    public String getCityDescriptionArabic() {
        return new String(cityDescriptionArabic);
    }

    public String getCityDescriptionEnglish() {
        return new String(cityDescriptionEnglish);
    }

    public String getCompanyNameArabic() {
        return new String(companyNameArabic);
    }

    public String getCompanyNameEnglish() {
        return new String(companyNameEnglish);
    }

    /**
     * Returns the stored array itself, so a caller's edits change the value held here.
     */
    public byte[] getDataSignature() {
        return dataSignature;
    }

    public String getEmail() {
        return new String(email);
    }

    public String getEmirateCode() {
        return new String(emirateCode);
    }

    public String getEmirateDescriptionArabic() {
        return new String(emirateDescriptionArabic);
    }

    public String getEmirateDescriptionEnglish() {
        return new String(emirateDescriptionEnglish);
    }

    public String getLandPhoneNo() {
        return new String(landPhoneNo);
    }

    public String getLocationCode() {
        return new String(locationCode);
    }

    public String getMobilePhoneNumber() {
        return new String(mobilePhoneNumber);
    }

    public String getPOBox() {
        return new String(poBox);
    }

    public String getStreetArabic() {
        return new String(streetArabic);
    }

    public String getStreetEnglish() {
        return new String(streetEnglish);
    }

    /**
     * Setters keep the caller's array reference, so later changes to that array show through the
     * getters. A null value is accepted and makes the matching String getter throw
     * NullPointerException.
     */
    public void setAddressTypeCode(byte[] value) {
        addressTypeCode = value;
    }

    public void setAreaCode(byte[] value) {
        areaCode = value;
    }

    public void setAreaDescriptionArabic(byte[] value) {
        areaDescriptionArabic = value;
    }

    public void setAreaDescriptionEnglish(byte[] value) {
        areaDescriptionEnglish = value;
    }

    public void setBuildingNameArabic(byte[] value) {
        buildingNameArabic = value;
    }

    public void setBuildingNameEnglish(byte[] value) {
        buildingNameEnglish = value;
    }

    public void setCityCode(byte[] value) {
        cityCode = value;
    }

    public void setCityDescriptionArabic(byte[] value) {
        cityDescriptionArabic = value;
    }

    public void setCityDescriptionEnglish(byte[] value) {
        cityDescriptionEnglish = value;
    }

    public void setCompanyNameArabic(byte[] value) {
        companyNameArabic = value;
    }

    public void setCompanyNameEnglish(byte[] value) {
        companyNameEnglish = value;
    }

    public void setDataSignature(byte[] value) {
        dataSignature = value;
    }

    public void setEmail(byte[] value) {
        email = value;
    }

    public void setEmirateCode(byte[] value) {
        emirateCode = value;
    }

    public void setEmirateDescriptionArabic(byte[] value) {
        emirateDescriptionArabic = value;
    }

    public void setEmirateDescriptionEnglish(byte[] value) {
        emirateDescriptionEnglish = value;
    }

    public void setLandPhoneNo(byte[] value) {
        landPhoneNo = value;
    }

    public void setLocationCode(byte[] value) {
        locationCode = value;
    }

    public void setMobilePhoneNumber(byte[] value) {
        mobilePhoneNumber = value;
    }

    public void setPOBox(byte[] value) {
        poBox = value;
    }

    public void setStreetArabic(byte[] value) {
        streetArabic = value;
    }

    public void setStreetEnglish(byte[] value) {
        streetEnglish = value;
    }
}
