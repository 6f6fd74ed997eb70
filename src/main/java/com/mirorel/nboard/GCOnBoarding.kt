/*
 * Provides the SDK's static entry points: initialization records the host package name and a weak
 * context reference, then starts Bootstrap, LicenseManager2 and UnitProvider in that sequence.
 * Both reader factories build an NFCEmiratesIDReader only when NFCEmiratesIDReader.isAuthorized
 * passes. Otherwise they report LICENSE_EXPIRED_SDK through the listener and return null.
 */
package com.mirorel.nboard

import android.app.Activity
import android.content.Context
import com.mirorel.nboard.listeners.NfcResultListener
import com.mirorel.nboard.models.EmirateIDCard
import com.mirorel.nboard.nfc.NFCEmiratesIDReader
import com.gc.logging.listeners.GCSdkInitCallback
import com.valnodex.Bootstrap
import com.valnodex.UnitProvider
import com.valnodex.LicenseManager2
import com.valnodex.NfcCardListener
import java.lang.ref.WeakReference

object GCOnBoarding {
    /**
     * Weak, so this singleton does not hold the Context alive; replaced on every initialize call.
     */
    private var weakContext: WeakReference<Context>? = null
    /**
     * Empty until initialize runs, then the host app's package name.
     */
    var packageName: String = ""

    @JvmStatic
    fun getNFCEmirateIdReader(
        context: Activity,
        emirateIDCard: EmirateIDCard,
        nfcResultListener: NfcResultListener,
        isNFCLite: Boolean
    ): NFCEmiratesIDReader? {
        return if (NFCEmiratesIDReader.isAuthorized(isNFCLite)) {
            NFCEmiratesIDReader(
                context,
                nfcResultListener,
                emirateIDCard,
                isNFCLite
            )
        } else {
            // The error reaches the listener before null is returned, so callers must handle both.
            nfcResultListener.onNfcError(OnBoardingError.LICENSE_EXPIRED_SDK)
            null
        }
    }

    @JvmStatic
    fun getNFCEmirateIdReader(
        context: Activity,
        number: String,
        dob: String,
        expiry: String,
        nfcResultListenerEIDA: NfcCardListener,
    ): NFCEmiratesIDReader? {
        // Authorization is checked with isNFCLite fixed to false, matching the reader built below
        // from the separate card fields.
        return if (NFCEmiratesIDReader.isAuthorized(false)) {
            NFCEmiratesIDReader(
                context,
                nfcResultListenerEIDA,
                EmirateIDCard(number, dob, expiry),
                false
            )
        } else {
            nfcResultListenerEIDA.onNfcError(OnBoardingError.LICENSE_EXPIRED_SDK)
            null
        }
    }


    @JvmStatic
    fun init(context: Context, gcSdkInitCallback: GCSdkInitCallback) {
        // Delegates with an empty licensing server URL.
        initialize(context, "", gcSdkInitCallback)
    }


    fun initialize(
        context: Context,
        licensingServerBaseURL: String,
        gcSdkInitCallback: GCSdkInitCallback
    ) {
        packageName = context.packageName
        weakContext = WeakReference(context)
        Bootstrap.initialize(context)
        LicenseManager2.initialize(context, licensingServerBaseURL, gcSdkInitCallback)
        UnitProvider.unit()
    }
}
