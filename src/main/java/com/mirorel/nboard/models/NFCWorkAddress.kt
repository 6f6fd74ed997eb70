/*
 * Copies the card reader SDK's WorkAddress into nullable fields and carries them across Android
 * Parcels. It follows the same pattern as the home address, but adds company names and a land
 * phone number and has no location code, flat number or configuration flag, so it attempts every
 * field. Each SDK getter is read in its own empty catch, so one failure nulls only that field.
 * Only the address-type and city codes pass through CodeUtils.formatCode; the emirate and area
 * codes are stored raw. The Parcel constructor and writeToParcel share one fixed order of twenty
 * strings followed by the signature bytes, and they must change together.
 */
package com.mirorel.nboard.models

import android.os.Parcel
import android.os.Parcelable
import com.quarevex.cardreader.uae.sdk.WorkAddress
import com.valnodex.CodeUtils

/**
 * Parcelable wrapper for the card reader SDK's WorkAddress.
 */
class NFCWorkAddress : Parcelable {
    /**
     * Every setter is private except the one for areaCode, which is internal and can be changed by
     * same-module code after construction.
     */
    var addressTypeCode: String? = null
        private set
    var companyNameArabic: String? = null
        private set
    var companyNameEnglish: String? = null
        private set
    var emirateCode: String? = null
        private set
    var emirateDescriptionArabic: String? = null
        private set
    var emirateDescriptionEnglish: String? = null
        private set
    var cityCode: String? = null
        private set
    var cityDescriptionArabic: String? = null
        private set
    var cityDescriptionEnglish: String? = null
        private set
    var streetArabic: String? = null
        private set
    var streetEnglish: String? = null
        private set
    var pOBox: String? = null
        private set
    var areaCode: String? = null
        internal set
    var areaDescriptionArabic: String? = null
        private set
    var areaDescriptionEnglish: String? = null
        private set
    var buildingNameArabic: String? = null
        private set
    var buildingNameEnglish: String? = null
        private set
    var landPhoneNo: String? = null
        private set
    var mobilePhoneNumber: String? = null
        private set
    var email: String? = null
        private set
    var dataSignature: ByteArray? = null
        private set

    /**
     * This reads in the exact order writeToParcel writes. A mismatch silently moves values into
     * neighbouring fields, and a null signature comes back as null.
     */
    constructor(source: Parcel) {
        addressTypeCode = source.readString()
        companyNameArabic = source.readString()
        companyNameEnglish = source.readString()
        emirateCode = source.readString()
        emirateDescriptionArabic = source.readString()
        emirateDescriptionEnglish = source.readString()
        cityCode = source.readString()
        cityDescriptionArabic = source.readString()
        cityDescriptionEnglish = source.readString()
        streetArabic = source.readString()
        streetEnglish = source.readString()
        pOBox = source.readString()
        areaCode = source.readString()
        areaDescriptionArabic = source.readString()
        areaDescriptionEnglish = source.readString()
        buildingNameArabic = source.readString()
        buildingNameEnglish = source.readString()
        landPhoneNo = source.readString()
        mobilePhoneNumber = source.readString()
        email = source.readString()
        dataSignature = source.createByteArray()
    }

