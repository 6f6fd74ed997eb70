/*
 * Holds SDK configuration in delegated properties, and each assignment calls the constructor's
 * onChanged listener with the property's key. The listener then reacts to the change.
 */
package app.liveness.session

import app.capture.model.AttemptSettings
import app.journal.OzLogging
import app.ui.customization.Customization
import java.util.Locale
import kotlin.reflect.KProperty

internal class SdkSettings(
	baseUrl: String?,
	private val onChanged: (SdkSettings, SettingKey, updated: Boolean) -> Unit,
) {
	/**
	 * Only baseUrl takes its start value from the constructor; the others start as null, false or
	 * a new default object.
	 */
	var baseUrl by ObservableValue(baseUrl, SettingKey.BASE_URL)
	var permanentAccessToken by ObservableValue<String?>(null, SettingKey.PERMANENT_ACCESS_TOKEN)
	var attemptSettings by ObservableValue<AttemptSettings?>(null)
	var currentLocale by ObservableValue<Locale?>(null, SettingKey.LOCALIZATION)
	var customization by ObservableValue(Customization())
	var allowDebugVisualization by ObservableValue(false)
	var logging by ObservableValue(OzLogging())
	var useMainCamera by ObservableValue(false)
	var livenessErrorCallback by ObservableValue<ErrorCallback?>(null)

	// Reports every assignment to the owner's listener, flagging whether the value changed.
	internal class ObservableValue<T>(
		private var value: T,
		private val source: SettingKey = SettingKey.OTHER
	) {
		operator fun getValue(thisRef: SdkSettings, property: KProperty<*>): T {
			return value
		}

		operator fun setValue(thisRef: SdkSettings, property: KProperty<*>, newValue: T) {
			// Compares with equals, so reassigning an equal URL string still notifies but passes
			// updated=false.
			val updated = value != newValue
			value = newValue
			thisRef.onChanged(thisRef, source, updated)
		}
	}

	/**
	 * Only three properties have their own key; the rest report OTHER, so listeners cannot tell
	 * them apart.
	 */
	enum class SettingKey {
		BASE_URL,
		PERMANENT_ACCESS_TOKEN,
		LOCALIZATION,
		OTHER,
	}
}
