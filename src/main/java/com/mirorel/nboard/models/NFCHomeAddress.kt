/*
 * Copies the card reader SDK's HomeAddress into nullable fields and carries them across Android
 * Parcels. The SDK constructor reads each getter inside its own empty catch, so a getter that
 * throws leaves only that field null, with no logging. Location, emirate, city, area and
 * address-type codes go through CodeUtils.formatCode, while descriptions, phones and email are
 * copied as returned. When SdkConfig.skipDetailedAddress is true, the address type, street,
 * building names and flat number stay null. The Parcel constructor reads in exactly the order
 * writeToParcel writes: twenty strings, then the signature bytes. Any field that is added or moved
 * must change in both places.
 */
package com.mirorel.nboard.models

import android.os.Parcel
import android.os.Parcelable
import com.quarevex.cardreader.uae.sdk.HomeAddress
import com.valnodex.CodeUtils
import com.valnodex.SdkConfig

/**
 * Parcelable wrapper for the card reader SDK's HomeAddress.
 */
class NFCHomeAddress : Parcelable {
    /**
     * Every setter is private except the one for areaCode, which is internal. Code in the same
     * module can therefore overwrite areaCode after construction.
     */
    var addressTypeCode: String? = null
        private set
    var locationCode: String? = null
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
    var flatNo: String? = null
        private set
    var residentPhoneNumber: String? = null
        private set
    var mobilePhoneNumber: String? = null
        private set
    var email: String? = null
        private set
    var dataSignature: ByteArray? = null
        private set

    /**
     * This must read in the same order as writeToParcel. One field out of place shifts every later
     * value into the wrong property. createByteArray returns null when a null array was written.
     */
    constructor(source: Parcel) {
        addressTypeCode = source.readString()
        locationCode = source.readString()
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
        flatNo = source.readString()
        residentPhoneNumber = source.readString()
        mobilePhoneNumber = source.readString()
        email = source.readString()
        dataSignature = source.createByteArray()
    }

    /**
     * A field whose getter throws is left null, just like a field the card lacks, so callers
     * cannot tell the two cases apart.
     */
    constructor(homeAddress: HomeAddress) {
        // Address type, street, building and flat are only read when the flag is off
        if (!SdkConfig.skipDetailedAddress) {
            try {
                // formatCode is applied to codes only; the text fields around them are stored
                // unchanged.
                addressTypeCode = CodeUtils.formatCode(homeAddress.addressTypeCode)
            } catch (e: Exception) {
            }
        }
        try {
            locationCode = CodeUtils.formatCode(homeAddress.locationCode)
        } catch (e: Exception) {
        }
        try {
            emirateCode = CodeUtils.formatCode(homeAddress.emirateCode)
        } catch (e: Exception) {
        }
        try {
            emirateDescriptionArabic = homeAddress.emirateDescriptionArabic
        } catch (e: Exception) {
        }
        try {
            emirateDescriptionEnglish = homeAddress.emirateDescriptionEnglish
        } catch (e: Exception) {
        }
        try {
            cityCode = CodeUtils.formatCode(homeAddress.cityCode)
        } catch (e: Exception) {
        }
        try {
            cityDescriptionArabic = homeAddress.cityDescriptionArabic
        } catch (e: Exception) {
        }
        try {
            cityDescriptionEnglish = homeAddress.cityDescriptionEnglish
        } catch (e: Exception) {
        }
        // The skip flag is read again here and below, so its value during construction decides
        // which detailed fields stay null.
        if (!SdkConfig.skipDetailedAddress) {
            try {
                streetArabic = homeAddress.streetArabic
            } catch (e: Exception) {
            }
            try {
                streetEnglish = homeAddress.streetEnglish
            } catch (e: Exception) {
            }
        }
        try {
            // The SDK exposes this as poBox, and it is stored as pOBox.
            pOBox = homeAddress.poBox
        } catch (e: Exception) {
        }
        try {
            // This code is formatted here, unlike areaCode in NFCWorkAddress, which is copied raw.
            areaCode = CodeUtils.formatCode(homeAddress.areaCode)
        } catch (e: Exception) {
        }
        try {
            areaDescriptionArabic = homeAddress.areaDescriptionArabic
        } catch (e: Exception) {
        }
        try {
            areaDescriptionEnglish = homeAddress.areaDescriptionEnglish
        } catch (e: Exception) {
        }
        if (!SdkConfig.skipDetailedAddress) {
            try {
                buildingNameArabic = homeAddress.buildingNameArabic
            } catch (e: Exception) {
            }
            try {
                buildingNameEnglish = homeAddress.buildingNameEnglish
            } catch (e: Exception) {
            }
            try {
                // flatNo is the last detailed field that the skip flag suppresses.
                flatNo = homeAddress.flatNo
            } catch (e: Exception) {
            }
        }
        try {
            residentPhoneNumber = homeAddress.residentPhoneNumber
        } catch (e: Exception) {
        }
        try {
            mobilePhoneNumber = homeAddress.mobilePhoneNumber
        } catch (e: Exception) {
        }
        try {
            email = homeAddress.email
        } catch (e: Exception) {
        }
        try {
            // The array reference is stored as returned by the SDK; no copy is made here.
            dataSignature = homeAddress.dataSignature
        } catch (e: Exception) {
        }
    }

    /**
     * Only strings and a byte array are written, so no special content flags are reported.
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
        // This order is the wire format read by the Parcel constructor, and the two lists must
        // stay aligned.
        dest.writeString(addressTypeCode)
        dest.writeString(locationCode)
        dest.writeString(emirateCode)
        dest.writeString(emirateDescriptionArabic)
        dest.writeString(emirateDescriptionEnglish)
        dest.writeString(cityCode)
        dest.writeString(cityDescriptionArabic)
        dest.writeString(cityDescriptionEnglish)
        dest.writeString(streetArabic)
        dest.writeString(streetEnglish)
        // pOBox sits between the street and area fields, the same slot it has in the reading
        // constructor.
        dest.writeString(pOBox)
        dest.writeString(areaCode)
        dest.writeString(areaDescriptionArabic)
        dest.writeString(areaDescriptionEnglish)
        dest.writeString(buildingNameArabic)
        dest.writeString(buildingNameEnglish)
        dest.writeString(flatNo)
        dest.writeString(residentPhoneNumber)
        dest.writeString(mobilePhoneNumber)
        dest.writeString(email)
        // writeByteArray accepts null, so a missing signature round-trips as null.
        dest.writeByteArray(dataSignature)
    }

    companion object {
        /**
         * Parcelable.Creator to instantiate the class
         */
        @JvmField
        val CREATOR: Parcelable.Creator<NFCHomeAddress?> =
            object : Parcelable.Creator<NFCHomeAddress?> {
                override fun createFromParcel(source: Parcel): NFCHomeAddress? {
                    return NFCHomeAddress(source)
                }

                override fun newArray(size: Int): Array<NFCHomeAddress?> {
                    // Android fills the array itself, so it starts with every slot null.
                    return arrayOfNulls(size)
                }
            }
    }
}
