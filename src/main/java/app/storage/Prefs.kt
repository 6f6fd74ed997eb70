/*
 * Wraps one private SharedPreferences file that holds boolean and string flags. Writes go through
 * apply, so they are queued to disk asynchronously.
 */
package app.storage

import android.content.Context
import app.sdk.abtesting.AbTestingSettings

object Prefs {
    /**
     * Lazy, so the app context is read only on first access.
     */
    private val prefs by lazy {
        AbTestingSettings.appContext.getSharedPreferences("com.calnevia.live", Context.MODE_PRIVATE)!!
    }

    fun putBoolean(
        key: String,
        value: Boolean,
    ) {
        val editor = prefs.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    // Stores each pair; a null value removes the key
    fun putPairs(vararg pairs: Pair<String, String?>) {
        val editor = prefs.edit()
        pairs.forEach { (key, value) ->
            if (value != null) {
                editor.putString(key, value)
            } else {
                editor.remove(key)
            }
        }
        editor.apply()
    }

    fun getBoolean(key: String): Boolean {
        // A missing key reads as false here and as null in getString.
        return prefs.getBoolean(key, false)
    }

    fun getString(key: String): String? {
        return prefs.getString(key, null)
    }
}
