/*
 * Integer error codes and message strings handed to SDK listeners such as onNfcError. Codes fall
 * in ranges: 1xx for camera, capture, server and network failures, 3xx for NFC, 21xx for licensing
 * and 11xx for spoofing. The last three constants are String messages, not codes.
 */
package com.mirorel.nboard

object OnBoardingError {
    // Camera Permission
    const val CAMERA_PERMISSION_DENIED = 101
    const val CAMERA_ACCESS_ERROR = 102

    // Other Errors
    const val SERVER_ERROR = 102
    const val TIMEOUT_ERROR = 103
    /**
     * Shares 103 with TIMEOUT_ERROR.
     */
    const val UNAUTHORIZED_ACCESS = 103
    const val BLINK_TIMEOUT_ERROR = 104
    const val FRONT_ID_INVALID = 105
    const val BACK_ID_INVALID = 106
    const val USER_CANCELLED_PROCESS = 107
    const val OCR_API_ERROR = 108
    const val OCR_IMAGE_CAPTURE_ERROR = 109
    const val INTERNET_ERROR = 110
    const val SOME_PHOTOS_NOT_MATCHING = 111
    const val NFC_SDK_ERROR = 112
    /**
     * Shares 112 with NFC_SDK_ERROR.
     */
    const val BLUETOOTH_SDK_ERROR = 112
    const val SMALL_IMAGE_NOT_FOUND_ERROR = 113
    const val INTERNET_CONNECTION_ERROR = 114
    /**
     * GCOnBoarding sends this when NFC reader authorization fails.
     */
    const val LICENSE_EXPIRED_SDK = 115

    const val POOR_LIGHTING = 121



    const val NFC_DISABLED= 302
    const val AUTHENTICATION_ERROR = 303
    const val INVALID_DATA = 304
    /**
     * Declared after 302–304 but numerically first of the NFC codes.
     */
    const val DEVICE_NOT_SUPPORTED_FOR_NFC = 301
    const val LICENSE_INTERNET_CONNECTION_ERROR = 2101
    const val LICENSE_SERVER_ERROR = 2102



    const val SPOOFING_ERROR_1111 = 1111
    const val SPOOFING_ERROR_1112 = 1112

    const val SPOOFING_ERROR_1121 = 1121
    const val SPOOFING_ERROR_1122 = 1122

    const val SPOOFING_ERROR_1131 = 1131


    const val CAMERA_PERMISSION_IS_MUST = "Camera Permission is must to call this method"
    const val APP_NOT_AUTHORIZED = "App not authorized to use SDK"
    const val UNAUTHORIZED_ACCESS_ERROR_MESSAGE = "UnAuthorized Access!!"
}
