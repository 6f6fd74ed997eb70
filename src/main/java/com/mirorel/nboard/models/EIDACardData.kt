/*
 * Builds a card record from NFCPublicData when it is constructed. Text fields are copied once and
 * the two addresses are wrapped in their own types. The signature and photograph images are
 * written to files, and their paths back the two File getters.
 */
package com.mirorel.nboard.models

import android.content.Context
import com.valnodex.HomeAddressData
import com.valnodex.ImageSaver
import com.valnodex.WorkAddressData
import timber.log.Timber
import java.io.File

class EIDACardData(context: Context?, val nfcPublicData: NFCPublicData) {

    private var holderSignatureImageFilePath: String? = ""
    private var userPhotographFilePath: String? = ""

    val idNumber: String?
    val cardNumber: String?
    val nationalityEnglish: String?
    val passportNumber: String?
    val dateOfBirth: String?
    val sponsorName: String?
    val residencyNumber: String?
    val fullName: String?
    val homeAddress: HomeAddressData
    val workAddress: WorkAddressData

    init {
        this.idNumber = nfcPublicData.iDNumber
        this.cardNumber = nfcPublicData.cardNumber
        this.nationalityEnglish = nfcPublicData.nationalityEnglish
        this.passportNumber = nfcPublicData.passportNumber
        this.dateOfBirth = nfcPublicData.dateOfBirth
        this.sponsorName = nfcPublicData.sponsorName
        this.residencyNumber = nfcPublicData.residencyNumber
        this.fullName = nfcPublicData.fullNameEnglish
        this.homeAddress = HomeAddressData(nfcPublicData.nFCHomeAddress)
        this.workAddress = WorkAddressData(nfcPublicData.nFCWorkAddress)
        // Both paths start as empty strings and change only when ImageSaver returns. A null
        // context throws at context!!, and the catch only logs the error. So a failure on the
        // first save leaves both paths empty, and a failure on the second leaves only the
        // photograph path empty.
        try {
            holderSignatureImageFilePath =
                ImageSaver.saveImageToFile(context!!, nfcPublicData.holderSignatureImage).path
            userPhotographFilePath =
                ImageSaver.saveImageToFile(context, nfcPublicData.photoGraphy).path

            Timber.d(
                "holderSignatureImageFilePath %s and userPhotographFilePath %s",
                holderSignatureImageFilePath,
                userPhotographFilePath
            )
        } catch (e: Exception) {
            Timber.e(e, "image file conversion error")
        }
    }

    /**
     * Gives null only for a null path; the empty default still yields a File.
     */
    val holderSignatureImageFile: File?
        get() = holderSignatureImageFilePath?.let { File(it) }

    val userPhotographImageFile: File?
        get() = userPhotographFilePath?.let { File(it) }

}