    /**
     * No SdkConfig check is made here, so street and building fields are always attempted, unlike
     * in NFCHomeAddress.
     */
    constructor(workAddress: WorkAddress) {
        try {
            // formatCode is used here and for cityCode only.
            addressTypeCode = CodeUtils.formatCode(workAddress.addressTypeCode)
        } catch (e: Exception) {
        }
        try {
            companyNameArabic = workAddress.companyNameArabic
        } catch (e: Exception) {
        }
        try {
            companyNameEnglish = workAddress.companyNameEnglish
        } catch (e: Exception) {
        }
        try {
            // The emirate code is stored exactly as the SDK returns it, without formatCode.
            emirateCode = workAddress.emirateCode
        } catch (e: Exception) {
        }
        try {
            emirateDescriptionArabic = workAddress.emirateDescriptionArabic
        } catch (e: Exception) {
        }
        try {
            emirateDescriptionEnglish = workAddress.emirateDescriptionEnglish
        } catch (e: Exception) {
        }
        try {
            // City codes are formatted the same way as in the home address.
            cityCode = CodeUtils.formatCode(workAddress.cityCode)
        } catch (e: Exception) {
        }
        try {
            cityDescriptionArabic = workAddress.cityDescriptionArabic
        } catch (e: Exception) {
        }
        try {
            cityDescriptionEnglish = workAddress.cityDescriptionEnglish
        } catch (e: Exception) {
        }
        try {
            streetArabic = workAddress.streetArabic
        } catch (e: Exception) {
        }
        try {
            streetEnglish = workAddress.streetEnglish
        } catch (e: Exception) {
        }
        try {
            // The SDK getter poBox feeds the field pOBox.
            pOBox = workAddress.poBox
        } catch (e: Exception) {
        }
        try {
            // The area code is also copied raw, so it can differ in form from the formatted
            // areaCode in NFCHomeAddress.
            areaCode = workAddress.areaCode
        } catch (e: Exception) {
        }
        try {
            areaDescriptionArabic = workAddress.areaDescriptionArabic
        } catch (e: Exception) {
        }
        try {
            areaDescriptionEnglish = workAddress.areaDescriptionEnglish
        } catch (e: Exception) {
        }
        try {
            buildingNameArabic = workAddress.buildingNameArabic
        } catch (e: Exception) {
        }
        try {
            buildingNameEnglish = workAddress.buildingNameEnglish
        } catch (e: Exception) {
        }
        try {
            // landPhoneNo takes the slot that residentPhoneNumber holds in the home address
            // layout.
            landPhoneNo = workAddress.landPhoneNo
        } catch (e: Exception) {
        }
        try {
            mobilePhoneNumber = workAddress.mobilePhoneNumber
        } catch (e: Exception) {
        }
        try {
            email = workAddress.email
        } catch (e: Exception) {
        }
        try {
            // The signature array reference is kept as returned, with no copy.
            dataSignature = workAddress.dataSignature
        } catch (e: Exception) {
        }
    }

    /**
     * Only strings and bytes are written, so 0 is returned.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Save the fields to Parcel
     *
     * @param dest  Parcel object
     * @param flags Additional flags about how the object should be written
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This sequence defines the parcel layout and must match the reading constructor field for
        // field.
        dest.writeString(addressTypeCode)
        dest.writeString(companyNameArabic)
        dest.writeString(companyNameEnglish)
        dest.writeString(emirateCode)
        dest.writeString(emirateDescriptionArabic)
        dest.writeString(emirateDescriptionEnglish)
        dest.writeString(cityCode)
        dest.writeString(cityDescriptionArabic)
        dest.writeString(cityDescriptionEnglish)
        dest.writeString(streetArabic)
        dest.writeString(streetEnglish)
        dest.writeString(pOBox)
        dest.writeString(areaCode)
        dest.writeString(areaDescriptionArabic)
        dest.writeString(areaDescriptionEnglish)
        dest.writeString(buildingNameArabic)
        dest.writeString(buildingNameEnglish)
        // landPhoneNo is written between buildingNameEnglish and mobilePhoneNumber, matching the
        // read order.
        dest.writeString(landPhoneNo)
        dest.writeString(mobilePhoneNumber)
        dest.writeString(email)
        // A null signature is written as null and read back as null by createByteArray.
        dest.writeByteArray(dataSignature)
    }

    companion object {
        /**
         * Parcelable.Creator to instantiate the class
         */
        @JvmField
        val CREATOR: Parcelable.Creator<NFCWorkAddress?> =
            object : Parcelable.Creator<NFCWorkAddress?> {
                override fun createFromParcel(source: Parcel): NFCWorkAddress? {
                    return NFCWorkAddress(source)
                }

                override fun newArray(size: Int): Array<NFCWorkAddress?> {
                    // Android fills the array after creating it, so each slot starts as null.
                    return arrayOfNulls(size)
                }
            }
    }
}
