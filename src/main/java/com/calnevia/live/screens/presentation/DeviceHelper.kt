/*
 * Decides whether multiple outputs are disallowed. The getter returns true when the A/B setting
 * says so, when the device matches the fixed brand and model list, or once the stored fatal-device
 * flag has been set. The flag is written by the setter below.
 */
package com.calnevia.live.screens.presentation

import app.sdk.abtesting.AbTestingSettings
import app.storage.DeviceInfo
import app.storage.Prefs

object DeviceHelper {
    private data class Device(
        val brand: String?,
        val model: String?
    )

    /**
     * An entry with a null model matches every model of that brand.
     */
    private val disallowMultipleOutputsDevices = setOf(
        Device("OnePlus", null),
        Device("Xiaomi", null),
        Device("samsung", "SM-A217F"),
        Device("Meizu", "meizu C9"),
        Device("Meizu", "meizu C9 pro"),
        Device("POCO", "M2010J19CG"),
        Device("samsung", "SM-A127F"),
        Device("Redmi", "M2010J19SG"),
        Device("Redmi", "M2010J19SY"),
        Device("HTC", "Wildfire E"),
        Device("Neffos", "Neffos C7s"),
        Device("INOI", "INOI 2 Lite 2021"),
        Device("Prestigio", "PMT4117_3G"),
        Device("BQru", "BQ-6030G"),
        Device("BQru", "BQ-6042L"),
        Device("TECNO", "TECNO BC2c"),
        Device("ZTE", "ZTE Blade L8"),
        Device("ZTE", "ZTE Blade V10 Vita RU"),
        Device("samsung", "SM-F926B"),
        Device("Asus", "ASUS_I005DA")
    )

    val disallowMultipleOutputs: Boolean
        get() {
            // If the brand is empty, the manufacturer is used for matching instead.
            val deviceBrand = DeviceInfo.brand.ifEmpty { DeviceInfo.manufacturer }
            val device = Device(deviceBrand, DeviceInfo.model)
            // Comparisons ignore case. A device with brand "xiaomi" matches the Xiaomi entry
            // whatever its model, while a samsung device matches only the listed models.
            val isMatched = disallowMultipleOutputsDevices.any { dev ->
                if (dev.model == null) dev.brand.equals(device.brand, true)
                else dev.brand.equals(device.brand, true) && dev.model.equals(device.model, true)
            }
            return AbTestingSettings.disallowMultipleOutputs ||
                    isMatched ||
                    Prefs.getBoolean("com.ozforensics.liveness.sdk.KEY_FATAL_DEVICE")
        }

    /**
     * Stores the flag that the getter reads, so disallowMultipleOutputs reports true afterwards.
     */
    fun setDeviceHasCameraErrorFatalDevice() {
        Prefs.putBoolean("com.ozforensics.liveness.sdk.KEY_FATAL_DEVICE", true)
    }
}
