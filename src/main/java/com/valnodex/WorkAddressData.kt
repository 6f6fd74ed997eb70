/*
 * Copies the fields of an NFCWorkAddress into nullable read-only string properties at
 * construction. Each value is the one present when the object was built, and a null address gives
 * an object whose every property is null. Compared with the home address holder, it adds company
 * names and has no flat number or resident phone.
 */
package com.valnodex

import com.mirorel.nboard.models.NFCWorkAddress

class WorkAddressData(workAddress: NFCWorkAddress?) {
    val addressTypeCode: String? = workAddress?.addressTypeCode
    val companyNameArabic: String? = workAddress?.companyNameArabic
    val companyNameEnglish: String? = workAddress?.companyNameEnglish
    val emirateCode: String? = workAddress?.emirateCode
    val emirateDescriptionArabic: String? = workAddress?.emirateDescriptionArabic
    val emirateDescriptionEnglish: String? = workAddress?.emirateDescriptionEnglish
    val cityCode: String? = workAddress?.cityCode
    val cityDescriptionArabic: String? = workAddress?.cityDescriptionArabic
    val cityDescriptionEnglish: String? = workAddress?.cityDescriptionEnglish
    val streetArabic: String? = workAddress?.streetArabic
    val streetEnglish: String? = workAddress?.streetEnglish
    /**
     * The source property pOBox is exposed as poBox, matching the home address holder.
     */
    val poBox: String? = workAddress?.pOBox
    val areaCode: String? = workAddress?.areaCode
    val areaDescriptionArabic: String? = workAddress?.areaDescriptionArabic
    val areaDescriptionEnglish: String? = workAddress?.areaDescriptionEnglish
    val buildingNameArabic: String? = workAddress?.buildingNameArabic
    val buildingNameEnglish: String? = workAddress?.buildingNameEnglish
    val mobilePhoneNumber: String? = workAddress?.mobilePhoneNumber
    val email: String? = workAddress?.email
}
