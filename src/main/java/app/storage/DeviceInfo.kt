/*
 * Reads the device build fields once, when the object is initialised, and uses empty strings in
 * place of nulls for every field except display.
 */
package app.storage

import android.os.Build

object DeviceInfo {
    val brand: String = Build.BRAND ?: ""
    val manufacturer: String = Build.MANUFACTURER ?: ""
    val model: String = Build.MODEL ?: ""
    val device: String = Build.DEVICE ?: ""
    val display: String = Build.DISPLAY
    val sdkVersion: String = Build.VERSION.SDK_INT.toString()
}
