/*
 * Copies the fields of an NFCHomeAddress into nullable read-only string properties, reading each
 * one once through a safe call at construction. A null address yields an object whose every
 * property is null, so callers can build it unconditionally and check fields one by one.
 */
package com.valnodex

import com.mirorel.nboard.models.NFCHomeAddress

class HomeAddressData(homeAddress: NFCHomeAddress?) {
    val addressTypeCode: String? = homeAddress?.addressTypeCode
    val locationCode: String? = homeAddress?.locationCode
    val emirateCode: String? = homeAddress?.emirateCode
    val emirateDescriptionArabic: String? = homeAddress?.emirateDescriptionArabic
    val emirateDescriptionEnglish: String? = homeAddress?.emirateDescriptionEnglish
    val cityCode: String? = homeAddress?.cityCode
    val cityDescriptionArabic: String? = homeAddress?.cityDescriptionArabic
    val cityDescriptionEnglish: String? = homeAddress?.cityDescriptionEnglish
    val streetArabic: String? = homeAddress?.streetArabic
    val streetEnglish: String? = homeAddress?.streetEnglish
    /**
     * The source property is named pOBox and is exposed here as poBox.
     */
    val poBox: String? = homeAddress?.pOBox
    val areaCode: String? = homeAddress?.areaCode
    val areaDescriptionArabic: String? = homeAddress?.areaDescriptionArabic
    val areaDescriptionEnglish: String? = homeAddress?.areaDescriptionEnglish
    val buildingNameArabic: String? = homeAddress?.buildingNameArabic
    val buildingNameEnglish: String? = homeAddress?.buildingNameEnglish
    /**
     * The flat number and the resident phone appear only in this holder, not in the work address
     * one.
     */
    val flatNo: String? = homeAddress?.flatNo
    val residentPhoneNumber: String? = homeAddress?.residentPhoneNumber
    val mobilePhoneNumber: String? = homeAddress?.mobilePhoneNumber
    val email: String? = homeAddress?.email
}
